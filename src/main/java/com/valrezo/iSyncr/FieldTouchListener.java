/*
 * Hides the soft keyboard whenever the field spinner is touched. It uses the rule's context, so
 * the rule's createView must have run first.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FieldTouchListener implements View.OnTouchListener {
	final FilterRule rule;
    FieldTouchListener(FilterRule rule) {
    	this.rule = rule;
    }
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        InputMethodManager imm = (InputMethodManager)rule.context.getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
        // Returning false leaves the touch unconsumed, so the spinner still handles it and opens
        // its list.
        return false;
    }
};
