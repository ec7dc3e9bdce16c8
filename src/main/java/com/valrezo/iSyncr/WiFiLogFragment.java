/*
 * Displays the sync log. Each resume shows the sync status in the path view and starts a thread
 * that reads the whole log file and posts the text back; after that, the log view is scrolled to
 * the bottom. The views are found in onCreateView and shared with the loader and scroll runnables
 * through package-private fields, so onResume relies on onCreateView having succeeded.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class WiFiLogFragment extends SherlockFragment {
    TextView logView = null;
    TextView pathView = null;
    ScrollView scrollView = null;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        try {
            FragmentActivity activity = getActivity();
            View view = layoutinflater.inflate(LayoutIds.wifi_log, null);
            logView = (TextView)view.findViewById(ViewIds.text);
            ISyncrApp.applyBoldFont(activity, logView);
            scrollView = (ScrollView)view.findViewById(ViewIds.scroll);
            pathView = (TextView)view.findViewById(ViewIds.status);
            ISyncrApp.applyFont(activity, pathView);
            return view;
        } catch (Exception e) {
            return null;
        }
    }

    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();

        // A new loader thread starts on every resume, so each visit rereads the full log off the
        // UI thread.
        pathView.setText(AppUtils.getSyncStatus(activity));
        (new Thread(new LogLoader(this, activity))).start();
        ISyncrApp.trackScreen("WiFiLog");
    }

    final void scrollToBottom() {
        scrollView.post(new ScrollToBottom(this));
    }

    /**
     * Decodes UTF-8 one character at a time until read returns -1. On OutOfMemoryError the text
     * read so far is returned; an IOException is rethrown unchecked. The caller closes the stream.
     */
    public static String readStream(InputStream inputstream) {
        // 512 is only the starting capacity; the builder grows as needed.
        StringBuilder stringbuilder = new StringBuilder(512);
        try {
            Reader reader = new InputStreamReader(inputstream, "UTF-8");
            int i = 0;
            while (i != -1) {
                i = reader.read();
                if (i != -1)
                    stringbuilder.append((char) i);
            }
        } catch (OutOfMemoryError outofmemoryerror) {
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return stringbuilder.toString();
    }
}
