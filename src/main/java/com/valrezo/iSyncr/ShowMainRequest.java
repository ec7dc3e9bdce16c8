/*
 * Holds only the MainScreenController that owns this request.
 */
package com.valrezo.iSyncr;

class ShowMainRequest {
    final MainScreenController owner;

    ShowMainRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
