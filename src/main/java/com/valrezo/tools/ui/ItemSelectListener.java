package com.valrezo.tools.ui;

/**
 * Listener for item click
 */
public interface ItemSelectListener
{
	/**
	 * Called with the tapped item, before the popup is dismissed.
	 */
	public void onItemSelected(QuickActionItem item);
}
