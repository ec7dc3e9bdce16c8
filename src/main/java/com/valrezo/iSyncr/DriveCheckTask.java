/*
 * Runs the drive check behind the select-drive screen and turns its outcome into a dialog id.
 * start hands a DriveCheckToken to the inherited deliver. computeResult recognises that token,
 * records the selected option, then checks the option, storage and license in turn, and
 * onResultPair shows the dialog whose id it returned. onResult disables the confirm button and
 * shows dialog 8, which ShowDialogRunnable tracks so that the next dialog it shows dismisses it
 * first.
 */
package com.valrezo.iSyncr;

import com.valrezo.tools.ExternalStorage;
import com.valrezo.tools.TaskResultHandler;

public class DriveCheckTask extends TaskResultHandler
{
    final ActivitySelectDrive activity3;
    public DriveCheckTask(ActivitySelectDrive activity)
    {
        super("sdanui", activity, true, true, 0);
        activity3 = activity;
    }

    public void start()
    {
        // Both computeResult and onResultPair test for this token type and ignore any other token
        // object.
        deliver(new DriveCheckToken(this));
    }

    @Override
    protected void onResult(Object result)
    {
        activity3.confirmButton.setEnabled(false);
        new ShowDialogRunnable(activity3, 8).run();
    }

    /**
     * Computes the result.
     *
     * @param token Identifies which task is being processed
     * @return The dialog id to show, or null for an unknown token
     */
    @Override
    protected Object computeResult(Object token)
    {
        Integer res = null;
        if (token != null)
        {
            if (token instanceof DriveCheckToken)
            {
                // The selection is stored before any check runs, so it is saved even when a check
                // below fails.
                int option = activity3.getSelectedOption();
                AppUtils.setInstallSelection(activity3, option);
                res = 0;
                switch (option)
                {
                // Option 4 skips the storage and license checks and yields 3 at once.
                case 4:
                    res = 3;
                    break;
                case 0:
                case 1:
                case 2:
                default:
                    try
                    {
                        // Missing storage yields 6, and the break leaves the switch, so the
                        // license check is skipped.
                        if (!ExternalStorage.isStorageAvailable(false))
                        {
                            res = 6;
                            break;
                        }

                        LicenseChecker licenseChecker = new LicenseChecker();
                        try
                        {
                            // A passing license check gives 1 and a failing one gives 5. A
                            // MountedException gives 6, like missing storage, and any other
                            // exception gives 7.
                            if (licenseChecker.check(true))
                                res = 1;
                            else
                                res = 5;
                        }
                        catch (MountedException mountedException)
                        {
                            res = 6;
                        }
                        catch (Exception e)
                        {
                            res = 7;
                        }
                    }
                    catch (Exception e)
                    {
                        // Reached only if the storage query or the LicenseChecker constructor
                        // throws, so res stays 0.
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Handles a computed result by showing the matching dialog.
     *
     * @param token  Identifies which task is being processed
     * @param result Result computed for this operation
     */
    @Override
    protected void onResultPair(Object token, Object result)
    {
        if (token != null)
        {
            if (token instanceof DriveCheckToken)
            {
                try
                {
                    // A null result makes the unboxing to the int argument throw; the empty catch
                    // drops it, and no dialog is shown.
                    Integer error = (Integer)result;
                    new ShowDialogRunnable(activity3, error).run();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
