/*
 * Reads accounts from the Android AccountManager and returns their names lowercased as string
 * arrays. One method takes only accounts of type com.google. The other takes every account and
 * keeps the names that pass FileNames.isValidEmail. Each method returns an empty array rather than
 * null when nothing matches.
 */
package com.valrezo.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AccountUtils {
	@SuppressLint("NewApi")
	public static String[] getGoogleAccountNames(Context context) {
		AccountManager mgr = AccountManager.get(context);
		Account[] accts = mgr.getAccountsByType("com.google");
		String[] g = new String[0];
		if (accts.length > 0) {
			g = new String[accts.length];
			for (byte i = 0; i < accts.length; i++)
				g[i] = accts[i].name.toLowerCase();
		}
		return g;
	}

	@SuppressLint("NewApi")
	public static String[] getValidAccountNames(Context context) {
		AccountManager mgr = AccountManager.get(context);
		Account[] accts = mgr.getAccounts();
		String[] g = new String[0];
		if (accts.length > 0) {
			List<String> newArray = new ArrayList<String>();
			for (byte i = 0; i < accts.length; i++) {
				String test = accts[i].name.toLowerCase();
				// The name is lowercased before the check, and the lowercased form is what gets
				// stored.
				if (FileNames.isValidEmail(test)) {
					newArray.add(test);
				}
			}
			// The list is copied into an array of exactly the accepted count, keeping the order
			// AccountManager returned.
			g = new String[newArray.size()];
			int i = 0;
			for (String ss : newArray) {
				g[i++] = ss;
			}

		}
		return g;
	}
}
