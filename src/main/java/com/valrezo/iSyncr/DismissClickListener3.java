/*
 * Handles the dismiss dialog's only button: dismisses the fragment first, then calls
 * closeAfterDismiss on the host activity only if one exists and isn't finishing.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DismissClickListener3 implements DialogInterface.OnClickListener
{
  final DismissDialogFragment dialog;

  DismissClickListener3(DismissDialogFragment fragment)
  {
    this.dialog = fragment;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    this.dialog.dismiss();
    ActivityMain activity = (ActivityMain)this.dialog.getActivity();
    if ((activity != null) && (!activity.isFinishing()))
      activity.closeAfterDismiss();
  }
}
