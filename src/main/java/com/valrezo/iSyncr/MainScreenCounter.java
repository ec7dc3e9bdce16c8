package com.valrezo.iSyncr;

class MainScreenCounter {
    final MainScreenController owner;
    int count;

    MainScreenCounter(MainScreenController owner) {
        this.owner = owner;
    }
}
