/*
 * Non-cancelable dialog fragment with fixed English text that tells the user to ignore a
 * particular drive. "More Info" dismisses it and opens a web page. "Got It" calls
 * AppUtils.markVerizon and then dismisses it.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class VerizonInfoDialog extends DialogFragment {

	public VerizonInfoDialog() {
		super();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back presses and outside taps cannot close it, so one of the two buttons has to be
		// pressed. Of the two, only "Got It" calls the mark.
		this.setCancelable(false);
		
		ActivityMain activity = (ActivityMain) getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage("This seems to be a Verizon phone.  As such, we'd like to tell you to ignore the 'Verizon' drive, if your phone shows one.")
			.setTitle("Ignore Verizon")
			.setPositiveButton("More Info", new VerizonMoreInfoListener(VerizonInfoDialog.this))
			.setNegativeButton("Got It", new VerizonGotItListener(VerizonInfoDialog.this, activity));
		
		return builder.create();
	}


}
