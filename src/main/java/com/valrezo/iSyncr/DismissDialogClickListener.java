/*
 * Click handler that first resets the setup dialog to its first page and then asks the dialog's
 * owner to dismiss the dialog with id 12.
 */
package com.valrezo.iSyncr;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

	final SyncSetupDialog owner;
	DismissDialogClickListener(SyncSetupDialog owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.showPageOne();
		owner.owner.dismissDialog(12);
	}

}
