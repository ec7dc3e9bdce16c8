/*
 * Reports the tapped row's item to the QuickAction's listener, then dismisses the popup.
 */
package com.valrezo.tools.ui;

import android.view.View;
import android.widget.AdapterView;

class QuickActionItemClickListener implements AdapterView.OnItemClickListener
{
	final QuickAction quickAction;

	QuickActionItemClickListener(QuickAction quickAction)
	{
		this.quickAction = quickAction;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id)
	{
		if (quickAction.listener != null)
		{
			// position indexes items directly because the adapter is built over that same list.
			quickAction.listener
					.onItemSelected((QuickActionItem) quickAction.items
							.get(position));
		}

		quickAction.dismiss();
	}
}
