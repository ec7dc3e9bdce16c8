package com.valrezo.iSyncr;

/**
 * Holds one int constant, set once in the static block.
 */
public final class LayoutIds {
    public static final int ROW_LAYOUT;

    static {
        ROW_LAYOUT = 2130968597;
    }
}
