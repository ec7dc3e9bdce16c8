package com.valrezo.iSyncr;

class MainScreenBinding {
    final MainScreenController owner;

    MainScreenBinding(MainScreenController owner) {
        this.owner = owner;
    }
}
