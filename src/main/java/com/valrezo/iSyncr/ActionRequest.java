/*
 * Pairs the requesting MainScreenController with a mutable count that starts at zero.
 */
package com.valrezo.iSyncr;

class ActionRequest {
    final MainScreenController owner;
    int count;

    ActionRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
