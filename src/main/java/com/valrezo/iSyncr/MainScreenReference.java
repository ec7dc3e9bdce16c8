package com.valrezo.iSyncr;

class MainScreenReference {
    final MainScreenController owner;

    MainScreenReference(MainScreenController owner) {
        this.owner = owner;
    }
}
