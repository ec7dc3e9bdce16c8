/*
 * Dialog fragment hosted by ActivityMain that shows upgrade information with one neutral button.
 * DismissClickListener closes it through the fragment. Cancelability is left at its default, so
 * Back can also close it.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class UpgradeInfoDialog extends DialogFragment {

	public UpgradeInfoDialog() {
		super();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ActivityMain activity = (ActivityMain) getActivity();
		
		// The title is passed as a resource id, while the message is resolved to a string first
		// with getString.
		DismissClickListener listener = new DismissClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage(getString(StringIds.upgradeInfoMessage))
			.setTitle(StringIds.upgradeInfoTitle)
			.setNeutralButton(StringIds.upgradeInfoButton, listener);
					
		return builder.create();

	}

}
