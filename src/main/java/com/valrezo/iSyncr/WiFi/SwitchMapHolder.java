/*
 * Maps each TrackOnDisk constant's ordinal to a case number from 1 to 7, and any constant not
 * listed, such as Yes, keeps the default 0.
 */
package com.valrezo.iSyncr.WiFi;

class SwitchMapHolder {
    /**
     * Sized by the number of TrackOnDisk constants so that any ordinal can index it.
     */
    static final int[] $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk = new int[TrackOnDisk.values().length];

    static {
        try {
            // Each entry sits in its own try block, so a constant that cannot be found only leaves
            // its slot at 0 and does not stop the table from loading.
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.No.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.Scheduled.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.DifferentSize.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.Old.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.Checked.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.InProgress.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$valrezo$iSyncr$WiFi$TrackOnDisk[TrackOnDisk.Error.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
