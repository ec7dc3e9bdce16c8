/*
 * Button listener for UpgradeInfoDialog. Its only action is to dismiss the owning dialog fragment.
 */
package com.valrezo.iSyncr;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
    final UpgradeInfoDialog owner;

    DismissClickListener(UpgradeInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses through the fragment, so the fragment manager removes the fragment as well as
        // its dialog.
        owner.dismiss();
    }

}
