package com.valrezo.tools.ui;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 */
public class QuickActionItem
{

	private Drawable icon;
	private String title;
	/**
	 * Chosen by the caller; addItem does not check it for duplicates.
	 */
	private int id;

	public QuickActionItem()
	{
	}

	/**
	 * Set action id.
	 * 
	 * @param id
	 *            action id
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @return action id
	 */
	public int getId()
	{
		return this.id;
	}

	/**
	 * Set action title.
	 * 
	 * @param title
	 *            action title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Get action title.
	 * 
	 * @return action title
	 */
	public String getTitle()
	{
		return this.title;
	}

	/**
	 * Get action icon.
	 * 
	 * @return {@link Drawable} action icon
	 */
	public Drawable getIcon()
	{
		// May be null, in which case the adapter hides the row's icon view.
		return this.icon;
	}

}
