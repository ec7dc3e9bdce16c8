/*
 * Re-exports the message_in animation resource id into this package.
 */
package com.valrezo.iSyncr;

public final class AnimIds {
    public final static int messageIn = valrezo.R.anim.message_in;

}
