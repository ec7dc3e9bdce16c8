package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valrezo.tools.DeviceCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpFragment extends SherlockFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Set in onCreateView and read in onItemClick to fetch the tapped entry's map, so a click
	 * relies on onCreateView having succeeded.
	 */
	ListView list = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vp, Bundle savedInstanceState)
	{
		View rootView = null;
		// Any failure while inflating or wiring the list makes the fragment return a null view.
		try
		{
			rootView = inf.inflate(Layouts.helpList, null);

			list = (ListView) rootView.findViewById(android.R.id.list);

			String filterString = "";

			// The adapter shows only each map's "title" in text1; the other keys are ignored by it
			// and read back in onItemClick.
			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), buildHelpItems(filterString), android.R.layout.simple_list_item_1,
					new String[] { "title" }, new int[] { android.R.id.text1 });
			list.setAdapter(simpleAdapter);
			list.setOnItemClickListener(this);
			list.setTextFilterEnabled(true);
		}
		catch (Exception e)
		{
			rootView = null;
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The home button finishes the whole host activity and consumes the event; every other
		// item returns false so others may handle it.
		case android.R.id.home:
			getActivity().finish();
			return true;
		}

		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so each return to this screen is tracked again.
		ISyncrApp.trackScreen("Help");
	}

	/**
	 * Hands the dialog to ShowDialogTask, which casts the activity to SherlockFragmentActivity, so
	 * nothing is shown for other hosts or when detached. runOnUiThread runs the task at once on
	 * the UI thread and posts it otherwise.
	 */
	public void showDialogOnUiThread(final DialogFragment dialog)
	{
		final Activity activity = getActivity();
		if (activity != null)
		{
			boolean isOnSherlock = activity instanceof SherlockFragmentActivity;
			if (isOnSherlock)
			{
				activity.runOnUiThread(new ShowDialogTask(this, activity, dialog));
			}
		}
	}

	protected List buildHelpItems(String filterString)
	{
		getActivity();
		List apps = new ArrayList();

		Intent intent = null;

		// usb
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The tablet check comes first; only on non-tablets does the isMac boolean resource choose
		// between the two desktop tutorials, so a tablet with isMac true still gets the tablet
		// link.
		if (DeviceCapabilities.isTablet())
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/Tutorials/USB/iSyncrDesktop"));
		}
		else
		{
			if (getResources().getBoolean(Bools.isMac))
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/Tutorials/USB/Mac"));
			}
			else
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/Tutorials/USB/PC"));
			}
		}
		addIntentItem(apps, getString(Strings.usbTutorial), intent);

		// wifi
		intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/Tutorials/WiFi"));
		addIntentItem(apps, getString(Strings.wifiTutorial), intent);

		// faq
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/FAQ"));
		addIntentItem(apps, getString(Strings.faq), intent);

		// Both the link and its title come from string resources, so this entry can change without
		// code edits.
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(Strings.extraLinkUrl)));
		addIntentItem(apps, getString(Strings.extraLinkTitle), intent);

		// followus
		addFollowItem(apps, getString(Strings.followUs), "Follw Us");

		// blog
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/blog"));
		addIntentItem(apps, getString(Strings.blog), intent);

		// email support
		addEmailItem(apps, getString(Strings.emailSupport), "Email Support");

		// changelog
		addChangelogItem(apps, getString(Strings.changelog), "Show Changelist");

		// Entries appear in insertion order: USB, WiFi, FAQ, extra link, follow, blog, email
		// support, changelog.
		return apps;
	}

	/**
	 * Intent entries carry no marker key, so onItemClick sends them to its final branch, which
	 * launches the stored "intent".
	 */
	protected void addIntentItem(List items, String title, Intent intent)
	{
		Map item = new HashMap();
		item.put("title", title);
		item.put("intent", intent);
		items.add(item);
	}

	/**
	 * The "followUS" key marks the entry that opens SongDrawerDialog; its value is not read.
	 */
	private void addFollowItem(List items, String title, String followUS)
	{
		Map item = new HashMap();
		item.put("title", title);
		item.put("followUS", followUS);
		items.add(item);
	}

	/**
	 * The "frodo" key marks the email-support entry, which opens ChoiceDialog; its value is not
	 * read.
	 */
	private void addEmailItem(List items, String title, String frodo)
	{
		Map item = new HashMap();
		item.put("title", title);
		item.put("frodo", frodo);
		items.add(item);
	}

	private void addChangelogItem(List items, String title, String todo)
	{
		Map item = new HashMap();
		item.put("title", title);
		item.put("todo", todo);
		items.add(item);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Activity context = getActivity();
		 // Clicks are ignored when detached or when the host is not a SherlockFragmentActivity,
		 // which the follow branch casts to.
		 boolean isOnSherlock = false;
	     if (context != null) {
	        isOnSherlock = context instanceof SherlockFragmentActivity;
	     }

	     if(isOnSherlock)
	     {
			try
			{
				Map item = (Map) list.getItemAtPosition(position);

				// Keys are tested in this order; each built entry holds at most one marker, so the
				// order matters only for a map holding several.
				if (item.containsKey("todo"))
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/iSyncr/Changelog")));
				}
				else if (item.containsKey("frodo"))
				{
					// Shown through showDialogOnUiThread under the "dialog" tag, replacing any
					// fragment already under that tag.
					showDialogOnUiThread(new ChoiceDialog());
				}
				else if (item.containsKey("followUS"))
				{
                    // The cast holds because of the isOnSherlock check above.
                    SongDrawerDialog.showSongDrawer(((SherlockFragmentActivity) context).getSupportFragmentManager());
				}
				else
				{
					// Any failure here, such as no activity for the link, is caught and logged
					// below.
					startActivity((Intent) item.get("intent"));
				}
			}
			catch (Exception e)
			{
				Log.w("HelpFragment", "Unable to open help item at position " + position, e);
			}
	     }
	}
}
