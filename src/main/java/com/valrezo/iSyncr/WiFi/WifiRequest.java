/*
 * Each request supplies a code for connect-failure messages and an execute step run against a
 * session.
 */
package com.valrezo.iSyncr.WiFi;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

interface WifiRequest
{
    int getRequestCode();

    void execute(WiFiSyncSession wisc) throws CustomException, NoSuchAlgorithmException, JSONException;
}
