/*
 * Drives the multi-page live list setup dialog: on pages one and two the button moves to the next
 * page, and on any other page it saves. Saving reads the filter rules and footer fields into the
 * activity's playlist and removes the old entry if the name changed. It then stores the playlist,
 * signals a sync, and closes the dialog and the activity.
 */
package com.valrezo.iSyncr;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

class SaveSettingsClickListener implements View.OnClickListener {
	final SyncSetupDialog owner;

	SaveSettingsClickListener(SyncSetupDialog syncSetupDialog) {
		owner = syncSetupDialog;
	}

	public void onClick(View arg0)
	{
		if (owner.pageIndex == 1)
		{
			owner.showPageTwo();
		}
		else if (owner.pageIndex == 2)
		{
			owner.showPageThree();
		}
		else
		{
			// Captured before the name field overwrites it, so a rename can be detected below.
			String oldName = owner.owner.myPlaylist.name;
			for (FilterRule fr : (List<FilterRule>) owner.owner.myPlaylist.rules)
			{
				fr.readEditorValues();
			}
			// Limit
			EditText text = (EditText)owner.owner.footerLayout.findViewById(ViewIds.limit);
			try {
				owner.owner.myPlaylist.limit = (int)Long.parseLong(text.getText().toString());
			} catch (NumberFormatException nfe) {
				// Empty or non-numeric input falls back to 1000; for example, "abc" gives 1000.
				owner.owner.myPlaylist.limit = 1000;
			}

			// Limit By
			Spinner spinnerLimitBy = (Spinner)owner.owner.footerLayout.findViewById(ViewIds.limit_by);
			owner.owner.myPlaylist.setLimitByValue((String)spinnerLimitBy.getSelectedItem());

			// Sort By
			Spinner spinnerSortBy = (Spinner)owner.owner.footerLayout.findViewById(ViewIds.sort_by);
			owner.owner.myPlaylist.setSortByValue((String)spinnerSortBy.getSelectedItem());

			// Ascending
			CheckBox chk = (CheckBox)owner.owner.footerLayout.findViewById(ViewIds.ascending);
			owner.owner.myPlaylist.ascending = chk.isChecked();

			// Name
			EditText nameText = (EditText)owner.owner.footerLayout.findViewById(ViewIds.live_list_name);
			owner.owner.myPlaylist.name = nameText.getText().toString();

			try {
				// The comparison is case-sensitive, so renaming "Rock" to "rock" also removes the
				// old entry.
				if (!owner.owner.myPlaylist.name.equals(oldName))
				{
					SmartPlaylist deleteMe = new SmartPlaylist();
					deleteMe.name = oldName;
					// A playlist holding only the old name, saved with true, is the same removal
					// call that the delete dialog uses.
					LiveListsStore.savePlaylist(owner.owner, deleteMe, true);
					MediaCounter.removePlaylistRows(owner.owner, oldName);
				}

				// On any failure here the dialog stays open and the activity does not finish.
				LiveListsStore.savePlaylist(owner.owner, owner.owner.myPlaylist, false);
				SyncService.sendMediaMounted(owner.owner, null, true);
				owner.owner.dismissDialog(12);
				owner.owner.finish();
			} catch (Exception e) {
				Log.e("SaveSettingsClickListener", "Saving the live list failed", e);
			}
		}
	}
}
