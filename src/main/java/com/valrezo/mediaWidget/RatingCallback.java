/*
 * Binder implementation that RatingsHandlerRetrieverService returns from onBindIntent, letting a
 * bound client read and write ratings by track, artist and album. Both methods return at once when
 * any tag is null. Otherwise they hold a reference-counted partial wake lock for the duration of
 * the work and release it in a finally block. getValue looks the rating up in TrackDatabase
 * through the service; setValue pushes the rating to the widget and then to RatingsSync.
 */
package com.valrezo.mediaWidget;

import android.content.Context;
import android.os.PowerManager;

class RatingCallback extends ISyncrServiceStub {
    final RatingsHandlerRetrieverService service;
    RatingCallback(RatingsHandlerRetrieverService a) {
        service = a;
    }

    @Override
    public int getValue(String track, String artist, String album) {
        // Stays 0 when a tag is null or the lookup throws; otherwise it holds getRatingByTags'
        // long result narrowed to int.
        int rating = 0;
        if (track == null || artist == null || album == null)
        {
            return rating;
        }

        PowerManager.WakeLock wl = null;
        // The wake lock is optional: when no PowerManager is available the lookup still runs, just
        // without the lock.
        PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
        if (pm != null)
        {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iSyncr");
        }

        if (wl != null)
        {
            wl.setReferenceCounted(true);
            wl.acquire();
        }

        try
        {
            rating = (int) service.getRatingByTags(track, artist, album, service);
        }
        catch (Exception e)
        {
            // whatever went wrong, we must not return
            // without dropping the wake lock.
        }
        finally
        {
            if (wl != null)
            {
                wl.release();
            }

        }

        return rating;
    }

    @Override
    public void setValue(String track, String artist, String album,
            int rating) {

        if (track == null || artist == null || album == null)
        {
            return;
        }

        PowerManager pm = (PowerManager)service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = null;
        if (pm != null)
        {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iSyncr");
        }

        if (wl != null)
        {
            wl.setReferenceCounted(true);
            wl.acquire();
        }

        try
        {
            // Each send has its own try, so a failure updating the widget does not stop the
            // RatingsSync call below.
            RatingWidgetProvider.sendRating(service, null, rating);
        }
        catch (Exception e)
        {
        }

        try
        {
            // The client supplies only tags, so null is passed for the path and 0 for the
            // persistent id.
            RatingsSync.sendRating(service, rating, track, artist, album, null, 0);
        }
        catch (Exception e)
        {
            // whatever went wrong, we must not return
            // without dropping the wake lock.
        }
        finally
        {
            if (wl != null)
            {
                wl.release();
            }
        }
    }
}
