package com.valrezo.iSyncr;

/**
 * Type of ActivityMain.progressDialog, which callers only dismiss.
 */
class LoadingDialog extends android.support.v4.app.DialogFragment
{
}
