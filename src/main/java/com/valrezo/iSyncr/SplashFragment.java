/*
 * Builds the splash screen from the splash layout: a message, two buttons and a check box, each
 * with a listener class that holds a reference back to this fragment. The first button leads to
 * ActivityMain's second page, the second button to the sync page, and the check box stores a
 * preference through CheckBoxCheckedListener. Button font and size adapt to the length of the
 * localized labels. The home action finishes the activity, and each resume reports the "Splash"
 * screen to ISyncrApp.trackScreen.
 */
package com.valrezo.iSyncr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

public class SplashFragment extends SherlockFragment implements AdapterView.OnItemClickListener {
    ListView list = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Used only when a label is long; shorter labels keep the layout's own size.
            float textSize = 15;
            boolean smallText = false;
            view = inflater.inflate(LayoutIds.splash, null);

            TextView tv = (TextView) view.findViewById(ViewIds.splashText);
            tv.setText(getString(StringIds.splashMessage));

            String syncIntent = getString(StringIds.splashFirstButtonText);
            String backupIntent = getString(StringIds.splashSecondButtonText);

            // If either label is longer than 14 characters, both buttons switch from the bold font
            // to the regular one. Example: an 18-character label sets smallText but leaves the
            // size at 15, while a 25-character label also drops the size to 13.
            if (syncIntent.length() > 14 || backupIntent.length() > 14) {
                smallText = true;
            }
            if (syncIntent.length() > 22 || backupIntent.length() > 22) {
                textSize = 13;
            }

            Button btnWifiSync = (Button) view.findViewById(ViewIds.firstButton);
            btnWifiSync.setText(syncIntent);
            if (smallText) {
                btnWifiSync.setTextSize(textSize);
                ISyncrApp.applyFont(getActivity(), btnWifiSync);
            } else {
                ISyncrApp.applyBoldFont(getActivity(), btnWifiSync);
            }
            // Each listener holds this fragment and reads its activity at click time, not at build
            // time.
            btnWifiSync.setOnClickListener(new FirstButtonClickListener(this));

            Button btnBackup = (Button) view.findViewById(ViewIds.secondButton);
            btnBackup.setText(backupIntent);
            if (smallText) {
                btnBackup.setTextSize(textSize);
                ISyncrApp.applyFont(getActivity(), btnBackup);
            } else {
                ISyncrApp.applyBoldFont(getActivity(), btnBackup);
            }
            btnBackup.setOnClickListener(new SecondButtonClickListener(this));

            CheckBox cb = (CheckBox) view.findViewById(ViewIds.splashCheckBox);

            cb.setText(getString(StringIds.splashCheckBoxText));
            ISyncrApp.applyFont(getActivity(), cb);
            cb.setOnCheckedChangeListener(new CheckBoxCheckedListener(this));

        } catch (Exception e) {
            view = null;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ISyncrApp.trackScreen("Splash");
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action bar's home button closes the whole activity.
            case android.R.id.home:
                getActivity().finish();
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
