/*
 * Asks where play counts should be kept, offering two options. On each resume the value stored by
 * AppUtils checks one of them; picking an option enables OK, and OK stores the choice and returns
 * to the main activity.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;

public class ActivitySelectPlayCount extends SherlockActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup optionGroup;
	private Button okButton;
		
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.selectPlayCount);
		
		optionGroup = (RadioGroup) findViewById(ViewIds.playCountOptionGroup);
		okButton = (Button) findViewById(ViewIds.okButton);
		
		optionGroup.setOnCheckedChangeListener(this);
		okButton.setOnClickListener(this);
		
		// FEATURE_NO_TITLE leaves the screen without an action bar, so there is no icon to set.
		if (getSupportActionBar() != null)
			getSupportActionBar().setIcon(DrawableIds.appIcon);

	}

	protected void onResume() {
		super.onResume();
		restoreSelection();
		ISyncrApp.trackObject(this);
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}

	private void restoreSelection() {
		// Stored values 1 and 2 check an option, which enables OK through onCheckedChanged; any
		// other value leaves OK disabled until the user picks one.
		switch( AppUtils.getPlayCountLocation(this) ) {
			case 1:
				optionGroup.check(ViewIds.firstOption);
				break;
			case 2:
				optionGroup.check(ViewIds.secondOption);
				break;
			default:
				okButton.setEnabled(false);
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			if (getSelectedOption() != -1) {
				okButton.setEnabled(true);
			}
		}
		catch( Exception e )
		{
		}
	}

	public void onClick(View v) {
		try {
			// OK is enabled only after a check, so the stored value is 1 or 2 in normal use. Any
			// exception here is swallowed and the screen stays open.
			AppUtils.setPlayCountLocation(this, getSelectedOption());
			finish();
	    	ActivityMain.restart(this);
		}
		catch( Exception e )
		{
		}
	}
	
	private int getSelectedOption() {
		// The first option gives 1, the second gives 2, and nothing checked gives -1.
		return (optionGroup.getCheckedRadioButtonId()==ViewIds.firstOption)? 1 :
			 (optionGroup.getCheckedRadioButtonId()==ViewIds.secondOption)? 2 : -1;
	}
}
