/*
 * Keeps the home-screen widgets in step with playback. handleIntent reloads the persisted track
 * into the shared PlaybackTracks and dispatches on the intent action, and each path that changes
 * something ends in updateAllWidgets, which rebuilds RemoteViews for each placed provider and then
 * persists the track. The track state, shuffle and repeat modes, and playing and error flags are
 * static, so they are shared by all updaters and outlive any one of them; only the service
 * reference belongs to an instance. The playing and error flags are also kept in default
 * SharedPreferences, so a new updater starts from their last stored values.
 */
package com.valrezo.mediaWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.valrezo.iSyncr.DrawableIds;
import com.valrezo.iSyncr.IdRes;
import com.valrezo.iSyncr.LayoutIds2;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.shared.Track;
import com.valrezo.tools.ExternalStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaWidgetUpdater
{
   private RatingsHandlerRetrieverService service = null;
   private static PlaybackTracks trackState = new PlaybackTracks();
   /**
    * Shuffle mode as last read from the service or toggled locally; -1 means unknown, which hides
    * the shuffle button and makes toggleShuffle leave the value unchanged.
    */
   protected static int shuffleMode = -1;
   /**
    * Repeat mode with the same -1 convention; 0, 2 and 1 select the off, all and one icons.
    */
   protected static int repeatMode = -1;
   private static boolean playing = false;
   /**
    * True after a status message replaced the track info; while it is set, refreshFromService does
    * not ask the service for the rating.
    */
   private static boolean lastError = false;

   /**
    * Restores the playing and error flags and the artwork track; any exception is swallowed, so
    * construction never fails and the flags keep their current values.
    */
   public MediaWidgetUpdater(RatingsHandlerRetrieverService svc)
   {
      try
      {
         service = svc;
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
         playing = prefs.getBoolean("areweplayingkey", false);
         lastError = prefs.getBoolean("lasterroredkey", false);

         trackState.loadArtworkTrack(service);

      }
      catch (Exception ex)
      {
      }
   }

   @Override
   public void finalize()
   {
      // Writes the artwork track to its file when the updater is collected, so a later load can
      // tell which track's artwork is already stored.
      trackState.saveArtworkTrack(service);
   }

   /**
    * Synchronized because every branch mutates the static shared state. The saved track is
    * reloaded first, so each branch starts from the persisted track; an action matching no branch
    * does only that reload and redraws nothing.
    */
   public synchronized void handleIntent(Intent intent)
   {
      String action = intent.getAction();
      trackState.loadSavedTrack(service);
      // A null action is handled as a plain refresh.
      if (action == null)
      {
         refreshFromService(intent);
      }
      else if (action.equals(service.getString(StringIds.track_changed_action)))
      {
         onTrackChanged(intent);
      }
      else if (action.equals("com.valrezo.rating.Set_Rating"))
      {
         setRating(intent);
      }
      else if (action.equals("com.valrezo.rating.Toggle_Shuffle"))
      {
         toggleShuffle(intent);
      }
      else if (action.equals("com.valrezo.rating.Toggle_Repeat"))
      {
         toggleRepeat(intent);
      }
   }

   private void toggleShuffle(Intent intent)
   {
      // Flips shuffle between off (0) and on; both 1 and 2 count as on and go to 0, so the
      // sequence is 2, 0, 1, 0. At -1 the mode stays -1 and is still sent to the service.
      if (shuffleMode == 0)
         shuffleMode = 1;
      else if ((shuffleMode == 1) || (shuffleMode == 2))
         shuffleMode = 0;
      service.updateRemoteRating(shuffleMode);
      // needRemote is true, so the big widget re-reads the mode from the service instead of
      // trusting the local value.
      updateAllWidgets(intent, true);
   }

   private void toggleRepeat(Intent intent)
   {
      // Cycles repeat 0 to 2 to 1 and back to 0, matching the off, all and one icons in
      // bindRepeatButton; -1 stays -1.
      if (repeatMode == 0)
         repeatMode = 2;
      else if (repeatMode == 2)
         repeatMode = 1;
      else if (repeatMode == 1)
         repeatMode = 0;
      service.setRemoteState(repeatMode);
      updateAllWidgets(intent, true);
   }

   private void setRating(Intent intent) {
      // Tapping star 1 when the rating is already 1 clears it: rating 1 with r 1 gives 0, while
      // rating 1 with r 3 gives 3. The result goes to the service with a snapshot of the active
      // track, and widgets redraw without re-reading shuffle or repeat.
      long r = intent.getLongExtra("ratingValue", 0L);
      if ((r == 1L) && (trackState.getRatingOr(0L) == 1L))
         trackState.setRating(service, 0L);
      else
         trackState.setRating(service, r);
      service.setTrackRating(trackState.getTrackSnapshot(), trackState.getRatingOr(0L));
      updateAllWidgets(intent, false);
   }

   private void onTrackChanged(Intent intent) {
      // Acts only when PlaybackTracks accepted the intent. Track state 2, 4 or 5 counts as playing
      // and anything else as stopped; the flag is committed to preferences before the widgets are
      // refreshed.
      if (!trackState.updateFromIntent(service, intent))
      {
         switch (trackState.getTrackState())
         {
         case 2:
         case 4:
         case 5:
            playing = true;
            break;
         default:
            playing = false;
         }
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
         SharedPreferences.Editor edit = prefs.edit();
         edit.putBoolean("areweplayingkey", playing);
         edit.commit();
         refreshFromService(intent);
      }
   }

   private void refreshFromService(Intent intent)
   {
      // Asks the service for the active track's rating only when PlaybackTracks reports one
      // pending (a negative rating or a changed track) and no error message is showing; a failed
      // lookup is ignored. usedRemoteUpdate also tells the big widget whether to re-read shuffle
      // and repeat, so those are fetched only alongside a rating fetch.
      boolean usedRemoteUpdate = false;
      if ((trackState.isRatingPending()) && (!lastError))
      {
         usedRemoteUpdate = true;
         try
         {
            Track track = trackState.getTrackSnapshot();
            long rating = service.getTrackRating(track);
            trackState.setRating(service, rating);
         }
         catch (Exception e)
         {
         }
      }
      updateAllWidgets(intent, usedRemoteUpdate);
   }

   private void updateAllWidgets(Intent intent, boolean needRemote)
   {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
      int[] appWidgetIds = null;
      // With a whichWidget extra only that layout code is drawn (2 if the extra cannot be read as
      // an int). Otherwise each provider class with at least one placed instance adds its code, 0
      // one-by-four, 1 normal, 2 big; for example, only normal and big placed gives {1, 2}.
      if (intent.hasExtra("whichWidget"))
      {
         appWidgetIds = new int[1];
         appWidgetIds[0] = intent.getIntExtra("whichWidget", 2);
      }
      else
      {
         List nums = new ArrayList();
         appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(service.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderOneByFour"));
         if ((appWidgetIds != null) && (appWidgetIds.length > 0))
            nums.add(Integer.valueOf(0));
         appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(service.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderNormal"));
         if ((appWidgetIds != null) && (appWidgetIds.length > 0))
            nums.add(Integer.valueOf(1));
         appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(service.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderBig"));
         if ((appWidgetIds != null) && (appWidgetIds.length > 0))
            nums.add(Integer.valueOf(2));
         // No widgets are placed, so the method returns before saveTrack and the track is not
         // persisted on this path.
         if (nums.size() == 0)
         {
            return;
         }
         appWidgetIds = new int[nums.size()];
         int count = 0;
         for (Iterator it = nums.iterator(); it.hasNext();)
         {
            int b = ((Integer)it.next()).intValue();
            appWidgetIds[(count++)] = b;
         }
      }
      // The array holds layout codes, not system widget ids; each code updates every instance of
      // its provider through the provider's ComponentName.
      for (int appWidgetId : appWidgetIds)
      {
         ComponentName thisWidget = null;
         RemoteViews views = null;
         // The one-by-four layout gets only buttons and stars, the normal layout adds track info,
         // and the big layout, also used for any unknown code, adds shuffle and repeat.
         switch (appWidgetId)
         {
         case 0:
            views = new RemoteViews(service.getPackageName(), LayoutIds2.widget_one_by_four);
            bindLaunchButton(views);
            bindPlayPauseButton(views);
            bindNextButton(views);
            bindPreviousButton(views);
            bindRatingStars(views, "com.valrezo.mediaWidget.MediaAppWidgetProviderOneByFour");
            thisWidget = new ComponentName(service.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderOneByFour");
            break;
         case 1:
            views = new RemoteViews(service.getPackageName(), LayoutIds2.widget_normal);
            bindLaunchButton(views);
            bindPlayPauseButton(views);
            bindNextButton(views);
            bindPreviousButton(views);
            bindRatingStars(views, "com.valrezo.mediaWidget.MediaAppWidgetProviderNormal");
            bindTrackInfo(views);
            thisWidget = new ComponentName(service.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderNormal");
            break;
         case 2:
         default:
            views = new RemoteViews(service.getPackageName(), LayoutIds2.widget_big);
            bindLaunchButton(views);
            bindPlayPauseButton(views);
            bindNextButton(views);
            bindPreviousButton(views);
            bindRatingStars(views, "com.valrezo.mediaWidget.MediaAppWidgetProviderBig");
            bindTrackInfo(views);
            bindShuffleButton(views, needRemote);
            bindRepeatButton(views, needRemote);
            thisWidget = new ComponentName(service.getPackageName(), "com.valrezo.mediaWidget.MediaAppWidgetProviderBig");
         }
         appWidgetManager.updateAppWidget(thisWidget, views);
      }
      // saveTrack moves a changed current track into the saved slot and clears it, so it must run
      // after every binder has read the current track.
      trackState.saveTrack(service);  // save track on each update
   }

   private void bindLaunchButton(RemoteViews views)
   {
      // Every button uses a broadcast PendingIntent to WidgetBroadcastReciever with request code
      // 0; they stay distinct because Android matches PendingIntents by their intent's action, so
      // each action gets its own PendingIntent.
      Intent launchPlayer = new Intent(service, com.valrezo.mediaWidget.WidgetBroadcastReciever.class);
      launchPlayer.setAction("com.valrezo.action.LAUNCH_MUSIC_APP");
      PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, launchPlayer, 0);
      views.setOnClickPendingIntent(IdRes.launch_player, pendingIntent);
   }

   private void bindPlayPauseButton(RemoteViews views)
   {
      Intent play_pauseIntent = new Intent(service, com.valrezo.mediaWidget.WidgetBroadcastReciever.class);
      play_pauseIntent.setAction("com.valrezo.action.PAUSE_PLAY_PLEASE");
      PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(service, 0, play_pauseIntent, 0);
      views.setOnClickPendingIntent(IdRes.play_pause, playPausePendingIntent);
      // Shows pause while playing and play otherwise, following the flag set in onTrackChanged.
      if (playing)
         views.setImageViewResource(IdRes.play_pause, DrawableIds.pause);
      else
         views.setImageViewResource(IdRes.play_pause, DrawableIds.play);
      views.setViewVisibility(IdRes.play_pause, View.VISIBLE);
   }

   private void bindNextButton(RemoteViews views)
   {
      if (views != null)
      {
         Intent nextTrackIntent = new Intent(service, com.valrezo.mediaWidget.WidgetBroadcastReciever.class);
         nextTrackIntent.setAction("com.valrezo.action.NEXT_PLEASE");
         PendingIntent nextTrackPendingIntent = PendingIntent.getBroadcast(service, 0, nextTrackIntent, 0);
         views.setViewVisibility(IdRes.next, View.VISIBLE);
         views.setOnClickPendingIntent(IdRes.next, nextTrackPendingIntent);
      }
   }

   private void bindPreviousButton(RemoteViews views)
   {
      if (views != null)
      {
         Intent prevTrackIntent = new Intent(service, com.valrezo.mediaWidget.WidgetBroadcastReciever.class);
         prevTrackIntent.setAction("com.valrezo.action.PREVIOUS_PLEASE");
         PendingIntent prevTrackPendingIntent = PendingIntent.getBroadcast(service, 0, prevTrackIntent, 0);
         views.setViewVisibility(IdRes.previous, View.VISIBLE);
         views.setOnClickPendingIntent(IdRes.previous, prevTrackPendingIntent);
      }
   }

   private void bindShuffleButton(RemoteViews views, boolean needRemoteRating)
   {
      // Starts hidden and is shown only when trackState.isUnsupportedTrack() is true, that is no
      // current track or a track of type 3 or 5. With needRemoteRating the mode comes from
      // service.getRemoteRating(); a null result sets -1 and returns with the button hidden and no
      // click handler. Otherwise a tap broadcasts Toggle_Shuffle.
      if (views != null)
      {
         views.setViewVisibility(IdRes.shuffle, View.GONE);
         if (trackState.isUnsupportedTrack()) {
            if (needRemoteRating == true)
            {
               Integer iRating = service.getRemoteRating();
               if (iRating == null)
               {
                  shuffleMode = -1;
                  views.setViewVisibility(IdRes.shuffle, View.GONE);
                  return;
               }
               shuffleMode = iRating.intValue();
            }
            Intent rateIntent = new Intent("com.valrezo.rating.Toggle_Shuffle");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, rateIntent, 0);
            views.setOnClickPendingIntent(IdRes.shuffle, pendingIntent);
            // Modes 1 and 2 both show the on icon; -1 keeps the button hidden.
            if (shuffleMode != -1)
            {
               if (shuffleMode == 0)
                  views.setImageViewResource(IdRes.shuffle, DrawableIds.shuffle_off);
               else if (shuffleMode == 1)
                  views.setImageViewResource(IdRes.shuffle, DrawableIds.shuffle_on);
               else if (shuffleMode == 2)
                  views.setImageViewResource(IdRes.shuffle, DrawableIds.shuffle_on);
               views.setViewVisibility(IdRes.shuffle, View.VISIBLE);
            }
            else
            {
               views.setViewVisibility(IdRes.shuffle, View.GONE);
            }
         }
         else
         {
            views.setViewVisibility(IdRes.shuffle, View.GONE);
         }
      }
   }

   private void bindRepeatButton(RemoteViews views, boolean needRemote)
   {
      // Same flow as bindShuffleButton, except the mode comes from service.getRemoteState() and a
      // tap broadcasts Toggle_Repeat.
      if (views != null)
      {
         views.setViewVisibility(IdRes.repeat, View.GONE);
         if (trackState.isUnsupportedTrack()) {
            if (needRemote == true)
            {
               Integer iRating = service.getRemoteState();
               if (iRating == null)
               {
                  repeatMode = -1;
                  views.setViewVisibility(IdRes.repeat, View.GONE);
                  return;
               }
               repeatMode = iRating.intValue();
            }
            Intent rateIntent = new Intent("com.valrezo.rating.Toggle_Repeat");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, rateIntent, 0);
            views.setOnClickPendingIntent(IdRes.repeat, pendingIntent);
            if (repeatMode != -1)
            {
               if (repeatMode == 0)
                  views.setImageViewResource(IdRes.repeat, DrawableIds.repeat_off);
               else if (repeatMode == 2)
                  views.setImageViewResource(IdRes.repeat, DrawableIds.repeat_all);
               else if (repeatMode == 1)
                  views.setImageViewResource(IdRes.repeat, DrawableIds.repeat_one);
               views.setViewVisibility(IdRes.repeat, View.VISIBLE);
            }
            else
            {
               views.setViewVisibility(IdRes.repeat, View.GONE);
            }
         }
         else
         {
            views.setViewVisibility(IdRes.repeat, View.GONE);
         }
      }
   }

   private void bindRatingStars(RemoteViews views, String className)
   {
      // Each star gets an explicit broadcast with its own action, aimed at the given provider
      // class, so the tapped provider handles it. The fill follows the current track's rating, or
      // 0 when there is none: star n is on when the rating is at least n, so rating 3 lights stars
      // 1 to 3 and leaves 4 and 5 off.
      if ((service != null) && (views != null))
      {
         long rating = trackState.getRatingOr(0L);
         ComponentName thisWidget = new ComponentName(service.getPackageName(), className);
         Intent rateIntent = new Intent("com.valrezo.rating.Star1");
         rateIntent.setComponent(thisWidget);
         PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 0, rateIntent, 0);
         views.setOnClickPendingIntent(IdRes.star1, pendingIntent);

         rateIntent = new Intent("com.valrezo.rating.Star2");
         rateIntent.setComponent(thisWidget);
         pendingIntent = PendingIntent.getBroadcast(service, 1, rateIntent, 0);
         views.setOnClickPendingIntent(IdRes.star2, pendingIntent);

         rateIntent = new Intent("com.valrezo.rating.Star3");
         rateIntent.setComponent(thisWidget);
         pendingIntent = PendingIntent.getBroadcast(service, 1, rateIntent, 0);
         views.setOnClickPendingIntent(IdRes.star3, pendingIntent);

         rateIntent = new Intent("com.valrezo.rating.Star4");
         rateIntent.setComponent(thisWidget);
         pendingIntent = PendingIntent.getBroadcast(service, 1, rateIntent, 0);
         views.setOnClickPendingIntent(IdRes.star4, pendingIntent);

         rateIntent = new Intent("com.valrezo.rating.Star5");
         rateIntent.setComponent(thisWidget);
         pendingIntent = PendingIntent.getBroadcast(service, 1, rateIntent, 0);
         views.setOnClickPendingIntent(IdRes.star5, pendingIntent);
         if (1L <= rating)
            views.setImageViewResource(IdRes.star1, DrawableIds.star_on);
         else
            views.setImageViewResource(IdRes.star1, DrawableIds.star_off);
         if (2L <= rating)
            views.setImageViewResource(IdRes.star2, DrawableIds.star_on);
         else
            views.setImageViewResource(IdRes.star2, DrawableIds.star_off);
         if (3L <= rating)
            views.setImageViewResource(IdRes.star3, DrawableIds.star_on);
         else
            views.setImageViewResource(IdRes.star3, DrawableIds.star_off);
         if (4L <= rating)
            views.setImageViewResource(IdRes.star4, DrawableIds.star_on);
         else
            views.setImageViewResource(IdRes.star4, DrawableIds.star_off);
         if (5L <= rating)
            views.setImageViewResource(IdRes.star5, DrawableIds.star_on);
         else
            views.setImageViewResource(IdRes.star5, DrawableIds.star_off);
      }
   }

   private void bindTrackInfo(RemoteViews views)
   {
      // Without a current track only the status message is drawn. Otherwise text and artwork are
      // shown only when bindStatusMessage finds nothing to report, because an error message reuses
      // the artist field.
      if ((service != null) && (views != null))
      {
         if (!trackState.hasCurrentTrack())
         {
            bindStatusMessage(views);
         }
         else if (bindStatusMessage(views))
         {
            views.setViewVisibility(IdRes.title, View.VISIBLE);
            views.setViewVisibility(IdRes.album, View.VISIBLE);
            views.setViewVisibility(IdRes.artist, View.VISIBLE);
            views.setTextViewText(IdRes.title, trackState.getTrackTitle());
            views.setTextViewText(IdRes.artist, trackState.getArtist());
            views.setTextViewText(IdRes.album, trackState.getAlbum());
            try
            {
               // updateArtwork stores this track's artwork first; the view then loads it through
               // the artwork URI with the snapshot's string appended. Any failure, a null snapshot
               // included, falls back to the default artwork as an android.resource URI built from
               // the drawable's package, type and entry names.
               trackState.updateArtwork(service);
               Uri artURI = Uri.withAppendedPath(Uri.parse(service.getString(StringIds.artwork_uri)), trackState.getTrackSnapshot().toString());
               views.setImageViewUri(IdRes.artwork, artURI);
            }
            catch (Exception e)
            {
               Resources r = service.getResources();
               Uri artURI = Uri.parse("android.resource://" + r.getResourcePackageName(DrawableIds.default_artwork) + '/' + r.getResourceTypeName(DrawableIds.default_artwork) + '/' + r.getResourceEntryName(DrawableIds.default_artwork));
               views.setImageViewUri(IdRes.artwork, artURI);
            }
         }
      }
   }

   private boolean bindStatusMessage(RemoteViews views)
   {
      // Returns true when there is nothing to report. Unavailable storage takes priority over a
      // missing track; either message sets lastError, shows the default artwork, blanks title and
      // album, and puts the message in the artist field. Only the success path writes the flag to
      // preferences, as false.
      boolean bOK = false;
      CharSequence msg = null;
      if (!ExternalStorage.isStorageAvailable(false))
         msg = service.getText(StringIds.storage_unavailable);
      else if (!trackState.hasCurrentTrack())
         msg = service.getText(StringIds.no_track);
      if (msg != null)
      {
         lastError = true;
         views.setImageViewResource(IdRes.artwork, DrawableIds.default_artwork);
         views.setTextViewText(IdRes.title, "");
         views.setTextViewText(IdRes.album, "");
         views.setTextViewText(IdRes.artist, msg);
      }
      else
      {
         bOK = true;
         lastError = false;
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
         SharedPreferences.Editor edit = prefs.edit();
         edit.putBoolean("lasterroredkey", lastError);
         edit.commit();
      }
      return bOK;
   }
}
