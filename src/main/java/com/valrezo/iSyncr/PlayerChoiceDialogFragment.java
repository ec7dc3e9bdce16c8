/*
 * Builds a two-button alert. OK goes through OpenPlayerClickListener and Cancel through
 * CancelClickListener, and both receive this fragment and the activity.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class PlayerChoiceDialogFragment extends android.support.v4.app.DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ActivityMain a = (ActivityMain)getActivity();	
		AlertDialog alertDialog = null;
		// With no attached activity there is nothing to build on, so null is returned.
		if(a != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(a);
			builder.setMessage(StringIds.player_message)
			.setTitle(StringIds.player_title)
			.setPositiveButton("OK", new OpenPlayerClickListener(this, a))
			.setNegativeButton(android.R.string.cancel, new CancelClickListener(this, a));
        	
            alertDialog = builder.create();	
		}

		return alertDialog;
	}
}
