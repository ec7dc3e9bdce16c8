/*
 * Keeps two maps keyed by playlist, one for sync status and one for target drive, and answers Add
 * and Default for a playlist missing from them. A playlist counts as active when its status is
 * anything other than Add; only active playlists, each mapped to its drive, are handed out or
 * saved per host. Every public method is synchronized on the instance, so readers never see the
 * two maps half updated by another method.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;

import com.valrezo.iSyncr.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the status of each potential sync playlist.
 *
 */
class PlaylistSyncState {
	private volatile HashMap statuses = new HashMap();
	private volatile HashMap drives = new HashMap();
	
	public synchronized void addPlaylists(List playlists) {
		for (Iterator it = playlists.iterator(); it.hasNext(); ) {
			Playlist item = (Playlist) it.next();
			
			// Only playlists not yet known get defaults, so reloading the same list keeps any
			// status and drive already set.
			if (!statuses.containsKey(item)) {
				statuses.put(item, PlaylistSyncStatus.Add);
				drives.put(item, PlaylistSyncDrive.Default);
			}
		}
	}
	
	public synchronized PlaylistSyncStatus getStatus(Playlist item) {
		if (statuses.containsKey(item))
			return (PlaylistSyncStatus) statuses.get(item);
		else
			return PlaylistSyncStatus.Add;
	}
	
	public synchronized PlaylistSyncDrive getDrive(Playlist item) {
		if (drives.containsKey(item))
			return (PlaylistSyncDrive) drives.get(item);
		else
			return PlaylistSyncDrive.Default;
	}
	
	/**
	 * Sets every known playlist back to Add and Default without removing any, so afterwards
	 * copyActive returns an empty map.
	 */
	public synchronized void resetAll() {
		// Modification while iterating error
		Set items = new HashSet(statuses.keySet());
		
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			Playlist key = (Playlist) it.next();
			
			statuses.put(key, PlaylistSyncStatus.Add);
		}
		
		items = new HashSet(drives.keySet());
		
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			Playlist key = (Playlist) it.next();
			
			drives.put(key, PlaylistSyncDrive.Default);
		}
	}
	
	/**
	 * Clears every schedule first, so a playlist missing from items ends as Add/Default; each
	 * listed playlist then gets the given status and drive, even one not known before.
	 */
	public synchronized void scheduleAll(List items, PlaylistSyncDrive drive, PlaylistSyncStatus scheduled) {
		resetAll();
		
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			Playlist item = (Playlist) it.next();
			
			statuses.put(item, scheduled);
			drives.put(item, drive);
		}
	}
	
	public synchronized void setStatus(Playlist item, PlaylistSyncStatus status) {
		statuses.put(item, status);
	}
	
	public synchronized void setDrive(Playlist item, PlaylistSyncDrive drive) {
		drives.put(item, drive);
	}
	
	/**
	 * Persists only the active playlists and their drives, keyed to the given host.
	 */
	public synchronized void saveState(Context context, HostInfo host) {
		AppUtils.savePlaylistDrives(context, host, copyActive());
	}
	
	/**
	 * Returns a fresh map, so the caller can iterate it while this state keeps changing.
	 */
	public synchronized Map getActive() {
		return copyActive();
	}
	
	private HashMap copyActive() {
		HashMap active = new HashMap();
		
		for (Iterator it = statuses.keySet().iterator(); it.hasNext(); ) {
			Playlist item = (Playlist) it.next();
			PlaylistSyncStatus status = (PlaylistSyncStatus) statuses.get(item);
			
			if (status != PlaylistSyncStatus.Add) {
				// A playlist given a status through setStatus but never a drive is mapped to null
				// here.
				active.put(item, drives.get(item));
			}
		}
		
		return active;
	}
}
