/*
 * Runnable that rebuilds the static host list from the given items, sorted and ended by a null
 * spacer, then refreshes the owner's host adapter.
 */
package com.valrezo.iSyncr;

import java.util.Collections;
import java.util.List;

class PlaylistListUpdateTask implements Runnable {
	final WiFiSyncFragment owner;
	final List items;
	PlaylistListUpdateTask(WiFiSyncFragment owner, List items){
		this.owner = owner;
		this.items = items;
	}
	
	public void run() {
		try {
		if (items.size() > 0)
			owner.hideStatus();			

		// An empty update rebuilds the list only when it holds fewer than two entries, so a list
		// of one host plus its spacer survives it.
		if (WiFiSyncFragment.hostList.size() < 2 || items.size() > 0) {
			WiFiSyncFragment.hostList.clear();

			WiFiSyncFragment.hostList.addAll(items);
			Collections
					.sort(WiFiSyncFragment.hostList);

			// Add last spacer
			WiFiSyncFragment.hostList.add(null);
		}
		owner.updateHostAdapter();
		} catch (Exception ex){
			ErrorLogger.log(ex);
		}
	}
}
