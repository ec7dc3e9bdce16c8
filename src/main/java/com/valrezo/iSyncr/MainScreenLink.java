package com.valrezo.iSyncr;

class MainScreenLink {
    final MainScreenController owner;

    MainScreenLink(MainScreenController owner) {
        this.owner = owner;
    }
}
