/*
 * Builds a non-cancelable alert whose single neutral button, handled by UninstallClickListener2,
 * starts the system uninstall screen for a fixed package.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class UninstallDialogFragment extends DialogFragment
{
  @Override
public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    setCancelable(false);
    ActivityMain activity = (ActivityMain)getActivity();
    return new AlertDialog.Builder(activity)
        .setMessage(StringIds.uninstallDialogMessage)
        .setTitle(StringIds.uninstallDialogTitle)
        .setNeutralButton(17039370, new UninstallClickListener2(this))
        .create();
  }
}
