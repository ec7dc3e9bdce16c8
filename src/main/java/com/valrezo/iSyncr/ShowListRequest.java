/*
 * Holds only the MainScreenController that owns this request.
 */
package com.valrezo.iSyncr;

class ShowListRequest {
    final MainScreenController owner;

    ShowListRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
