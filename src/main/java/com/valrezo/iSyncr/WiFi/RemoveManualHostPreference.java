/*
 * Preference whose dialog lists the manually added hosts as a multi-choice list with nothing
 * checked, and attaches separate listeners for check changes, confirm and cancel, each given this
 * preference. The hosts are reread every time the dialog is prepared and kept in hostList, so
 * dialog item i is the host at position i of hostList.
 */
package com.valrezo.iSyncr.WiFi;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemoveManualHostPreference extends DialogPreference {
	Context context;
	Map hostCache = new HashMap();
	List hostList = null;
	
	public RemoveManualHostPreference(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		try {
			// -------------------------------------
			// List the manual hosts, none checked
			// -------------------------------------
			hostCache.clear();
			// Reloaded on each showing so hosts added or removed since the last one are reflected.
			hostList = AppUtils.getManualHostInfos(context);
			
			final String[] items = new String[hostList.size()];
			final boolean[] checked = new boolean[hostList.size()];
			
			int i = 0;
			
			// i advances together with the iterator, keeping items and checked aligned with
			// hostList.
			for (final Iterator it = hostList.iterator(); it.hasNext(); i++) {
				HostInfo host = (HostInfo) it.next();
				items[i] = host.describeAsString();
				checked[i] = false;
			}

			builder.setTitle(context.getString(StringIds.da))
            .setMultiChoiceItems(
	        		items, 
	        		checked,
	        		new RemoveManualHostChoiceListener(this))
	        	.setPositiveButton(
	        			StringIds.dQ, 
	        			new RemoveManualHostConfirmListener(this))
	        	.setNegativeButton(
	        			context.getString(android.R.string.cancel), 
	        			new RemoveManualHostCancelListener(this))
	        	.create();
		} catch (Exception ce) {}
		
		// Runs even when listing the hosts threw, in which case the builder keeps only the
		// settings made before the failure.
		super.onPrepareDialogBuilder(builder);
	}
}
