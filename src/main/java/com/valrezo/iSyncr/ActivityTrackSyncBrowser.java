/*
 * Hosts a TrackSyncFragment in the container view and treats both the action-bar home button and
 * the back key as closing the screen. showFragmentOnUi lets other threads show a dialog fragment
 * by going through the UI thread.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ActivityTrackSyncBrowser extends SherlockFragmentActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.trackSyncBrowser);
		
		android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is added only when the container is empty; this avoids a duplicate.
        if (fm.findFragmentById(ViewIds.fragmentContainer) == null) {
            TrackSyncFragment fragment = new TrackSyncFragment();
            fm.beginTransaction().add(ViewIds.fragmentContainer, fragment).commit();
        }
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(DrawableIds.appIcon);
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case android.R.id.home:
            	finish();
        	    return true;
        	default:
        		// Items other than home are reported as not handled.
        		return false;
        }
    }

    /**
     * On key down
     * @param keyCode The ID of the key pressed
     * @param event The event object
     * @return True to bypass default operation
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
        	// Back finishes the screen directly and is consumed, so the default back handling
        	// never runs.
        	finish();
        	return true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
    }

	public void showFragmentOnUi(android.support.v4.app.DialogFragment frag2) {
		runOnUiThread(new ShowFragmentDialogRunnable(this, frag2));
    }
}
