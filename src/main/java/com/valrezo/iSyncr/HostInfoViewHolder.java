/*
 * Per-row cache of the label TextView, which HostInfoListAdapter keeps in each row view's tag.
 */
package com.valrezo.iSyncr;

import android.widget.TextView;

class HostInfoViewHolder  {
	final HostInfoListAdapter owner;
	TextView  label;

	HostInfoViewHolder(HostInfoListAdapter owner){
		this.owner = owner;
	}
}
