/*
 * Checks the player choice in the widget configure activity. With no player installed it shows a
 * dialog titled No player and returns canceled. Once the stub player and a second media button
 * receiver are registered, it lists both, stores the tapped one's package in the default
 * preferences and returns OK.
 */
package com.valrezo.mediaWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valrezo.iSyncr.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stub.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerPickerTest {

    /**
     * Builds the configure activity for widget id 7. setup() takes it through create, start and
     * resume, so any dialog is already showing on return.
     */
    static Activity configure() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        return Robolectric.buildActivity(ActivitySelectMusicPlayer.class, configure).setup().get();
    }

    /** With no player the picker says so; with several it lists them and stores the one tapped. */
    @Test
    public void noneOrSeveralPlayers() {
        Application app = RuntimeEnvironment.getApplication();
        Activity none = configure();
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No player", shadowOf(missing).getTitle().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        // Installing after the first activity ensures the first pass sees no player at all.
        MusicPlayer.install();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName zimme = new ComponentName("nc.zimme", "nc.zimme.MediaButtonReceiver");
        pm.addReceiverIfNotPresent(zimme).nonLocalizedLabel = "Zimme";
        // The second receiver gets a label and an ACTION_MEDIA_BUTTON filter. The row count below
        // shows the picker includes it.
        pm.addIntentFilterForReceiver(zimme, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));

        Activity several = configure();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Select player", shadowOf(list).getTitle().toString());
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 0 shows Music, so index 1 is the added receiver, and tapping it stores that
        // receiver's package.
        assertEquals("Music", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(IdRes.title)).getText().toString());
        shadowOf(list).clickOnItem(1);
        assertEquals("nc.zimme", PreferenceManager.getDefaultSharedPreferences(app).getString("wifisleeppolicyshadow", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(several).getResultCode());
    }
}
