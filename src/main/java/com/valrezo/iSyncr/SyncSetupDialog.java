/*
 * Settings dialog for a live list owned by ActivityBuildLiveList. The settings layout is stored on
 * the owner as footerLayout and filled from owner.myPlaylist only when first inflated, so later
 * dialogs reuse it with whatever was entered. Its three pages sit in that layout and are shown one
 * at a time by the showPage methods; the action and dismiss buttons get listeners that hold this
 * dialog.
 */
package com.valrezo.iSyncr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class SyncSetupDialog extends Dialog
{
	/**
	 * Supplies footerLayout and myPlaylist, which this dialog reads and writes directly.
	 */
	final ActivityBuildLiveList owner;
	
	public SyncSetupDialog(ActivityBuildLiveList owner, Context ctx)
	{
		super(ctx);
		this.owner = owner;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only the first dialog for an owner inflates and fills the layout.
		if(owner.footerLayout == null)
		{
			LayoutInflater li = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			owner.footerLayout = (LinearLayout) li.inflate(Layouts.liveListSettings, null);
			
			((EditText)owner.footerLayout.findViewById(ViewIds.limitText)).setText(""+owner.myPlaylist.limit);
			
			// Entries come from the playlist's limit-by values and the selection from
			// limitByIndex, so that index must fall within those entries.
			Spinner limitSpinner = (Spinner)owner.footerLayout.findViewById(ViewIds.limitSpinner);
			ArrayAdapter<String> limitAdapter = new ArrayAdapter<String>(owner, android.R.layout.simple_spinner_item, owner.myPlaylist.getLimitByValues(owner));
			limitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			limitSpinner.setAdapter(limitAdapter);
			limitSpinner.setSelection(owner.myPlaylist.limitByIndex());
			
			Spinner rulesSpinner = (Spinner)owner.footerLayout.findViewById(ViewIds.ruleSpinner);
			// Lists the filter field labels and is preselected with sortByIndex.
			ArrayAdapter<String> rulesAdapter = new ArrayAdapter<String>(owner, android.R.layout.simple_spinner_item, FilterRule.getFieldLabels(owner));
			rulesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			rulesSpinner.setAdapter(rulesAdapter);
			rulesSpinner.setSelection(owner.myPlaylist.sortByIndex());
			
			((CheckBox)owner.footerLayout.findViewById(ViewIds.enabledCheck)).setChecked(owner.myPlaylist.ascending);
			
			((EditText)owner.footerLayout.findViewById(ViewIds.titleText)).setText(owner.myPlaylist.name);
			
			actionButton = (Button)owner.footerLayout.findViewById(ViewIds.actionButton); 
			actionButton.setOnClickListener(new SaveSettingsClickListener(this));
			
			((Button)owner.footerLayout.findViewById(ViewIds.dismissButton)).setOnClickListener(new DismissDialogClickListener(this));
		}
		
		// Called before setContentView; it finds the pages in owner.footerLayout, so it does not
		// need the dialog's content set. Each create starts on page one.
		showPageOne();
		
		setContentView(owner.footerLayout);
		setTitle(Strings.liveListSettings);

		// getAttributes returns WindowManager.LayoutParams, hence the cast back; setting them
		// again makes the dialog span the window width.
		ViewGroup.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes((WindowManager.LayoutParams) params); 
	}

	/**
	 * 1, 2 or 3, set by whichever page method last ran.
	 */
	int pageIndex = 1;
	private View firstPage = null;
	private View secondPage = null;
	private View thirdPage = null;
	private Button actionButton = null;
	
	final void showPageOne()
	{
		pageIndex = 1;
		// Page views are looked up only here, so showPageTwo and showPageThree need showPageOne to
		// have run first.
		firstPage = owner.footerLayout.findViewById(ViewIds.pageOne);
		secondPage = owner.footerLayout.findViewById(ViewIds.pageTwo);
		thirdPage = owner.footerLayout.findViewById(ViewIds.pageThree);
		firstPage.setVisibility(View.VISIBLE);
		secondPage.setVisibility(View.GONE);
		thirdPage.setVisibility(View.GONE);
		actionButton.setText(Strings.pageOneAction);
	}
	
	/**
	 * Leaves the action button's text as it was.
	 */
	final void showPageTwo()
	{
		pageIndex = 2;
		firstPage.setVisibility(View.GONE);
		secondPage.setVisibility(View.VISIBLE);
		thirdPage.setVisibility(View.GONE);
	}
	
	final void showPageThree()
	{
		pageIndex = 3;
		firstPage.setVisibility(View.GONE);
		secondPage.setVisibility(View.GONE);
		thirdPage.setVisibility(View.VISIBLE);
		actionButton.setText(Strings.pageThreeAction);
	}
}
