/*
 * Exports a named playlist in a background intent service. startExport sends an explicit intent
 * that carries the name and, optionally, a previous name, and onHandleIntent passes both to
 * exportPlaylist. The export reads the playlist's members from the external media store and, when
 * phone storage can be queried, from a phone-storage playlist of the same name. It merges both
 * into one list sorted by play order and hands that list to PlaylistWriter.writePlaylists; nothing
 * is written when neither source yields a track. The static isExporting flag is true while a
 * request is being handled.
 */
package com.valrezo.iSyncr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.shared.Track;
import com.valrezo.tools.Database.MediaStoreUpdater;
import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.ServiceHelpers.JRTIntentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ExportPlaylistService extends JRTIntentService {
	
	/**
	 * Set at the start of each request and cleared in a finally block, so it goes back to false
	 * even when the export throws; other classes can read it to see whether an export is running.
	 */
	public static boolean isExporting = false;
    public ExportPlaylistService() {
		super("EPS",true);
	}

    public static void startExport(Context ctx, String playlistName, String oldPlaylistName) {
    	Intent service = new Intent("com.valrezo.exportPlaylist");
    	service.putExtra("playlistname", playlistName);
    	// Added only when given; otherwise the handler reads null for this extra.
    	if (oldPlaylistName != null)
    		service.putExtra("oldPlaylistName", oldPlaylistName);
    	service.setComponent(new ComponentName(ctx.getPackageName(),
                "com.valrezo.iSyncr.ExportPlaylistService"));
    	
        ctx.startService(service);
    }

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started and never bound, so returning null refuses binding.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
        return false;
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		isExporting = true;
        try {
	        // Requests with any other action are ignored, and so are requests without a playlist
	        // name.
	        if (intent.getAction().equals("com.valrezo.exportPlaylist")) {
	    		String playlistName = intent.getStringExtra("playlistname");
	    		String oldplaylistName = intent.getStringExtra("oldPlaylistName");
	
	    		if (playlistName != null) {
		    		exportPlaylist(playlistName,  oldplaylistName);
	    		}
	        }
	    }
		finally
		{
			isExporting = false;
		}
	}
	
	private void exportPlaylist(String playlistName, String oldPlaylistName)
	{
        // A playlist id of -1 means the playlist was not found.
		Track tr;
	    // Keys are play orders stored as doubles, so a colliding entry from phone storage can be
	    // placed half a step after the entry it collides with.
	    Map<Double,Track> trackOrder;
	     
		// Looked up by name in the external media store; when the playlist is absent this source
		// is skipped and only phone storage is read.
		int playlistId = MediaCounter.getPlaylistId(this, playlistName,MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);

		// Tracks are kept sorted by play order.
		trackOrder = new TreeMap<Double, Track>();
		
		if( playlistId != -1 )
		{
		     Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		     
		     String[] playlistColumns = new String []
		              { MediaStore.Audio.Playlists.Members.AUDIO_ID,
		                MediaStore.Audio.Playlists.Members.PLAY_ORDER,
		                MediaStore.Audio.Media.TITLE,
		                MediaStore.Audio.Media.ARTIST,
		                MediaStore.Audio.Media.ALBUM,
		                MediaStore.Audio.Playlists.Members.DATA
		              };
		     Cursor c = null;
		     // Only the query runs under the shared lock; the rows are read after the lock is
		     // released. The query can return null, and then this source adds nothing.
		     synchronized (ISyncrApp.databaseLock)
		     {
				c = MediaStoreUpdater.safeQuery(this,uri, playlistColumns, null);
		     }
		     
                if (c != null) {
                        try {
                                if (c.moveToFirst()) {
                                       do {
                                                Long audioID = c.getLong(0);
                                                // Within one source, rows that share a play order
                                                // overwrite each other, so only the last one read is
                                                // kept.
                                                Double playorder = (double) c.getLong(1);
                                                
                                                String title = c.getString(2);
                                                // The media store reports missing tags as
                                                // "<unknown>"; that value, in any letter case,
                                                // becomes "Unknown" for title, artist and album.
                                                if( title.equalsIgnoreCase("<unknown>") )
                                                	title = "Unknown";
                                                
                                                String artist = c.getString(3);
                                                if( artist.equalsIgnoreCase("<unknown>") )
                                                	artist = "Unknown";
                                                
                                                String album = c.getString(4);
                                                if( album.equalsIgnoreCase("<unknown>") )
                                                	album = "Unknown";
                                                
                                                String fileLocation = c.getString(5);
                                                
                                                // Only the title, artist, album, audio id and file
                                                // path come from the row; the other track fields are
                                                // passed as zero.
                                                Bundle bundle = Track.buildTrackBundle(title, artist, album, new SongIdentifier(audioID.longValue(),false),
                                                								0, (long)0, 0, 0, fileLocation, 0);
                                                
                                                try
                                                {
                                                	tr = new Track(bundle);
                                                	trackOrder.put(playorder,tr);
                                                }
                                                catch (InvalidMetadataException ime)
                                                {
                                                        // A row whose metadata the Track constructor rejects
                                                        // is logged and skipped, and the remaining rows are
                                                        // still read.
                                                        Log.error(ime);
                                                }
                                       } while (c.moveToNext());
                                }
                        } finally {
                                // The cursor is closed in finally, even when building a track
                                // throws an unchecked exception.
                                c.close();
                        }
                }
		}
		
		if( ExternalStorage.canQueryPhoneStorage(this) )
		{
			// The same name is looked up again, this time among phone-storage playlists, and
			// playlistId is reused for the result.
			playlistId = MediaCounter.getPlaylistId(this, playlistName,MediaCounter.phoneStoragePlaylistsUri);
			
			if( playlistId != -1 )
			{
			     // Builds the members URI by appending "<id>/members", so id 12 gives
			     // ".../12/members".
			     Uri uri = Uri.withAppendedPath(MediaCounter.phoneStoragePlaylistsUri, playlistId + "/members");
			     
			     String[] playlistColumns = new String []
			              { MediaStore.Audio.Playlists.Members.AUDIO_ID,
			                MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			                MediaStore.Audio.Media.TITLE,
			                MediaStore.Audio.Media.ARTIST,
			                MediaStore.Audio.Media.ALBUM,
			                MediaStore.Audio.Playlists.Members.DATA
			              };
			     Cursor c = null;
			     synchronized (ISyncrApp.databaseLock)
			     {
					c = MediaStoreUpdater.safeQuery(this,uri, playlistColumns, null);
			     }
			     
	                if (c != null) {
	                        try {
	                                if (c.moveToFirst()) {
	                                       do {
	                                                Long audioID = c.getLong(0);
	                                                Double playorder = (double) c.getLong(1);
	                                                
	                                                String title = c.getString(2);
	                                                if( title.equalsIgnoreCase("<unknown>") )
	                                                	title = "Unknown";
	                                                
	                                                String artist = c.getString(3);
	                                                if( artist.equalsIgnoreCase("<unknown>") )
	                                                	artist = "Unknown";
	                                                
	                                                String album = c.getString(4);
	                                                if( album.equalsIgnoreCase("<unknown>") )
	                                                	album = "Unknown";
	                                                
	                                                String fileLocation = c.getString(5);
	                                                
	                                                Bundle bundle = Track.buildTrackBundle(title, artist, album, new SongIdentifier(audioID.longValue(),false),
	                                                								0, (long)0, 0, 0, fileLocation, 0);
	                                                
	                                                try
	                                                {
	                                                	tr = new Track(bundle);
	                                                	// Keep entries with a play order already taken
	                                                	// by shifting them half a step.
	                                                	if( trackOrder.containsKey(playorder) == false )
	                                                		trackOrder.put(playorder,tr);
	                                                	else
	                                                	{
	                                                		// Example: external orders 1, 2 and 3 plus a phone
	                                                		// entry at order 2 put that entry at 2.5, between 2
	                                                		// and 3. A second phone entry at order 2 also maps
	                                                		// to 2.5 and replaces the first.
	                                                		trackOrder.put(playorder+0.5,tr);
	                                                	}
	                                                }
	                                                catch (InvalidMetadataException ime)
	                                                {
	                                                        Log.error(ime);
	                                                }
	                                       } while (c.moveToNext());
	                                }
	                        } finally {
	                                c.close();
	                        }
	                }
			}
		}
		
		// TreeMap.values returns the tracks in ascending play order, and the copied list keeps
		// that order. The previous name is passed on unchanged and may be null.
		if (trackOrder.size() > 0)
		{
			Collection<Track> tracks = trackOrder.values();
			ArrayList<Track> trIds = new ArrayList<Track>(tracks);
			PlaylistWriter.writePlaylists(this, playlistName, oldPlaylistName, trIds);
		}

		
	}
}
