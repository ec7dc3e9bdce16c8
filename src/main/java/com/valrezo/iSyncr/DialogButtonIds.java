/*
 * Exposes three fixed integer constants, assigned once in the static initializer.
 */
package com.valrezo.iSyncr;

public final class DialogButtonIds {
    /**
     * Being set in a static block, these are not compile-time constants and cannot be switch case
     * labels.
     */
    public static final int FIRST_ID;

    public static final int SECOND_ID;

    public static final int THIRD_ID;

    static {
        FIRST_ID = 2131427335;
        SECOND_ID = 2131427336;
        THIRD_ID = 2131427334;
    }
}
