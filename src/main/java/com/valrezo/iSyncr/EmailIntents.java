/*
 * Builds email intents for feedback and bug reports, and opens a link through a market intent.
 * Each email intent uses ACTION_SEND. The subject is the email_subject string followed by the
 * installed version name. The body is the email_body string followed by a device footer of model,
 * upper-cased device name and Android release. FLAG_ACTIVITY_NEW_TASK is set so the intents can be
 * started from a context that is not an activity.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.content.Intent;

import com.valrezo.tools.MarketIntents;

public class EmailIntents {
    public static Intent createFeedbackIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        // EXTRA_EMAIL takes a String array of recipients; here it holds one fixed address.
        String as[] = new String[1];
        as[0] = "feedback@app.example";
        intent.putExtra(Intent.EXTRA_EMAIL, as);
        // The trailing space lets the version name be appended directly; if the package lookup
        // throws, the subject ends in that space.
        String s = (new String(context.getString(StringIds.email_subject) + " "));
        try {
            s = s + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, s);
        String s1 = context.getString(StringIds.email_body);
        String s2 = android.os.Build.VERSION.RELEASE;
        // For example, model X1, device abc and release 9 give two newlines and then "Device: X1
        // (ABC) on Android 9".
        String s3 = "\n\nDevice: " + android.os.Build.MODEL + " (" + android.os.Build.DEVICE.toUpperCase() + ") on Android " + s2;
        intent.putExtra(Intent.EXTRA_TEXT, s1 + s3);
        return intent;
    }

    public static Intent createBugReportIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/html");
        String as[] = new String[1];
        // Here the recipient comes from a string resource, and the footer comes from a format
        // resource rather than fixed text.
        as[0] = context.getString(StringIds.support_email);
        intent.putExtra(Intent.EXTRA_EMAIL, as);
        String s = (new String(context.getString(StringIds.email_subject) + " "));
        try {
            // Another space follows the version, so the subject ends in a space whether or not the
            // lookup succeeds.
            s = (new StringBuilder()).append(s).append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName).append(" ").toString();
        } catch (Exception exception) {
            ;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, s);
        String s1 = context.getString(StringIds.email_body);
        String s2 = android.os.Build.VERSION.RELEASE;
        String s3 = android.os.Build.MODEL;
        String s4 = android.os.Build.DEVICE.toUpperCase();
        // The format resource receives the model, the upper-cased device name and the release as
        // its first, second and third arguments.
        String s5 = String.format(context.getString(StringIds.device_info_format), new Object[]{
            s3, s4, s2
        });
        intent.putExtra(Intent.EXTRA_TEXT, s1 + s5);
        return intent;
    }

    public static void openLink(Context context, String s) {
        // The intent from the market helper is started as is; no new-task flag is added here.
        Intent intent = MarketIntents.createMarketIntent(s);
        context.startActivity(intent);
    }
}
