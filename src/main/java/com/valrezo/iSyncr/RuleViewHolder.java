/*
 * Caches a live list row's name and icon views as the row tag for RuleListAdapter.
 */
package com.valrezo.iSyncr;

import android.widget.ImageView;
import android.widget.TextView;

class RuleViewHolder {
	TextView nameView;
	ImageView iconView;
	final RuleListAdapter owner;

	RuleViewHolder(RuleListAdapter ruleListAdapter) {
		owner = ruleListAdapter;
	}
}
