/*
 * Click handler that saves optionOneBox's checked state as option one through AppUtils, passing
 * the shared static service.
 */
package com.valrezo.iSyncr;

import android.view.View;

class SyncOptionOneClickListener implements View.OnClickListener
{
    final SyncFragment fragment;
    SyncOptionOneClickListener(SyncFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        AppUtils.setOptionOneEnabled(SyncFragment.service, fragment.optionOneBox.isChecked());
    }
}
