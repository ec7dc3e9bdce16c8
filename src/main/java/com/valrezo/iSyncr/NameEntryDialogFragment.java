/*
 * Builds a non-cancelable account-name dialog from the account layout: it gathers candidate names,
 * prefills the text field with the first one, sets the prompt, and wires OK to
 * NameEntryConfirmListener and cancel to CancelNameEntryListener. The inflated view is shared with
 * the OK listener, which reads the field on confirm. Null is returned when no activity is
 * attached.
 */
package com.valrezo.iSyncr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrezo.tools.AccountUtils;

public class NameEntryDialogFragment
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
            // Google account names are preferred, and only when none are found does it fall back
            // to AccountUtils.getValidAccountNames. For example, no Google accounts and two valid
            // ones gives the first valid one as the prefill.
            String[] accountNames = AccountUtils.getGoogleAccountNames(getActivity());
            if(accountNames.length == 0)
            {
                accountNames = AccountUtils.getValidAccountNames(getActivity());
            }
            
            View v = LayoutInflater.from(getActivity()).inflate(LayoutIds.accountDialog, null);
    
            // prefill the input box with the first account name
            EditText keyEdit = (EditText) v.findViewById(ViewIds.textInput);
            if (keyEdit != null)
            {
                // With no names at all the field stays empty and the user must type one.
                if (accountNames.length > 0)
                {
                    keyEdit.setText(accountNames[0]);
                }
            }
    
            TextView textView = (TextView) v.findViewById(ViewIds.promptText);
            textView.setText(StringIds.accountPrompt);
    
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
            builder.setView(v).setTitle(StringIds.accountTitle).setPositiveButton(android.R.string.ok, new NameEntryConfirmListener(this, v, activity))
                    .setNegativeButton(android.R.string.cancel, new CancelNameEntryListener(this));
            dialog = builder.create();
        }

        return dialog;
    }
}
