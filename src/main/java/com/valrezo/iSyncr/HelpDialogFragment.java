/*
 * Builds a non-cancelable help dialog whose HTML-formatted message is rendered through
 * Html.fromHtml and whose three buttons each hand off to a listener. Close dismisses, enter host
 * opens NameInputDialogFragment via OpenSyncDialogListener, and open help starts ActivityHelp and
 * finishes the activity. Null is returned without an activity.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;

public class HelpDialogFragment
    extends DialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog dialog = null;
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(Html.fromHtml(getString(StringIds.helpMessage))).setTitle(getString(StringIds.helpTitle)).setPositiveButton(getString(StringIds.helpClose), new DismissHelpDialogListener(this))
                    .setNeutralButton(getString(StringIds.helpEnterHost), new OpenSyncDialogListener(this, activity))
                    .setNegativeButton(getString(StringIds.helpOpenHelp), new StartHelpActivityListener(this));
            
            dialog = builder.create();
        }
        return dialog;
    }
}
