/*
 * Handles the uninstall dialog's button by cancelling the dialog, then having the owning fragment
 * start the system delete activity for one fixed package.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UninstallClickListener2 implements DialogInterface.OnClickListener
{
  final UninstallDialogFragment dialog;

  UninstallClickListener2(UninstallDialogFragment fragment)
  {
    this.dialog = fragment;
  }

  @Override
public void onClick(DialogInterface dialogInterface, int paramInt)
  {
    dialogInterface.cancel();
    try
    {
      Intent intent = new Intent("android.intent.action.DELETE");
      // Wraps the package name in a package: URI, the data form the delete action takes.
      intent.setData(Uri.fromParts("package", "com.valrezo.iSyncr4MacLite", null));
      this.dialog.startActivity(intent);
    }
    catch (Exception e) { }
  }
}
