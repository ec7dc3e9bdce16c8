package com.valrezo.iSyncr.WiFi.callbacks;

import java.util.Map;

/**
 * Mutable holder exposing a single public map field, null until assigned.
 */
public class MapHolder {

    public Map values;
}
