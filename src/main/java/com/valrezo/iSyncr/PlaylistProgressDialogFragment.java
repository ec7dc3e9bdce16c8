/*
 * Builds the spinning "loading playlist" dialog whose message is formatted with the name stored in
 * TrackSyncFragment.playlist. TrackSyncFragment sets that static field before showing this
 * fragment.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PlaylistProgressDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        setCancelable(true);
        ProgressDialog syncProgressDialog = null;
        Activity act = getActivity();

        // With no activity, a finishing activity or no playlist, no dialog is built; the fragment
        // dismisses itself only when the playlist is the missing piece.
        if (act == null || act.isFinishing() || TrackSyncFragment.playlist == null) {
            if (TrackSyncFragment.playlist == null) {
                dismiss();
            }
        } else {
            syncProgressDialog = new ProgressDialog(act);

            String title = act.getString(StringIds.loadingPlaylistMessage);
            // The string resource carries a format placeholder that receives the playlist name.
            title = String.format(title, TrackSyncFragment.playlist.name);

            syncProgressDialog.setMessage(title);
            syncProgressDialog.setIndeterminate(true);
        }
        // Returns null in every case where the else branch above didn't run.
        return syncProgressDialog;
    }
}
