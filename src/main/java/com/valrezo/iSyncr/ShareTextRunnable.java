/*
 * Tries to send the given text, treated as an email address, to the server, and launches a share
 * intent when that does not succeed. The free or paid flavor is read from a boolean resource and
 * decides both the server call and the share text. A successful send shows a toast on the UI
 * thread via ToastRunnable.
 */
package com.valrezo.iSyncr;

import android.content.Intent;

import com.valrezo.tools.FileNames;
import com.valrezo.tools.ServerRequester;

class ShareTextRunnable implements Runnable
{
    final BaseFragmentActivity activity;
    final String text;
    
    ShareTextRunnable(BaseFragmentActivity activity, String text)
    {
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public void run()
    {
        try
        {
            boolean isFree = activity.getResources().getBoolean(BoolIds.isFree);
            boolean success = false;
            // The server is contacted only for non-empty text that FileNames.isValidEmail accepts;
            // for example, "" skips the server and goes straight to the share intent.
            if (text.length() > 0 && FileNames.isValidEmail(text))
            {
                if (ServerRequester.sendToServer(text, isFree))
                {
                    success = true;
                }
            }
            
            if (success == false)
            {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                
                if (isFree)
                {
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(StringIds.shareTextFree));
                }
                else
                {
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(StringIds.shareTextPaid));
                }
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(StringIds.shareSubject));
                activity.startActivity(emailIntent);
            }
            else
            {
                // The toast is posted to the UI thread so it works whichever thread runs this
                // runnable.
                activity.runOnUiThread(new ToastRunnable(this));
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one from the server call or from starting the intent, is
            // logged, and the runnable returns with nothing shown.
            Log2.logException(ex);
        }
    }
}
