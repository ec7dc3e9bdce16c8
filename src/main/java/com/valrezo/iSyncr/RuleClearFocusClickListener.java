/*
 * Tapping a rule's summary hides the soft keyboard and then opens that rule's editor through
 * showEditor, which collapses every other rule into its summary.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class RuleClearFocusClickListener implements View.OnClickListener {
    final FilterRule rule;
    RuleClearFocusClickListener(FilterRule rule) {
    	this.rule = rule;
    }
    @Override
    public void onClick(View arg0) {
        InputMethodManager imm = (InputMethodManager)rule.context.getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
        rule.showEditor();
    }
};
