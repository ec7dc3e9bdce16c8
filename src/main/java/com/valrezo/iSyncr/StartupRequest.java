/*
 * Holds only the MainScreenController that owns this request.
 */
package com.valrezo.iSyncr;

class StartupRequest {
    final MainScreenController owner;

    StartupRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
