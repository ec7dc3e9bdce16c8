/*
 * Handles the button of UninstallPromptDialog. It dismisses the dialog, then starts the system
 * uninstall screen for a fixed package through ACTION_DELETE with a package: URI.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UninstallClickListener implements DialogInterface.OnClickListener
{
	final UninstallPromptDialog fragment;
	UninstallClickListener(UninstallPromptDialog wrappedClass)
    {
    	fragment = wrappedClass;
    }
	
    @Override
	public void onClick(DialogInterface dialog, int which)
    {
    	fragment.dismiss();	
		// Any failure to start the uninstall activity is ignored, so the click then only closes
		// the dialog.
		try
		{
			Intent intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(Uri.fromParts("package", "com.valrezo.iSyncr4Mac", null));
			fragment.startActivity(intent);
		}
		catch(Exception ex)
		{
			
		}
    }
}
