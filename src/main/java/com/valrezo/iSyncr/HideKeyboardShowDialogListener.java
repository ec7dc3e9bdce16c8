/*
 * On click, hides the soft keyboard for the tapped view's window and then asks
 * ActivityBuildLiveList to show its managed dialog with id 12.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardShowDialogListener implements View.OnClickListener
{
    final ActivityBuildLiveList activity;

    HideKeyboardShowDialogListener(ActivityBuildLiveList activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        activity.showDialog(12);
    }
}
