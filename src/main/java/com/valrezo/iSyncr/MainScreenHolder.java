package com.valrezo.iSyncr;

class MainScreenHolder {
    final MainScreenController owner;

    MainScreenHolder(MainScreenController owner) {
        this.owner = owner;
    }
}
