/*
 * Mutable holder for one string, starting empty, that any code holding it can change in place.
 */
package com.valrezo.iSyncr;

public class TextHolder {
    public String text = "";
};
