/*
 * Exposes one fixed integer constant, assigned in the static initializer.
 */
package com.valrezo.iSyncr;

public final class PrimaryChoiceIds {
    public static final int PRIMARY_ID;

    static {
        PRIMARY_ID = 2131165213;
    }
}
