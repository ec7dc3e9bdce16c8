/*
 * Exposes one fixed integer constant, assigned in the static initializer.
 */
package com.valrezo.iSyncr;

public final class DismissCheckboxIds {
    public static final int ID;

    static {
        ID = 2131558519;
    }
}
