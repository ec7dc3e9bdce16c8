package com.valrezo.iSyncr;

class MainScreenHandle {
    final MainScreenController owner;

    MainScreenHandle(MainScreenController owner) {
        this.owner = owner;
    }
}
