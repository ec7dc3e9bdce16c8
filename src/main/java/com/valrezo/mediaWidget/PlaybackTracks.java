/*
 * Holds the widget's track state in static fields shared by every instance: savedTrack is the
 * track last persisted to the private file "track", currentTrack is the one being shown, and
 * artworkTrack is the one whose artwork was last stored, persisted in "artworktrack". A cycle
 * calls loadSavedTrack, which resets currentTrack to savedTrack; updateFromIntent or setRating
 * then change the track, and saveTrack moves a changed currentTrack into savedTrack and clears it.
 * Most reads fall back from currentTrack to savedTrack through getActiveTrack, while the title,
 * artist, album and rating getters read currentTrack only.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.valrezo.iSyncr.DrawableIds;
import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.shared.Track;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class PlaybackTracks
{
   private static Track savedTrack = null;
   private static Track currentTrack = null;
   private static Track artworkTrack = null;
   /**
    * Set by updateFromIntent when the new current track differs from the saved one; it makes
    * isRatingPending true.
    */
   private static boolean trackChanged = false;

   public boolean isRatingPending()
   {
      Track activeTrack = getActiveTrack();
      // True when the active track's rating is negative, or when a saved track exists and the last
      // intent changed the track.
      return ((activeTrack != null) && (activeTrack.getRating() < 0L)) || (((savedTrack != null) && (trackChanged)));
   }

   public boolean isUnsupportedTrack()
   {
      return (currentTrack == null) || (currentTrack.getTrackType() == 3) || (currentTrack.getTrackType() == 5);
   }

   public String getArtist()
   {
      return currentTrack != null ? currentTrack.getArtist() : "";
   }

   public int getTrackState()
   {
      // Falls back to the saved track, then to 6 when no track is known.
      if (currentTrack != null)
         return currentTrack.getTrackState();
      if (savedTrack != null)
         return savedTrack.getTrackState();
      return 6;
   }

   public String getTrackTitle()
   {
      return currentTrack != null ? currentTrack.getTrackTitle() : "";
   }

   public String getAlbum()
   {
      return currentTrack != null ? currentTrack.getAlbum() : "";
   }

   public void updateArtwork(Context context) throws IOException
   {
      try
      {
         // Stores artwork only when the active track differs from artworkTrack in song, artist or
         // album, recording a copy as the new artworkTrack before saving. On any failure the
         // default artwork bitmap is written under "artwork" and the artwork track file is
         // rewritten.
         if ((context != null) && ((currentTrack != null) || (savedTrack != null)))
         {
            Track track = null;
            if (currentTrack != null)
               track = currentTrack;
            else if (savedTrack != null)
               track = savedTrack;
            if ((track != null) && ((artworkTrack == null) || (artworkTrack.equalsSongArtistAlbum(track) == false)))
            {
               artworkTrack = new Track(track);
               com.valrezo.mediaWidget.ArtworkUtil.saveTrackArtwork(context, track);
            }
         }
      }
      catch (Exception e)
      {
         com.valrezo.mediaWidget.ArtworkUtil.saveBitmapToFile(context, "artwork", BitmapFactory.decodeResource(context.getResources(), DrawableIds.default_artwork));
         saveArtworkTrack(context);
      }
   }

   public void loadArtworkTrack(Context context)
   {
      try
      {
         FileInputStream fis = context.openFileInput("artworktrack");
         if (fis != null)
         {
            try
            {
               ObjectInputStream ois = new ObjectInputStream(fis);
               if (ois != null)
               {
                  artworkTrack = ((Track)ois.readObject());
                  ois.close();
               }
            }
            finally
            {
               fis.close();
            }
         }
      }
      catch (Exception e)
      {
         // Any failure, a missing file included, clears artworkTrack and deletes the file so it is
         // not read again.
         artworkTrack = null;
         context.deleteFile("artworktrack");
      }
   }

   public void saveArtworkTrack(Context context)
   {
      try
      {
         // The file is deleted and rewritten; with no artwork track nothing is written and any old
         // file stays.
         if (artworkTrack != null)
         {
            context.deleteFile("artworktrack");
            FileOutputStream fos = context.openFileOutput("artworktrack", 0);
            if (fos != null)
            {
               ObjectOutputStream oos = new ObjectOutputStream(fos);
               if (oos != null)
               {
                  oos.writeObject(artworkTrack);
                  oos.close();
               }
               fos.close();
            }
         }
      }
      catch (Exception e)
      {
         context.deleteFile("artworktrack");
      }
   }

   public boolean hasCurrentTrack()
   {
      return currentTrack != null;
   }

   public long getRatingOr(long defaultRating) {
      return currentTrack != null ? currentTrack.getRating() : defaultRating;
   }

   public void setRating(Context context, long newRating)
   {
      if (context != null)
      {
         Track activeTrack = getActiveTrack();
         if (activeTrack != null)
            activeTrack.setRating(newRating);
      }
   }

   // Returns true when the intent should be ignored by the caller.
   public boolean updateFromIntent(Context context, Intent intent)
   {
      boolean bIgnored = true;
      if ((context != null) && (intent != null))
      {
         try
         {
            Track t=null;
            Bundle intentBundle = intent.getExtras();
            t = new Track(intentBundle);
            // The intent is ignored when it names the saved track by song, artist and album but
            // either its track type differs or its title is "Unknown".
            if ((t == null) || ((t.equalsSongArtistAlbum(savedTrack)) && ((t.getTrackType() != savedTrack.getTrackType()) || (t.getTrackTitle().equals("Unknown")))))
               return bIgnored;
            // An "Unknown" title keeps the previous current track, copied through a bundle,
            // instead of the new one.
            if (t.getTrackTitle().equals("Unknown"))
            {
               Bundle b = Track.buildTrackBundle(currentTrack);
               currentTrack = new Track(b);
            }
            else
               currentTrack = t;
            // Carries the saved rating over when the Android song ID and title both match.
            if ((savedTrack != null) && (currentTrack.getAndroidSongID().equals(savedTrack.getAndroidSongID())) && (savedTrack.getTrackTitle().equals(currentTrack.getTrackTitle())))
               currentTrack.setRating(savedTrack.getRating());
         }
         catch (Exception e)
         {
            // A bad bundle leaves no current track, yet the intent still counts as handled and
            // false is returned.
            currentTrack = null;
         }
         trackChanged = (currentTrack != null) && (!currentTrack.equals(savedTrack));
         bIgnored = false;
      }
      return bIgnored;
   }

   public void loadSavedTrack(Context context)
   {
      if (context != null)
      {
         try
         {
            // The file is read only while savedTrack is null, so later calls reuse the cached
            // track; each call then resets currentTrack to savedTrack. Any failure, a missing file
            // included, clears both.
            if (savedTrack == null)
            {
               FileInputStream fis = context.openFileInput("track");
               if (fis != null)
               {
                  try
                  {
                     ObjectInputStream ois = new ObjectInputStream(fis);
                     if (ois != null)
                     {
                        savedTrack = ((Track)ois.readObject());
                        ois.close();
                     }
                  }
                  finally
                  {
                     fis.close();
                  }
               }
            }
            currentTrack = savedTrack;
         }
         catch (Exception e)
         {
            savedTrack = null;
            currentTrack = null;
         }
      }
   }

   public void saveTrack(Context context)
   {
      if ((context != null) && (currentTrack != null))
      {
         try
         {
            // Persists only when the current track differs from the saved one: it becomes
            // savedTrack and currentTrack is cleared before writing, so loadSavedTrack restores it
            // on the next cycle. A failed write clears both tracks.
            if ((savedTrack == null) || (!currentTrack.equals(savedTrack)))
            {
               context.deleteFile("track");
               savedTrack = currentTrack;
               currentTrack = null;
               FileOutputStream fos = context.openFileOutput("track", 0);
               if (fos != null)
               {
                  try
                  {
                     ObjectOutputStream oos = new ObjectOutputStream(fos);
                     if (oos != null)
                     {
                        oos.writeObject(savedTrack);
                        oos.close();
                     }
                  }
                  finally
                  {
                     fos.close();
                  }
               }
            }
         }
         catch (Exception e)
         {
            savedTrack = null;
            currentTrack = null;
         }
      }
   }

   public Track getTrackSnapshot()
   {
      Track t=null;
      // Returns a copy built from the active track's bundle, or null; a NullPointerException
      // returns null without logging, while other failures are logged.
      try
      {
         Bundle b = buildCurrentBundle();
         t = new Track(b);
      }
      catch (NullPointerException npe)
      {
         t = null;
      }
      catch (Exception e)
      {
         ErrorLogger.logException(e);
         t = null;
      }
      return t;
   }

   public Bundle buildCurrentBundle()
   {
      Track activeTrack = getActiveTrack();
      return activeTrack == null ? null : Track.buildTrackBundle(activeTrack);
   }

   private Track getActiveTrack()
   {
      // Prefers the current track over the saved one; null when neither exists.
      Track activeTrack = null;
      if (currentTrack != null)
         activeTrack = currentTrack;
      else if (savedTrack != null)
         activeTrack = savedTrack;
      return activeTrack;
   }
}
