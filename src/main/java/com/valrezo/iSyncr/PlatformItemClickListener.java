package com.valrezo.iSyncr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * A cell of the platform grid opens the site it shows, by PlatformAdapter's mapping of the
 * PLATFORMS entries. The app's own page on each site is not known here, so the site's start page
 * opens.
 */
class PlatformItemClickListener implements AdapterView.OnItemClickListener
{
	final Context context;

	PlatformItemClickListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		String platformName = PlatformDialogFactory.PLATFORMS[position];
		String url;
		if (platformName.equals("Windows"))
			url = "https://www.facebook.com";
		else if (platformName.equals("iOS"))
			url = "https://plus.google.com";
		else if (platformName.equals("Blackberry"))
			url = "https://www.youtube.com";
		else
			url = "https://twitter.com";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
