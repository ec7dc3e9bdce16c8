/*
 * Stores the operation key at the selected spinner position into the rule. The position indexes
 * operationOptions, which matches because setupOperationSpinner builds the adapter from the
 * parallel label array.
 */
package com.valrezo.iSyncr;

import android.view.View;
import android.widget.AdapterView;

class OperationSelectListener implements AdapterView.OnItemSelectedListener {
	final FilterRule rule;
    OperationSelectListener(FilterRule rule) {
    	this.rule = rule;
    }
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        rule.operation = rule.operationOptions[(int)arg2];
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
}
