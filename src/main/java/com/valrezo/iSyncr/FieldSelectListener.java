/*
 * Forwards each item selection in the field spinner to the rule's onFieldSelected, which switches
 * the rule's field and value editor; clearing the selection does nothing.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;

class FieldSelectListener implements AdapterView.OnItemSelectedListener {
	final FilterRule rule;
    FieldSelectListener(FilterRule rule) {
    	this.rule = rule;
    }
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        rule.onFieldSelected(arg0, arg1, arg2, arg3);
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
}
