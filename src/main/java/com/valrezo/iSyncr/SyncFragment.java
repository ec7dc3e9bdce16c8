/*
 * Base fragment for the sync screens. While resumed it binds to ISyncrWiFiService and receives
 * sync, discovery and track events through SyncEventDispatcher on its handler, and it switches its
 * layout among four states. initViews needs rootView set; it looks up the ten progress rows and
 * the controls once, then calls updateView, which picks a state from SyncManager's mode and the
 * service. Progress callbacks fill rows indexed by artist id and switch to the progress state, and
 * onSyncFinished returns to the main state. Service, host, mode and folder are static, so every
 * instance and the listeners share them.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valrezo.iSyncr.WiFi.HostInfo;
import com.valrezo.iSyncr.WiFi.ISyncrWiFiService;
import com.valrezo.iSyncr.WiFi.Playlist;
import com.valrezo.iSyncr.WiFi.SyncEventDispatcher;
import com.valrezo.iSyncr.WiFi.SyncManager;
import com.valrezo.iSyncr.WiFi.SyncManagerMode;
import com.valrezo.iSyncr.WiFi.SyncManagerProperties;
import com.valrezo.iSyncr.WiFi.callbacks.DiscoveryListener;
import com.valrezo.iSyncr.WiFi.callbacks.SyncProgressListener;
import com.valrezo.iSyncr.WiFi.callbacks.TrackStatusListener;
import com.valrezo.tools.ScanResult;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncFragment extends SherlockFragment implements SyncProgressListener, DiscoveryListener, TrackStatusListener
{
    protected View rootView;
    /**
     * Bound to the constructing thread's looper. SyncEventDispatcher, the service connection and
     * ScrollStateListener post to it.
     */
    protected final Handler handler = new Handler();

    // wifi
    protected static ISyncrWiFiService service = null;
    /**
     * Last destination drive reported to onStatusChanged.
     */
    protected static volatile String currentFolder = null;
    /**
     * Set when a status change reports new art, and cleared on every onResume.
     */
    protected static boolean dirty = false;
    /**
     * Host that StartSyncRunnable syncs with; the attempt is skipped while this is null.
     */
    protected static HostInfo hostInfo = null;
    /**
     * Set to 1 the first time reason 1 arrives, so the confirm dialog shows only once while the
     * value stays 1.
     */
    protected static int mode = 0;
    /**
     * Shared with ScrollStateListener and HideFastScrollRunnable; true while the fast-scroll bar
     * is forced visible.
     */
    protected boolean scrolling = false;
    protected volatile boolean paused = false;
    protected SyncManagerProperties syncProperties = null;
    /**
     * True from onServiceConnected until onPause or a disconnect; onPause unbinds only when it is
     * set.
     */
    protected volatile Boolean serviceBound = false;

    // ui
    protected View contentView;
    protected View emptyView;
    protected ListView listView;
    private View browseLayout;
    private View optionsLayout;
    private View buttonLayout;
    private ScanResult prefs;

    CheckBox optionOneBox;
    CheckBox optionTwoBox;
    CheckBox optionBox;
    protected ImageView actionButton;
    /**
     * Parallel raw lists that initViews fills with ten rows in order, so index i holds row i+1.
     * applyProgress indexes all three by artist id.
     */
    List progressBars = new ArrayList();
    List textViews = new ArrayList();
    List countViews = new ArrayList();
    protected TextView statusText;
    protected boolean flag = false;

    static int lastMode = -1;

    /**
     * ScrollStateListener posts this 750 ms after scrolling stops.
     */
    Runnable hideScrollbarTask = new HideFastScrollRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void onResume()
    {
        super.onResume();
        // prefs is reloaded on every resume, and showMainState reads this copy, so it needs a
        // resume to have happened first.
        prefs = StorageConfig.load(getActivity());

        // The checkboxes exist only after initViews. optionBox mirrors option two when prefs are
        // valid and option one otherwise, the same mapping that SyncOptionThreeClickListener
        // writes back.
        if (optionOneBox != null)
        {
            optionOneBox.setChecked(AppUtils.isOptionOneEnabled(service));
            optionTwoBox.setChecked(AppUtils.isOptionTwoEnabled(service));
            if (prefs.valid)
                optionBox.setChecked(AppUtils.isOptionTwoEnabled(service));
            else
                optionBox.setChecked(AppUtils.isOptionOneEnabled(service));
        }

        SyncEventDispatcher.attach(handler, this);

        Intent i = new Intent(getActivity(), ISyncrWiFiService.class);
        // Flag 1 is BIND_AUTO_CREATE, which creates the service if needed; the callbacks arrive in
        // WiFiServiceConnection.
        getActivity().bindService(i, connection, 1);

        dirty = false;
    }

    protected ScanResult getPrefs()
    {
        return prefs;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // listView must be assigned before this point, or setOnScrollListener throws
        // NullPointerException.
        listView.setOnScrollListener(new ScrollStateListener(this));
    }

    public void onPause()
    {
        paused = true;
        super.onPause();

        try
        {
            // Events stop before unbinding. Checking serviceBound first avoids calling
            // unbindService on a connection that never bound, which Android rejects with
            // IllegalArgumentException.
            SyncEventDispatcher.detach();

            if (serviceBound)
            {
                getActivity().unbindService(connection);
                serviceBound = false;
            }
        }
        catch (Exception e)
        {
            Log2.logError(e);
        }

        super.onPause();

    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void showDialogFragment(DialogFragment dialog)
    {
        Activity activity = getActivity();
        // Does nothing without an activity or while it is finishing. Activities other than
        // ActivityMain and ActivityTrackSyncBrowser get no dialog.
        if (activity == null)
            return;

        if (activity.isFinishing())
            return;

        if (activity instanceof ActivityMain)
            ((ActivityMain)activity).showFragment(dialog);
        else if (activity instanceof ActivityTrackSyncBrowser)
            ((ActivityTrackSyncBrowser)activity).showFragmentOnUi(dialog);
    }

    @Override
    public void onStatusChanged(String destDrive, int reason, boolean newArt)
    {
        // dirty is set here and not cleared here, so one report of new art keeps it true until the
        // next onResume.
        if (newArt)
            dirty = true;

        currentFolder = destDrive;
        // Subclasses see the new folder before any dialog for this status appears.
        onSelectionChanged();

        // Reasons not listed below show no dialog.
        switch (reason)
        {
        case 0:
            showDialogFragment(new PackageActionDialogFragment());
            break;
        case 1:
            // Reason 1 shows the confirm dialog only when mode is not already 1, so repeats are
            // ignored while it stays 1.
            if (mode != 1)
            {
                mode = 1;
                showDialogFragment(new ConfirmDialogFragment());
            }
            break;
        case 47:
            showDialogFragment(new NameEntryDialogFragment());
            break;
        case 48:
            showDialogFragment(new ErrorDialogFragment());
            break;
        case 49:
            showDialogFragment(new FinishDialogFragment());
            break;
        case 63:
            showDialogFragment(new MessageDialogFragment());
            break;
        case 64:
            showDialogFragment(new HelpDialogFragment());
            break;
        default:
            break;
        }
    }

    @Override
    public synchronized void onTrackTransferred(int artistId, String artist, String album, long transferred, long size, int track, int total)
    {
        try
        {
            // Each progress callback is synchronized and swallows exceptions, so an artist id
            // outside the ten rows, or a missing view, just drops that update.
            applyProgress(flag, artistId, artist, album, transferred, size, track, total);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public synchronized void onItemError(String artist, String album, int track, int total)
    {
        try
        {
            // Errors reuse track and total as progress: track 3 of 10 gives (3+1)/(10+1)*100 =
            // 36.4, shown as 36 on row 0.
            applyProgress(flag, 0, artist, album, track, total, track, total);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public synchronized void onTrackSynced(int artistId, String artist, String album, int track, int total)
    {
        try
        {
            applyProgress(flag, artistId, artist, album, track, total, track, total);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public synchronized void onPlaylistSynced(String folder, Playlist playlist, int count, int total, int trackProgress, int trackTotal)
    {
        try
        {
            // Playlist progress uses row 0. The folder goes in the status line and the playlist
            // name in the row text when that name is non-empty.
            applyProgress(flag, 0, folder, playlist.name, count, total, trackProgress, trackTotal);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public synchronized void onSyncFinished()
    {
        try
        {
            showMainState();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public synchronized void onFlagChanged(String message, boolean flag2)
    {
        try
        {
            // The message lands in the status text after showBrowseState has hidden the rows and
            // the content.
            showMessage(message, flag2);
        }
        catch (Exception e)
        {
        }
    }

    private void showMessage(String label, boolean isNegative)
    {
        showBrowseState();
        statusText.setText(label);
    }

    private void applyProgress(boolean stdMode, int ARTISTS, String artist, String album, long n, long p, int iterations, int size)
    {
        // Percent is (n+1)/(p+1)*100 clamped to 0..100, and the +1 stops p = 0 from dividing by
        // zero. Example: n 49 and p 99 give 50, while n 5 and p 0 give 600, clamped to 100.
        float percent = Math.max(Math.min((n + 1.0F) / (p + 1.0F) * 100.0F, 100.0F), 0.0F);

        // Count text such as "3 / 10" built from the item index and the total.
        String status = iterations + " / " + size;

        if (ARTISTS == 0)
        {
            ProgressBar pb = (ProgressBar)progressBars.get(ARTISTS);
            TextView tv = (TextView)textViews.get(ARTISTS);
            TextView count = (TextView)countViews.get(ARTISTS);
            pb.setProgress((int)percent);
            boolean enabled = pb.getVisibility() == View.VISIBLE;
            // A hidden bar gets a max of 100 and becomes visible on its first update.
            if (!enabled)
            {
                pb.setMax(100);
                pb.setVisibility(View.VISIBLE);
            }

            // On row 0 with an album, the artist goes in the status line and the album in the row.
            // Without an album, the artist goes in the row and the status line is made INVISIBLE,
            // which keeps its space.
            if (album.length() > 0)
            {
                statusText.setText(artist);
                statusText.setVisibility(View.VISIBLE);
                tv.setText(album);
                tv.setVisibility(View.VISIBLE);
            }
            else
            {
                tv.setText(artist);
                statusText.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.VISIBLE);
            }
            count.setText(status);
            count.setVisibility(View.VISIBLE);
        }
        else
        {
            ProgressBar pb = (ProgressBar)progressBars.get(ARTISTS);
            TextView tv = (TextView)textViews.get(ARTISTS);
            TextView count = (TextView)countViews.get(ARTISTS);
            pb.setProgress((int)percent);
            boolean enabled = pb.getVisibility() == View.VISIBLE;
            if (!enabled)
            {
                pb.setMax(100);
                pb.setVisibility(View.VISIBLE);
            }

            tv.setText(artist);
            tv.setVisibility(View.VISIBLE);
            count.setText(status);
            count.setVisibility(View.VISIBLE);

        }
        // The progress state leaves the rows and the status text as they were set here.
        showProgressState();
    }

    protected void showMainState()
    {
        // Each show method does its layout work only when viewState differs: 1 main, 2 message, 3
        // progress, 4 browse-only.
        if (viewState != 1)
        {
            Activity a = getActivity();
            if (a instanceof ActivityMain)
                ((ActivityMain)a).setActionProgress(false);

            // TrackSyncFragment hides the browse and content areas in this state.
            if (this instanceof TrackSyncFragment)
            {
                browseLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }
            else
            {
                contentView.setVisibility(View.VISIBLE);
                ScanResult dedi = getPrefs();
                browseLayout.setVisibility(View.VISIBLE);

                optionOneBox.setChecked(AppUtils.isOptionOneEnabled(service));
                optionTwoBox.setChecked(AppUtils.isOptionTwoEnabled(service));
                if (dedi.valid)
                    optionBox.setChecked(AppUtils.isOptionTwoEnabled(service));
                else
                    optionBox.setChecked(AppUtils.isOptionOneEnabled(service));

                // Valid and ready prefs show two separate option checkboxes. Otherwise a single
                // checkbox is shown, and its listener keeps this ScanResult to choose which option
                // it writes.
                if (dedi.valid && dedi.ready)
                {
                    optionsLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                    optionOneBox.setText(StringIds.optionOneLabel);
                    optionTwoBox.setText(StringIds.optionTwoLabel);
                    optionOneBox.setOnClickListener(new SyncOptionOneClickListener(this));
                    optionTwoBox.setOnClickListener(new SyncOptionTwoClickListener(this));
                }
                else
                {
                    optionsLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    optionBox.setText(StringIds.optionLabel);
                    optionBox.setOnClickListener(new SyncOptionThreeClickListener(this, dedi));
                }

                for (ProgressBar pb : (List<ProgressBar>)progressBars)
                    pb.setVisibility(View.GONE);

                for (TextView tv : (List<TextView>)textViews)
                    tv.setVisibility(View.GONE);

                for (TextView tv : (List<TextView>)countViews)
                    tv.setVisibility(View.GONE);

                actionButton.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                // Tapping the content area starts a sync attempt on a worker thread.
                contentView.setOnClickListener(new StartSyncClickListener(this));
            }
            viewState = 1;
        }
    }

    /**
     * Stays -1 until a show method first runs, so that first call always does its layout work.
     */
    private int viewState = -1;
    /**
     * One connection object per fragment, so onPause unbinds the same connection that onResume
     * bound.
     */
    private ServiceConnection connection = new WiFiServiceConnection(this);

    private void showBrowseState()
    {
        if (viewState != 2)
        {
            Activity a = getActivity();
            if (a instanceof ActivityMain)
                ((ActivityMain)a).setActionProgress(true);

            browseLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);

            for (ProgressBar pb : (List<ProgressBar>)progressBars)
                pb.setVisibility(View.GONE);

            for (TextView tv : (List<TextView>)textViews)
                tv.setVisibility(View.GONE);

            for (TextView tv : (List<TextView>)countViews)
                tv.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            viewState = 2;
        }

        // The stop listener is set on every call, even when the layout is already in state 2.
        actionButton.setOnClickListener(new ServiceStopClickListener(this));
    }

    protected void showBrowseOnly()
    {
        if (viewState != 4)
        {
            Activity a = getActivity();
            if (a instanceof ActivityMain)
                ((ActivityMain)a).setActionProgress(true);

            browseLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);

            for (ProgressBar pb : (List<ProgressBar>)progressBars)
                pb.setVisibility(View.GONE);

            for (TextView tv : (List<TextView>)textViews)
                tv.setVisibility(View.GONE);

            for (TextView tv : (List<TextView>)countViews)
                tv.setVisibility(View.GONE);

            actionButton.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            viewState = 4;
        }

        // The start listener is set on every call, even though this state hides the action button.
        actionButton.setOnClickListener(new ServiceStartClickListener(this));
    }

    private void showProgressState()
    {
        // Rows and the status text are left alone so applyProgress controls them.
        if (viewState != 3)
        {
            Activity a = getActivity();
            if (a instanceof ActivityMain)
                ((ActivityMain)a).setActionProgress(true);

            browseLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);
            viewState = 3;
        }
    }

    protected void initViews()
    {

        // contentView marks completion, so the lookups run once and the row lists never gain
        // duplicates on later calls.
        if (contentView == null)
        {
            rootView.findViewById(ViewIds.empty).setOnClickListener(new EmptyClickListener(this));
            ProgressBar pb;
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress1);
            // Insertion order sets the row indexes, from progress1 at index 0 to progress10 at 9;
            // the text and count views follow the same order.
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress2);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress3);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress4);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress5);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress6);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress7);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress8);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress9);
            progressBars.add(pb);
            pb = (ProgressBar)rootView.findViewById(ViewIds.progress10);
            progressBars.add(pb);

            contentView = rootView.findViewById(ViewIds.content);
            browseLayout = rootView.findViewById(ViewIds.browseLayout);
            optionsLayout = rootView.findViewById(ViewIds.optionsLayout);
            buttonLayout = rootView.findViewById(ViewIds.buttonLayout);
            optionOneBox = (CheckBox)rootView.findViewById(ViewIds.optionOne);
            optionTwoBox = (CheckBox)rootView.findViewById(ViewIds.optionTwo);
            optionBox = (CheckBox)rootView.findViewById(ViewIds.option);
            Button b = (Button)rootView.findViewById(ViewIds.button);
            ISyncrApp.applyFont(getActivity(), b);
            actionButton = (ImageView)rootView.findViewById(ViewIds.actionButton);
            statusText = (TextView)rootView.findViewById(ViewIds.status);

            TextView tv;
            tv = (TextView)rootView.findViewById(ViewIds.text1);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text2);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text3);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text4);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text5);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text6);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text7);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text8);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text9);
            textViews.add(tv);
            tv = (TextView)rootView.findViewById(ViewIds.text10);
            textViews.add(tv);


            TextView tv2;
            tv2 = (TextView)rootView.findViewById(ViewIds.count1);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count2);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count3);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count4);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count5);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count6);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count7);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count8);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count9);
            countViews.add(tv2);
            tv2 = (TextView)rootView.findViewById(ViewIds.count10);
            countViews.add(tv2);

            ISyncrApp.applyFont(getActivity(), statusText);

            for (TextView thisTV : (List<TextView>)textViews)
                ISyncrApp.applyFont(getActivity(), thisTV);
            for (TextView thisTV : (List<TextView>)countViews)
                ISyncrApp.applyFont(getActivity(), thisTV);

            // This first listener stays until showBrowseState or showBrowseOnly replaces it.
            actionButton.setOnClickListener(new RefreshClickListener(this));
        }

        // Runs on every call, even when the views already exist.
        updateView();
    }

    protected void updateView()
    {
        try
        {
            // This local mode hides the static field of the same name.
            SyncManagerMode mode = SyncManager.getMode();
            // Browse mode comes first. Otherwise the main state shows unless the service is bound
            // and syncing, in which case SyncEventDispatcher.postPending runs instead.
            if (mode == SyncManagerMode.Browse)
                showBrowseOnly();
            else
            {
                if (service == null)
                {
                    showMainState();
                }
                else
                {
                    if (!ISyncrWiFiService.isSyncing())
                        showMainState();
                    else
                        SyncEventDispatcher.postPending();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Called from onStatusChanged after currentFolder is updated.
     */
    protected abstract void onSelectionChanged();

    protected abstract void loadData();

    /**
     * Called from StartSyncRunnable on its worker thread, not on the UI thread.
     */
    protected abstract boolean isSyncAllowed();

    protected abstract void onRefreshData();
}
