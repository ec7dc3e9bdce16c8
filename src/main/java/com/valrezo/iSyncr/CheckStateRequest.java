/*
 * Holds only the MainScreenController this request belongs to; no other state.
 */
package com.valrezo.iSyncr;

class CheckStateRequest {
    final MainScreenController owner;

    CheckStateRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
