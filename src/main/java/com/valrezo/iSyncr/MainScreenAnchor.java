package com.valrezo.iSyncr;

class MainScreenAnchor {
    final MainScreenController owner;

    MainScreenAnchor(MainScreenController owner) {
        this.owner = owner;
    }
}
