/*
 * Converts relayed player broadcasts into track bundles, working out the play state from the order
 * of broadcasts when the intent does not state it. Track data comes first from an identifier
 * lookup and otherwise from the text extras matched against the library. Per-counter flags in the
 * default shared preferences record whether playback is believed active, whether a start is
 * waiting to be confirmed and whether an unknown track was seen. Global keys hold the last song
 * and the last action so that repeats are dropped. Each call stages its flag changes in one editor
 * and commits them before returning; any exception yields null.
 */
package com.valrezo.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.iSyncr.ErrorLogger;

import java.util.Iterator;

public class StateBroadcastParser extends TrackIntentHandler
{
    @Override
    public Bundle parseIntent(Context context, Intent intent)
    {
        Bundle b = null;

        try
        {

            boolean isRealOrHtc = false;
            // A broadcast with any extra key starting with this prefix is ignored, and null is
            // returned before any preference is touched.
            for (Iterator<String> i = intent.getExtras().keySet().iterator(); i.hasNext(); )
            {
                String key = i.next();
                if (key.startsWith("com.maxmpz"))
                {
                    return null;
                }
            }

            String broadCastName = intent.getStringExtra("com.valrezo.broadcast_action");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            // Broadcast time, 0 when absent; it is stored as the last song time and used to time
            // pending starts.
            long newTime = intent.getLongExtra("systemTime", 0);

            ErrorLogger.log("Broadcast Action = " + broadCastName);
            String artistName = null;
            String trackName = null;
            String albumName = null;
            SongIdentifier songID = null;
            long albumID = -1;
            String path = null;
            long duration = -1;
            int playState = Track.PLAYSTATE_NOT_PLAYING;
            songID = identifierFromIntent(intent);

            // For these two action substrings, a start broadcast follows the stored playing flag
            // instead of being assumed to play.
            if (broadCastName.contains("htc") || broadCastName.contains("real.IMP"))
            {
                isRealOrHtc = true;
            }

            boolean bTried = false;
            // The identifier lookup is tried first. On success the identifier from the intent is
            // kept; when it finds nothing, bTried is reset so the text fallback below still runs.
            if (songID != null && songID.isValid())
            {
                bTried = true;
                if (matchesTrack(context, intent.getStringExtra("track"), null, null, songID, -1))
                {
                    trackName = lastTitle;
                    artistName = lastArtist;
                    albumName = lastAlbum;
                    duration = lastDuration;
                    albumID = lastAlbumId;
                    path = lastPath;
                }
                else
                {
                    bTried = false;
                }
            }

            if (!bTried)
            {
                artistName = "Unknown";
                trackName = "Unknown";
                albumName = "Unknown";
                boolean gotSomethingUseful = false;
                if (intent.hasExtra("track") && intent.getStringExtra("track") != null)
                {
                    trackName = intent.getStringExtra("track");
                    gotSomethingUseful = true;
                }
                if (intent.hasExtra("artist") && intent.getStringExtra("artist") != null)
                {
                    artistName = intent.getStringExtra("artist");
                    gotSomethingUseful = true;
                }
                if (intent.hasExtra("album") && intent.getStringExtra("album") != null)
                {
                    albumName = intent.getStringExtra("album");
                    gotSomethingUseful = true;
                }

                if (intent.hasExtra("secs"))
                {
                    // "secs" is in seconds, so 215 becomes a duration of 215000.
                    duration = intent.getIntExtra("secs", -1) * 1000;
                }

                // A lookup happens only when at least one text extra was present. Otherwise, or
                // when nothing matches, the extras' text and duration are kept with an invalid
                // identifier and album ID -1.
                if (!gotSomethingUseful || !matchesTrack(context, trackName, artistName, albumName, SongIdentifier.getInvalidIdentifier(), -1))
                {
                    // Nothing found, let's do our best

                    songID = SongIdentifier.getInvalidIdentifier();

                    path = "Unknown";
                }
                else
                {
                    trackName = lastTitle;
                    artistName = lastArtist;
                    albumName = lastAlbum;
                    duration = lastDuration;
                    albumID = lastAlbumId;
                    songID = lastIdentifier;
                    path = lastPath;
                }
            }

            // The counter number is appended to each per-counter key, so counter 3 uses
            // "defaultIsPlaying3", and a missing counter gives the suffix -1. The last song and
            // the last action are stored under single global keys.
            Integer musicCounterKey = intent.getExtras().getInt("musiccounternumberkey", -1);
            String defaultPlayingKey = "defaultIsPlaying" + musicCounterKey.toString();
            String wasFalseStartKey = "wasfalsestart" + musicCounterKey.toString();
            String falseStartTimeKey = "falseStarttimekey" + musicCounterKey.toString();
            String sdCardKey = "sdcardnullkey" + musicCounterKey.toString();
            String lastSong = prefs.getString("lastSongTitle", "");
            String lastBroadcast = prefs.getString("lastBroadcastActionKey", "");

            // The song key is a plain concatenation: "Song", "Artist" and "Album" give
            // "SongArtistAlbum".
            String thisSong = trackName + artistName + albumName;

            boolean sdcardNull = prefs.getBoolean(sdCardKey, false);

            boolean defaultIsPlaying = prefs.getBoolean(defaultPlayingKey, false);

            boolean equalLastSongs = lastSong.equals(thisSong);

            // Skip repeated broadcasts for the same song
            editor.putString("lastBroadcastActionKey", broadCastName);
            // A repeated metadata change for the same song returns before commit, so the staged
            // last action is not saved.
            if (broadCastName.contains("metachanged"))
            {
                if (equalLastSongs)
                {
                    return null;
                }
            }
            else if (equalLastSongs && lastBroadcast.contains("complete"))
            {
                // Got the complete broadcast before, no point in
                // going through again the same exercise
                editor.commit();
                return null;
            }

            // Saved for the next call's duplicate check, whatever state is chosen below.
            editor.putString("lastSongTitle", thisSong);

            // An invalid identifier together with the title "Unknown" means neither lookup worked.
            // The sdcard flag is set so that the next start-type broadcast reports a previous
            // pause, and playback is marked stopped.
            if (!songID.isValid() && trackName.equalsIgnoreCase("Unknown"))
            {
                editor.putBoolean(sdCardKey, true);
                editor.putBoolean(defaultPlayingKey, false);
                playState = Track.PLAYSTATE_PAUSE_PREVIOUS;
            }
            else
            {

                // With noStateChangeKey the state is read from the stored flag and no flag is
                // changed.
                if (intent.getBooleanExtra("noStateChangeKey", false))
                {
                    if (defaultIsPlaying)
                        playState = Track.PLAYSTATE_RESUME;
                    else
                        playState = Track.PLAYSTATE_PAUSE;
                }
                else
                {

                    boolean playing = false;
                    // A pending false start is used up by any state-deriving broadcast; only the
                    // start branch below can set it again.
                    boolean wasFalseStart = prefs.getBoolean(wasFalseStartKey, false);
                    long fsTime = 0;
                    if (wasFalseStart)
                    {
                        fsTime = prefs.getLong(falseStartTimeKey, 0);
                        editor.putBoolean(wasFalseStartKey, false);
                    }

                    if (broadCastName.contains("playstatechanged"))
                    {
                        if (wasFalseStart)
                        {
                            // This is the time since the pending start. With the start at 1000 and
                            // this broadcast at 12500, the gap of 11500 is above 10000, so
                            // playback counts as stopped; a broadcast at 8000 gives a gap of 7000
                            // and a resume.
                            Long delayLength = new Long(newTime - fsTime);
                            if (delayLength > 10000)
                            {
                                playState = Track.PLAYSTATE_NOT_PLAYING;
                                playing = false;
                            }
                            else
                            {
                                playState = Track.PLAYSTATE_RESUME;
                                playing = true;
                            }
                        }
                        else
                        {
                            if (sdcardNull)
                                editor.putBoolean(sdCardKey, false);

                            // Without a pending start, a play-state change flips the stored flag:
                            // a stored true gives not playing, and a stored false gives a resume.
                            playing = !defaultIsPlaying;
                            if (playing)
                                playState = Track.PLAYSTATE_RESUME;
                            else
                                playState = Track.PLAYSTATE_NOT_PLAYING;
                        }
                    }
                    else if (broadCastName.contains("playbackcomplete"))
                    {
                        playState = Track.PLAYSTATE_COMPLETE;
                        playing = false;
                    }
                    else
                    {
                        // Any other action, such as a metadata change, counts as a new track
                        // start. If the sdcard flag is set, both flags are cleared and a previous
                        // pause is reported instead.
                        if (sdcardNull)
                        {
                            editor.putBoolean(sdCardKey, false);
                            editor.putBoolean(wasFalseStartKey, false);
                            playing = false;
                            playState = Track.PLAYSTATE_PAUSE_PREVIOUS;
                        }
                        else if (isRealOrHtc)
                        {
                            // For the two action substrings checked above, the start follows the
                            // stored flag: playing gives START, and not playing gives
                            // START_PAUSED.
                            if (defaultIsPlaying)
                            {
                                playState = Track.PLAYSTATE_START;
                                playing = true;
                            }
                            else
                            {
                                playState = Track.PLAYSTATE_START_PAUSED;
                                playing = false;
                            }

                        }
                        else
                        {
                            // A start while the stored flag says stopped is recorded as a false
                            // start, with this broadcast's time. A play-state broadcast within
                            // 10000 of it then resumes, and a later one stops. A false start that
                            // was already pending was cleared above and is not set again.
                            if (!wasFalseStart && !defaultIsPlaying)
                            {
                                editor.putBoolean(wasFalseStartKey, true);
                                editor.putLong(falseStartTimeKey, intent.getLongExtra("systemTime", 0));

                            }

                            // Assume it is playing
                            playState = Track.PLAYSTATE_START;
                            playing = true;
                        }
                    }
                    // Saves the derived playing flag for the next broadcast in every
                    // state-deriving case.
                    editor.putBoolean(defaultPlayingKey, playing);
                }
            }

            // An explicit "playing" extra overrides any state derived above, true giving a resume
            // and false a pause, while the stored playing flag keeps the derived value.
            if (intent.hasExtra("playing"))
            {
                Boolean playing = intent.getBooleanExtra("playing", false);
                if (playing != null)
                {
                    if (playing)
                        playState = Track.PLAYSTATE_RESUME;
                    else
                        playState = Track.PLAYSTATE_PAUSE;
                }
            }
            // A single commit saves every staged key, including last song, last action and time.
            // An exception before this point discards them, because the editor is never committed.
            editor.putLong("lastSongTime", newTime);
            editor.commit();
            // Tagged with DEFAULT_TYPE and persistent ID 0.
            b = Track.buildTrackBundle(trackName, artistName, albumName, songID, albumID, duration, playState, Track.DEFAULT_TYPE, path, 0);
        }
        catch (Exception e)
        {
        }

        return b;
    }
}
