/*
 * Collects Long values and can turn each into its difference from a given total.
 */
package com.valrezo.iSyncr;

import java.util.ArrayList;
import java.util.List;

class OffsetList
{
	final MediaSyncer timer;

	OffsetList(MediaSyncer timer)
	{
		this.timer = timer;
		values = null;
		label = null;
	}
	
	public List values;
	public String label;
	
	public void addValue(Long value)
	{
		// Created on the first add, so values stays null until addValue runs once.
		if(values == null)
			values = new ArrayList<Long>();
		values.add(value);
	}
	
	/**
	 * Builds a new list of value minus each entry, e.g. entries [2, 5] with 10 give [8, 5]; values
	 * must be non-null and hold only Longs.
	 */
	public void subtractFrom(Long value)
	{
		List l2 = new ArrayList<Long>();
		for(Object o : values)
		{
			l2.add(value - (Long)o);
		}
		values = l2;
	}
}
