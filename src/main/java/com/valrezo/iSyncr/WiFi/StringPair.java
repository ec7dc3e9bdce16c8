package com.valrezo.iSyncr.WiFi;

/**
 * Encapsulation of a pair of strings.
 */
public class StringPair {
	/**
	 * Public mutable fields; both start as null.
	 */
	public String first;
	public String second;
}
