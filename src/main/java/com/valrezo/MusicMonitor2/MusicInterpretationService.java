package com.valrezo.MusicMonitor2;

import android.content.Intent;
import android.os.Bundle;

import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.PlaylistExporter;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.SyncService;
import com.valrezo.shared.BroadcastIntentHandler;
import com.valrezo.shared.BroadcastTrackParser;
import com.valrezo.shared.ExtrasIntentHandler;
import com.valrezo.shared.LastFmBroadcastParser;
import com.valrezo.shared.LengthIntentHandler;
import com.valrezo.shared.StateBroadcastParser;
import com.valrezo.shared.StateIntentHandler;
import com.valrezo.shared.Track;
import com.valrezo.shared.TrackIntentHandler;
import com.valrezo.shared.VideoIntentHandler;
import com.valrezo.tools.ServiceHelpers.JRTIntentService;

/**
 * Turns player broadcasts into plays and skips. MusicBroadcastReceiver and MetadataChangedRunnable
 * start it with the player's action in "com.valrezo.broadcast_action" and the time of the
 * broadcast in "systemTime". The parser is picked from that action and the extras; its track
 * bundle goes to the widgets, and the service keeps the current track and how long it has played,
 * pauses left out. When the track ends or another one starts, a play (played for at least the
 * play count sense of its length) or a skip goes to SyncService.sendPlayCountUpdate. Skips are
 * counted only with "esc" on: with the skip threshold on, a track left before it counted as a
 * play; with it off, any track left before its completion broadcast. A track left or stopped
 * before its end hands how long it has played to PlaylistExporter as its bookmark; videos,
 * which the desktop's library doesn't hold, are left out.
 */
public class MusicInterpretationService extends JRTIntentService
{
	public static final String ACTION_EXTRA = "com.valrezo.broadcast_action";

	// The current track lives as long as the process, across service starts.
	private static Track currentTrack = null;
	private static long playedTime = 0;
	private static long playingSince = -1;

	public MusicInterpretationService()
	{
		super("MusicMonitor", false);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			TrackIntentHandler parser = (intent == null) ? null : pickParser(intent);
			if (parser == null)
				return;
			Bundle b = parser.parseIntent(this, intent);
			if (b == null)
				return;
			Track track = new Track(b);

			Intent widgetIntent = new Intent(getString(StringIds.retrieverAction));
			widgetIntent.setPackage(getPackageName());
			widgetIntent.putExtras(b);
			sendBroadcast(widgetIntent);

			if (AppUtils.isPlayCountEnabled(this))
			{
				long now = intent.getLongExtra("systemTime", 0);
				if (now <= 0)
					now = System.currentTimeMillis();
				onTrack(track, now);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Video, Last.fm, TRACK_ID and "state" broadcasts have parsers of their own; then the stock
	 * player actions; then broadcasts known by their extras alone. Null when none fits.
	 */
	static TrackIntentHandler pickParser(Intent intent)
	{
		String action = intent.getStringExtra(ACTION_EXTRA);
		if (action == null)
			action = "";
		if (intent.hasExtra("videoFilePath"))
			return new VideoIntentHandler();
		if (action.startsWith("fm.last.android."))
			return new LastFmBroadcastParser();
		if (intent.hasExtra("TRACK_ID"))
			return new BroadcastIntentHandler();
		if (intent.hasExtra("state"))
			return new StateIntentHandler();
		if (action.contains("metachanged") || action.contains("playstatechanged") || action.contains("playbackcomplete"))
			return new StateBroadcastParser();
		if (intent.hasExtra("length"))
			return new LengthIntentHandler();
		if (intent.hasExtra("track") || intent.hasExtra("artist") || intent.hasExtra("album"))
			return new ExtrasIntentHandler();
		if (intent.hasExtra("id"))
			return new BroadcastTrackParser();
		return null;
	}

	private static boolean isPlaying(int state)
	{
		return state == Track.PLAYSTATE_START || state == Track.PLAYSTATE_RESUME || state == Track.PLAYSTATE_PLAYING;
	}

	/**
	 * A bundle for the current song, or an "Unknown" one without an id (the player lost its
	 * track), only changes the play state; a completion ends the track. Another song ends the
	 * current track and becomes the current one.
	 */
	synchronized void onTrack(Track track, long now)
	{
		boolean unknown = track.getTrackTitle().equals("Unknown") && !track.getAndroidSongID().isValid();
		if (currentTrack != null && (unknown || track.equalsSongArtistAlbum(currentTrack)))
		{
			pause(now);
			if (track.getTrackState() == Track.PLAYSTATE_COMPLETE)
			{
				finishTrack(now, true);
				currentTrack = null;
			}
			else if (isPlaying(track.getTrackState()))
			{
				playingSince = now;
			}
			else
			{
				bookmark();
			}
			return;
		}
		if (unknown)
			return;
		if (currentTrack != null)
		{
			pause(now);
			finishTrack(now, false);
		}
		currentTrack = track;
		playedTime = 0;
		playingSince = isPlaying(track.getTrackState()) ? now : -1;
	}

	private static void pause(long now)
	{
		if (playingSince >= 0 && now > playingSince)
			playedTime += now - playingSince;
		playingSince = -1;
	}

	private void finishTrack(long now, boolean completed)
	{
		long length = currentTrack.getMillis();
		boolean played = (length > 0) ? (playedTime >= AppUtils.getPlayCountSense(this) * length) : completed;
		boolean skipped = false;
		if (!completed && AppUtils.isEscEnabled())
			skipped = AppUtils.isSkipThreshold(this) ? !played : true;
		if (played || skipped)
			SyncService.sendPlayCountUpdate(this, currentTrack, played ? 1 : 0, skipped, now);
		if (!completed)
			bookmark();
	}

	private void bookmark()
	{
		if (currentTrack.getTrackType() != Track.VIDEO_PLAYER)
			PlaylistExporter.exportTrack(this, currentTrack, playedTime);
	}
}
