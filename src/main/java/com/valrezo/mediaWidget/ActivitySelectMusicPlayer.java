/*
 * Lets the user pick the music player the widget drives, then finishes with a result for the
 * widget host. onCreate marks the result as cancelled, reads the widget id and loads the available
 * players into a MediaItemAdapter. It then takes one of three paths: with no players it shows a
 * dialog chosen by SDK level, with exactly one it picks it at once through onClick, and with
 * several it shows a list dialog whose taps also reach onClick. onClick stores the choice through
 * AppUtils and finishes.
 */
package com.valrezo.mediaWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.ISyncrApp;
import com.valrezo.iSyncr.LayoutIds;
import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.ViewIds;
import com.valrezo.mediaWidget.model.PlayerInfo;
import com.valrezo.tools.ExternalStorage;

import java.util.List;

public class ActivitySelectMusicPlayer extends Activity implements DialogInterface.OnClickListener {

	/**
	 * Starts at 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so an intent without extras
	 * or without the id extra never produces an OK result.
	 */
	int appWidgetId = 0;

    /**
     * Built in onCreate and shared by the list dialog and onClick, which looks up the chosen
     * PlayerInfo by its position.
     */
    private MediaItemAdapter adapter = null;

	@Override
	public void onCreate(Bundle bundle) {
		try
		{
			super.onCreate(bundle);

			// Set first so that backing out, or any exception below, leaves the host with a
			// cancelled result.
			setResult(RESULT_CANCELED);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}

            List<PlayerInfo> models = AppUtils.getAvailableReceivers(this);

            adapter = new MediaItemAdapter(this, LayoutIds.playerListItem, ViewIds.playerLabel, models);

            final int count = adapter.getCount();
	        if (count == 0) {
	            // Dialog 10001 is built by buildErrorDialog and 10000 by buildSdkDialog;
	            // onCreateDialog maps the ids.
	            if (ExternalStorage.sdkVersion >= 7f)
	            {
	            	showDialog(10001);
	            }
	            else
	            {
	                showDialog(10000);
	            }
	            
	        } else {
                if (count == 1)
                {
                    // With a single player there is nothing to choose, so position 0 is taken
                    // directly; onClick never touches its dialog argument, so null is accepted.
                    onClick(null, 0); // go with it
                }
                else
                {
                    showDialog(0);
                }
	        }
		}
		catch (Exception e)
		{
            // eat it
		}
	}

	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
    public void onResume() {
        super.onResume();
        // Registers this activity with ISyncrApp each time it returns to the foreground.
        ISyncrApp.trackObject((Object) this);
    }

	@Override
	public void onStop() {
	    super.onStop();
	}

	@Override
	public Dialog onCreateDialog(int id) {
        final Dialog dialog;
		switch(id) {
		case 0:
            // Non-cancelable list over the shared adapter; a tap calls this activity's onClick
            // with the item position as which.
            dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
					.setTitle(StringIds.selectPlayerTitle)
					.setAdapter(adapter, this).create();
            break;
		case 10000:
            dialog = buildSdkDialog();
            break;
        case 10001:
            dialog = buildErrorDialog();
            break;
		default:
            // Any other id falls back to the platform default.
            dialog = super.onCreateDialog(id);
		}

        return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // which is a list position; each item is a PlayerInfo from AppUtils.getAvailableReceivers.
        AppUtils.setWifiSleepPolicyShadow(this, (PlayerInfo) adapter.getItem(which));
		// Only a real widget id earns RESULT_OK; otherwise the RESULT_CANCELED set in onCreate
		// stays.
		if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		finish();
	}

	private Dialog buildErrorDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringIds.playerMissingMessage)
        .setTitle(StringIds.playerMissingTitle)
        .setPositiveButton("OK", new AnotherPlayerClickListener(this))
        .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        return builder.create();
    }


	/**
	 * Build.VERSION.SDK is parsed as a float; at 4.0 or higher the dialog gets OK and Cancel
	 * buttons, below that only a neutral Cancel.
	 */
	protected Dialog buildSdkDialog() {
	    float fSdk = Float.valueOf(android.os.Build.VERSION.SDK);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    if (fSdk >= 4.0f)
	    {
            builder.setMessage(StringIds.noPlayerMessage)
                .setTitle(StringIds.noPlayerTitle)
                .setPositiveButton("OK", new AnotherPlayerClickListener2(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener2(this));
	    }
	    else
	    {
            builder.setMessage(StringIds.noPlayerMessage)
            .setTitle(StringIds.noPlayerTitle)
            .setNeutralButton(android.R.string.cancel, new CancelClickListener3(this));
	    }

        return builder.create();
    }
}
