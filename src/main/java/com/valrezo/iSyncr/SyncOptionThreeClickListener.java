/*
 * Click handler for the single option checkbox that showMainState shows when prefs are not both
 * valid and ready.
 */
package com.valrezo.iSyncr;

import android.view.View;

import com.valrezo.tools.ScanResult;

class SyncOptionThreeClickListener implements View.OnClickListener
{
    final ScanResult optionsInfo;
    final SyncFragment fragment;
    SyncOptionThreeClickListener(SyncFragment fragment, ScanResult optionsInfo)
    {
        this.fragment = fragment;
        this.optionsInfo = optionsInfo;
    }

    @Override
    public void onClick(View v)
    {
        // The ScanResult captured by showMainState picks the target: valid writes option two and
        // otherwise option one, matching how optionBox is loaded.
        if (optionsInfo.valid)
            AppUtils.setOptionTwoEnabled(SyncFragment.service, fragment.optionBox.isChecked());
        else
            AppUtils.setOptionOneEnabled(SyncFragment.service, fragment.optionBox.isChecked());
    }
}
