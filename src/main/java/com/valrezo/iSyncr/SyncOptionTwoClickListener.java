/*
 * Click handler that saves optionTwoBox's checked state as option two through AppUtils, passing
 * the shared static service.
 */
package com.valrezo.iSyncr;

import android.view.View;

class SyncOptionTwoClickListener implements View.OnClickListener
{
    final SyncFragment fragment;
    SyncOptionTwoClickListener(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        AppUtils.setOptionTwoEnabled(SyncFragment.service, fragment.optionTwoBox.isChecked());
    }
}
