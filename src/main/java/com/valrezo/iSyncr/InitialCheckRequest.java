/*
 * Holds only the MainScreenController this request belongs to.
 */
package com.valrezo.iSyncr;

class InitialCheckRequest {
    final MainScreenController owner;

    InitialCheckRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
