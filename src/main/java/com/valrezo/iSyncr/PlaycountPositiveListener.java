/*
 * Positive button handler for the missing-player dialog that passes the other player's fixed
 * package id to the activity's rateApp method.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class PlaycountPositiveListener implements DialogInterface.OnClickListener {

    final PlaycountChangeListener owner;

    PlaycountPositiveListener(PlaycountChangeListener plc) {
        owner = plc;
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.playcountActivity.rateApp("com.valrezo.AnotherMusicPlayer");
	}
}
