/*
 * Holds only the MainScreenController this request belongs to.
 */
package com.valrezo.iSyncr;

class LicenseCheckRequest {
    final MainScreenController owner;

    LicenseCheckRequest(MainScreenController owner) {
        this.owner = owner;
    }
}
