/*
 * Shows an activity dialog by id and ignores any exception. Dialog 8 is tracked with the
 * activity's suppressCheckChange flag: showing it sets the flag, and the next run dismisses dialog
 * 8 first and clears the flag.
 */
package com.valrezo.iSyncr;

class ShowDialogRunnable implements Runnable
{
    private int dialogId;
    final ActivitySelectDrive activity;

    public ShowDialogRunnable(ActivitySelectDrive activity, int newId)
    {
        this.activity = activity;
        dialogId = newId;
    }

    public void run()
    {
        try
        {
            if (activity.suppressCheckChange)
            {
                activity.dismissDialog(8);
                activity.suppressCheckChange = false;
            }

            if (dialogId == 8)
                activity.suppressCheckChange = true;

            activity.showDialog(dialogId);
        }
        catch (Exception e)
        {
        }
    }
}
