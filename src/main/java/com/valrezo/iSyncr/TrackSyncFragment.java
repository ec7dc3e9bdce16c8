/*
 * Shows the tracks of one host playlist with each track's on-disk status. onCreate takes the
 * Playlist and HostInfo from saved state or from the starting intent and puts the playlist in a
 * static field that PlaylistProgressDialogFragment also reads. loadData shows that progress dialog
 * and asks the service for status. onPropertiesReceived then either shows the tracks already
 * cached in TrackCache or asks the service to sync the playlist. onHolderReceived dismisses the
 * dialog, stores the received tracks in the cache and builds or refreshes the list through
 * showTrackList. Tapping a blocked track opens a dialog explaining its status.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valrezo.iSyncr.WiFi.HostInfo;
import com.valrezo.iSyncr.WiFi.Playlist;
import com.valrezo.iSyncr.WiFi.SyncManagerProperties;
import com.valrezo.iSyncr.WiFi.TrackOnDisk;
import com.valrezo.iSyncr.WiFi.callbacks.MapHolder;
import com.valrezo.iSyncr.WiFi.callbacks.MapHolderListener;

import java.util.List;

public class TrackSyncFragment extends SyncFragment
        implements View.OnCreateContextMenuListener, MapHolderListener {

    /**
     * Shared by every instance and read by TrackListAdapter.bindStatusIcon; all four are decoded
     * together the first time showTrackList runs.
     */
    static Bitmap noIcon = null;
    static Bitmap yesIcon = null;
    static Bitmap blockedIcon = null;
    static Bitmap unknownIcon = null;
    private static boolean loading = false;
    private static boolean listShown = false;
    /**
     * Static, so it outlives a single fragment instance and can be read by
     * PlaylistProgressDialogFragment while it builds its message.
     */
    static Playlist playlist = null;
    /**
     * Created at most once per fragment instance in loadData and dismissed when the track data
     * arrives.
     */
    private PlaylistProgressDialogFragment progressDialog;
    /**
     * Holds the track list and each track's status; the adapter is filled from it.
     */
    private TrackCache trackStatusSource = new TrackCache(this);
    private TrackListAdapter adapter = null;
    /**
     * When true, the next properties callback requests a fresh sync of the playlist instead of
     * reusing the cached tracks.
     */
    private boolean needsRefresh = true;

    @Override
    protected boolean isSyncAllowed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            Activity a = getActivity();
            Intent startingIntent = a.getIntent();

            Playlist p;
            // Saved state wins over the intent, so a recreated fragment keeps the playlist and
            // host it was showing.
            if (savedInstanceState != null) {
                p = (Playlist) savedInstanceState.getParcelable("Playlist");
                hostInfo = (HostInfo) savedInstanceState.getParcelable("HostInfo");

            } else {
                p = (Playlist) startingIntent.getParcelableExtra("Playlist");
                hostInfo = (HostInfo) startingIntent
                        .getParcelableExtra("HostInfo");

            }

            // The comparison is by reference, not by playlist contents.
            if (playlist == null || playlist != p) {
                needsRefresh = true;
            }

            TrackSyncFragment.playlist = p;

            // Failures here, such as a host activity that isn't a SherlockFragmentActivity, are
            // swallowed by the catch below and leave the title unchanged.
            if (playlist != null)
                ((SherlockFragmentActivity) getActivity()).getSupportActionBar()
                        .setTitle(playlist.name);
        } catch (Exception e) {
        }
    }

    /**
     * Saves under the same keys onCreate reads, so the playlist and host survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Playlist", playlist);
        outState.putParcelable("HostInfo", hostInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        ISyncrApp.trackScreen("TrackSync");
    }

    /**
     * Fills the inherited rootView, listView and emptyView fields; listView is later used by
     * showTrackList and TrackItemClickListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.trackSync, null);

        listView = (ListView) rootView.findViewById(ViewIds.trackList);

        emptyView = rootView.findViewById(ViewIds.trackListEmpty);
        return rootView;
    }

    /**
     * Looks up the tapped position's status in TrackCache. Only DRM, ITLP, Audible,
     * NotFoundOnHost, Checked and LiteLimited open a dialog, each with its own message, title and
     * an OK button whose listener just dismisses it. Every other status, Unknown included, does
     * nothing, and any exception is swallowed.
     */
    protected void onTrackItemClick(ListView l, View v, int position, long id) {
        try {
            TrackOnDisk t = trackStatusSource.getTrack(position);
            if (t != TrackOnDisk.Unknown) {
                if (t == TrackOnDisk.DRM) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(StringIds.drmTrackMessage))
                            .setTitle(getString(StringIds.drmTrackTitle))
                            .setNeutralButton(getString(android.R.string.ok),
                                    new DrmDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (t == TrackOnDisk.ITLP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(StringIds.itlpTrackMessage))
                            .setTitle(getString(StringIds.itlpTrackTitle))
                            .setNeutralButton(getString(android.R.string.ok),
                                    new ItlpDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (t == TrackOnDisk.Audible) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(StringIds.audibleTrackMessage))
                            .setTitle(getString(StringIds.audibleTrackTitle))
                            .setNeutralButton(getString(android.R.string.ok),
                                    new AudibleDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (t == TrackOnDisk.NotFoundOnHost) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(StringIds.notFoundTrackMessage))
                            .setTitle(getString(StringIds.notFoundTrackTitle))
                            .setNeutralButton(getString(android.R.string.ok),
                                    new NotFoundDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (t == TrackOnDisk.Checked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(StringIds.checkedTrackMessage))
                            .setTitle(getString(StringIds.checkedTrackTitle))
                            .setNeutralButton(getString(android.R.string.ok),
                                    new CheckedDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (t == TrackOnDisk.LiteLimited) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getString(StringIds.liteLimitedTrackMessage))
                            .setTitle(getString(StringIds.liteLimitedTrackTitle))
                            .setNeutralButton(getString(android.R.string.ok),
                                    new LiteLimitedDialogListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * On the first call it decodes the shared icons if they are still missing, sets up the list
     * and creates the adapter over the cached track list. Later calls leave the list view alone
     * and only refill the existing adapter from the cache.
     */
    private void showTrackList() {
        if (adapter == null) {
            Resources r = getResources();
            // The four icons are always assigned together, so checking one is enough.
            if (noIcon == null) {
                noIcon = BitmapFactory.decodeResource(r, DrawableIds.trackNo);
                yesIcon = BitmapFactory.decodeResource(r, DrawableIds.trackYes);
                blockedIcon = BitmapFactory.decodeResource(r, DrawableIds.trackBlocked);
                unknownIcon = BitmapFactory.decodeResource(r, DrawableIds.trackUnknown);
            }
            initViews();
            listView.setOnCreateContextMenuListener(this);
            listView.setTextFilterEnabled(true);

            List tracks = trackStatusSource.getTracks();

            adapter = new TrackListAdapter(getActivity(), LayoutIds.trackRow, ViewIds.trackTitle,
                    tracks);
            listView.setAdapter(adapter);
            listView.setTextFilterEnabled(true);
            listView.setOnItemClickListener(new TrackItemClickListener(this));

        } else {
            trackStatusSource.fillAdapter(adapter);
        }

    }

    /**
     * Acts only when both host and playlist are known. With needsRefresh true it clears the flag
     * and requests a sync. With needsRefresh false, an empty cache and no list shown, it also
     * falls through to a sync request. In every other case it shows the list if it isn't showing
     * and returns without a request. Example: a second callback after tracks arrived, with the
     * flag already false and three cached tracks, takes the early return.
     */
    @Override
    public void onPropertiesReceived(SyncManagerProperties p) {
        syncProperties = p;
        if (hostInfo != null && playlist != null) {
            if (!needsRefresh) {
                if (trackStatusSource.getTracks().size() == 0 && !listShown) {

                } else {
                    if (!listShown) {
                        showTrackList();
                    }
                    return;
                }
            }
            needsRefresh = false;
            service.syncPlaylist(hostInfo, playlist, 1);
        }
    }

    @Override
    public synchronized void onHostsUpdated(List hosts) {
    }

    @Override
    public synchronized void onHostFound(HostInfo hostInfo) {

    }

    /**
     * Dismisses the progress dialog, then stores the received tracks and shows them. An empty
     * holder first shows a toast naming the playlist and finishes the activity, and execution
     * still continues to replaceTracks and showTrackList. Exceptions, for example from a detached
     * fragment, are swallowed.
     */
    @Override
    public synchronized void onHolderReceived(MapHolder holder) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            int count = holder.values.size();

            if (count > 0) {

            } else {
                Toast.makeText(getActivity(), String.format(getString(StringIds.emptyPlaylistMessage), playlist.name),
                        Toast.LENGTH_LONG).show();
                getActivity().finish();
            }

            trackStatusSource.replaceTracks(holder.values);

            showTrackList();

        } catch (Exception e) {

        }
    }

    @Override
    protected void onRefreshData() {
    }

    @Override
    protected void onSelectionChanged() {
    }

    /**
     * Brings the view up to date first when the fragment is paused, shows the progress dialog at
     * most once per instance and only while the activity is alive, then asks the service for
     * status.
     */
    @Override
    protected void loadData() {
        if (paused) {
            updateView();
        }

        if (progressDialog == null) {
            Activity act = getActivity();
            if (act != null && !act.isFinishing()) {
                progressDialog = new PlaylistProgressDialogFragment();
                ((ActivityTrackSyncBrowser) act).showFragmentOnUi(progressDialog);
            }
        }
        service.sendStatus();
    }

}
