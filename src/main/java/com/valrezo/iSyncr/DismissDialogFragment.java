/*
 * Builds a non-cancelable alert with a title, a message and one neutral button wired to
 * DismissClickListener3, so that button is the only way to close it.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DismissDialogFragment extends DialogFragment
{
  @Override
public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    setCancelable(false);
    return new AlertDialog.Builder(getActivity())
        .setMessage(StringIds.dismissDialogMessage)
        .setTitle(StringIds.dismissDialogTitle)
        .setNeutralButton(StringIds.dismissDialogButton, new DismissClickListener3(this))
        .create();
  }
}
