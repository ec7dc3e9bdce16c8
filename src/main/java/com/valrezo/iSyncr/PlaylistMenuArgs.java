/*
 * Row position and anchor view for one playlist menu request.
 */
package com.valrezo.iSyncr;

import android.view.View;

class PlaylistMenuArgs {
	final PlaylistItemMenuTask owner;
	int position;
	View anchor;
	PlaylistMenuArgs(PlaylistItemMenuTask owner){
		this.owner = owner;
	}

}
