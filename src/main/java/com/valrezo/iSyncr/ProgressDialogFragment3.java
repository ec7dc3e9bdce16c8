/*
 * Shows an indeterminate progress dialog with the main progress message; cancelling it resets the
 * sync in the host ActivityMain.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment3 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(StringIds.mainProgressMessage));
        pd.setIndeterminate(true);
        return pd;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Assumes the host is an ActivityMain; the null check covers only a detached fragment.
        ActivityMain am = (ActivityMain) getActivity();
        if (am != null) {
            am.resetSync();
        }
    }

}
