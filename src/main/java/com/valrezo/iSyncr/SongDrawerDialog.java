/*
 * Dialog fragment wrapping the platform-picker dialog from PlatformDialogFactory; showSongDrawer
 * adds a new instance to the given manager under a fixed tag.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SongDrawerDialog extends DialogFragment
{

    public static void showSongDrawer(FragmentManager supportFragmentManager)
    {
        DialogFragment newFragment = new SongDrawerDialog();
        newFragment.show(supportFragmentManager, "song_dialog_drawer");
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        // The dialog is built against the fragment's current activity.
        return PlatformDialogFactory.createPlatformDialog(getActivity());
	}


}
