/*
 * Empty subclass that exposes SongInfoProviderBase's behaviour unchanged under this package's
 * class name.
 */
package com.valrezo.iSyncr4Mac;

import com.valrezo.iSyncr.SongInfoProviderBase;

public class SongInfoProvider extends SongInfoProviderBase {
}
