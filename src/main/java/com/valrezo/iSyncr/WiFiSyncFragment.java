/*
 * Runs the Wi-Fi sync screen. A handler loop checks the Wi-Fi state and shows either a no-Wi-Fi or
 * not-connected panel, or the host list. Picking a host asks the sync service for that host's
 * playlists, and the playlist view then replaces the host list. currentState records which of the
 * host list (0) and the playlist (1) is shown, and a ten-second timer brings up help panels when
 * no host appears. Service callbacks are synchronized on the fragment, and onHostsUpdated posts
 * its UI work with runOnUiThread; the host list and decoded icons are static and shared by every
 * instance.
 */
package com.valrezo.iSyncr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrezo.iSyncr.WiFi.HostInfo;
import com.valrezo.iSyncr.WiFi.ISyncrWiFiService;
import com.valrezo.iSyncr.WiFi.PlaylistSyncDrive;
import com.valrezo.iSyncr.WiFi.PlaylistSyncEntry;
import com.valrezo.iSyncr.WiFi.PlaylistSyncStatus;
import com.valrezo.iSyncr.WiFi.SyncManager;
import com.valrezo.iSyncr.WiFi.SyncManagerMode;
import com.valrezo.iSyncr.WiFi.SyncManagerProperties;
import com.valrezo.iSyncr.WiFi.callbacks.MapListener;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.DeviceCapabilities;
import com.valrezo.tools.ScanResult;
import com.valrezo.tools.ui.QuickAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class WiFiSyncFragment extends SyncFragment implements View.OnCreateContextMenuListener, MapListener {
    
    /**
     * Decoded by loadPlaylist and shared by all instances; a null statusIcon means the icons have
     * not been decoded yet.
     */
    static Bitmap statusIcon = null;
    static Bitmap syncOnIcon = null;
    static Bitmap syncOffIcon = null;
    static Bitmap syncErrorIcon = null;
    
    /**
     * Sync icons with the socket overlay drawn on their top-left corner by overlayBitmaps.
     */
    static Bitmap syncOnIconBlend = null;
    static Bitmap syncOffIconBlend = null;
    static Bitmap syncErrorIconBlend = null;
    
    /**
     * Sync icons with the server overlay drawn on their top-left corner.
     */
    static Bitmap syncOnIconAlt = null;
    static Bitmap syncOffIconAlt = null;
    static Bitmap syncErrorIconAlt = null;
    
    /**
     * Set true in onCreate; onResume finishes the activity whenever it reads false.
     */
    private static Boolean active = false;
    /**
     * Hosts shown in the host list, shared by every instance and read by position in
     * HostItemClickListener. updateHostAdapter puts a null entry in it when it is empty, standing
     * for manual connection, and computeWifiDelay clears it while Wi-Fi is off or unconnected.
     */
    final static List hostList = new ArrayList();
    
    private ListView hostListView;
    private ProgressDialogFragment3 progressDialog;
    private ProgressDialogFragment2 connectDialog;
    private View stubView;
    private View mainLayout;
    private View messageLayout;
    private TextView titleView;
    private TextView detailView;
    private TextView primaryView;
    private TextView secondaryView;
    private View extraView;
    /**
     * True between onPause and onResume; scheduleUpdate queues nothing while it is set.
     */
    private boolean isPaused;
    private Button retryButton;
    private TextView errorTitle;
    private TextView errorMessage;
    /**
     * Shows the menu for a tapped playlist row; its thread is stopped with quitThread in
     * onDestroy.
     */
    private PlaylistItemMenuTask menuTask;
 
    PlaylistEntryStore entryStore = new PlaylistEntryStore(this);
    /**
     * Playlist name passed to service.runCommand; onCreate turns a missing name into an empty
     * string.
     */
    private String playlistName = null;
    PlaylistItemListAdapter playlistAdapter = null;
    private HostInfoListAdapter hostAdapter = null;
    /**
     * Set by computeWifiDelay; loadData acts only when both this flag and wifiConnected are true.
     */
    private boolean wifiEnabled = false;
    private boolean wifiConnected = false;
    SyncManagerMode syncMode = SyncManagerMode.Sync;
    /**
     * -1 before any layout is chosen, 0 while the host list is shown and 1 while the playlist is
     * shown. showMainLayout and showPlaylistView skip their work when the screen is already in
     * their state.
     */
    private int currentState = -1;
    /**
     * Receives message code 1 from scheduleUpdate.
     */
    final Handler handler2 = new WifiMessageHandler(this);
    /**
     * Pending no-hosts timeout; it is created, cancelled and cleared only under the fragment's
     * lock.
     */
    Timer timer = null;
    /**
     * Most recent popup built by showContextMenu.
     */
    QuickAction quickAction;

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        active = true;
        menuTask = new PlaylistItemMenuTask(this, getActivity());
        try {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getBooleanExtra("withtabs", false)) {
                flag = true;
            }
            if (icicle != null) {
                playlistName = icicle.getString("playlist");
            }
            else {
                playlistName = intent.getStringExtra("playlist");
            }
            if (playlistName == null) {
                playlistName = "";
            }
            // Ensure sync mode is set.
            SyncManager.setMode(syncMode);
        }
        catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view that the state methods later change, so these fields are filled
        // before any of those methods runs.
        rootView = inflater.inflate(LayoutIds.wifiSync, null);
        listView = (ListView) rootView.findViewById(ViewIds.playlistList);
        emptyView = rootView.findViewById(ViewIds.playlistEmpty);
        hostListView = (ListView) rootView.findViewById(ViewIds.hostList);
        mainLayout = rootView.findViewById(ViewIds.mainLayout);
        messageLayout = rootView.findViewById(ViewIds.messageLayout);
        titleView = (TextView) rootView.findViewById(ViewIds.messageTitle);
        detailView = (TextView) rootView.findViewById(ViewIds.messageDetail);
        primaryView = (TextView) rootView.findViewById(ViewIds.messagePrimary);
        secondaryView = (TextView) rootView.findViewById(ViewIds.messageSecondary);
        extraView = rootView.findViewById(ViewIds.messageExtra);

        ISyncrApp.applyFont(getActivity(), titleView);
        ISyncrApp.applyFont(getActivity(), detailView);
        ISyncrApp.applyBoldFont(getActivity(), primaryView);
        ISyncrApp.applyBoldFont(getActivity(), secondaryView);

        // Keeps row children from taking focus so that row taps reach HostItemClickListener.
        hostListView.setItemsCanFocus(false);
        hostListView.setOnItemClickListener(new HostItemClickListener(this));

        // currentState is still -1 here, so the host layout is set up even without force.
        showMainLayout(false);
        return rootView;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Drops any help message and pending timeout left from before the pause.
		hideStatus();
        // isPaused is cleared before scheduleUpdate, which queues nothing while it is set; a delay
        // of 0 runs the first Wi-Fi check at once.
        isPaused = false;
        
        if (!active) {
            getActivity().finish();
        }
        else {
            scheduleUpdate(0);
            
            // service may still be null here; loadData also calls refreshFromService later.
            if (service != null) {
                refreshFromService();
            }
            
            ISyncrApp.trackScreen("WiFiSync");
            if (AppUtils.shouldShowSfsc(getActivity())) {
                ISyncrApp.trackScreen("1WiFiSync");
                AppUtils.clearSfsc(getActivity());
            }
        }
	}
	
	/**
     * If a sync is still running, connects to its host.
     */
    private void refreshFromService() {
        if (ISyncrWiFiService.isSyncing()) {
            connectToHost(ISyncrWiFiService.getCurrentHost());
        }
	}

	@Override
    public void onPause() {
        super.onPause();
        // Set before the timer is cancelled, so no later scheduleUpdate call queues another check.
        isPaused = true;
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        if (menuTask != null) {
            menuTask.quitThread();
        }
    }

    /**
     * Schedules a check of the WiFi state.
     * @param delay Time before the check is run.
     */
    synchronized void scheduleUpdate(long delay) {
        if (!isPaused) {
            Message msg = handler2.obtainMessage(1);
            handler2.removeMessages(1);
            handler2.sendMessageDelayed(msg, delay);
        }
    }

	/**
	 * Shows correct state depending on WiFi settings.
	 * @return the amount of time to wait before performing another check.
	 */
    final long computeWifiDelay() {
        long delay = 0;

        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            delay = 100;
        }
        else {
            // "wifi" is the value of Context.WIFI_SERVICE.
            final WifiManager wifiManager = (WifiManager) activity.getSystemService("wifi");
            if (wifiManager == null || AppLauncher.isWifiApEnabled(wifiManager)) {
                wifiEnabled = true;
                wifiConnected = true;
            }
            else {
                wifiEnabled = wifiManager.isWifiEnabled();
                if (wifiEnabled) {
                    try {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        String ssid = info.getSSID();
                        if (ssid != null && ssid.length() > 0) {
                            wifiConnected = true;
                        }
                        else {
                            wifiConnected = false;
                        }
                    }
                    catch (SecurityException e) {
                        // When the connection details cannot be read, the device is treated as
                        // connected.
                        wifiConnected = true;
                    }
                }
                else {
                    wifiConnected = false;
                }
            }
    
            if (!wifiEnabled) {
                // Clearing the selection and the host list means a later connection starts again
                // from the host list.
                resetSelection();
                hostList.clear();
                showNoWifiState();
                delay = 100;
            }
            else if (!wifiConnected) {
                delay = 500;
                resetSelection();
                hostList.clear();
                showNotConnectedState();
            }
            else {
                // Forced so that the host layout replaces a no-Wi-Fi panel even while currentState
                // is already 0, since the no-Wi-Fi panels do not change currentState.
                showMainLayout(true);
            }
        }
        return delay;
    }

	/**
     * Called when wireless is not enabled to show appropriate message.
     */
    private void showNoWifiState() {
        ensureNoWifiViews();
        errorTitle.setText(StringIds.wifiOffTitle);
        errorMessage.setText(StringIds.wifiOffMessage);
        // The button gets a new listener and label each time because the no-Wi-Fi and
        // not-connected states share it.
        retryButton.setOnClickListener(new WifiEnableClickListener(this));
        retryButton.setText(StringIds.wifiOffButton);
    }

	private void ensureNoWifiViews() {
	    // The stub is inflated only on first use, because a ViewStub can be inflated once and then
	    // leaves the view tree; stubView stays the handle to the inflated layout.
	    if (stubView == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(ViewIds.noWifiStub);
            stub.inflate();
            stubView = rootView.findViewById(ViewIds.noWifiLayout);
            retryButton = (Button) stubView.findViewById(ViewIds.noWifiButton);
            ISyncrApp.applyFont(getActivity(), retryButton);
            errorTitle = (TextView) stubView.findViewById(ViewIds.noWifiTitle);
            errorMessage = (TextView) stubView.findViewById(ViewIds.noWifiMessage);	    }

        // Hides every other content view so that only the Wi-Fi message shows.
        emptyView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        stubView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
	}

	/**
	 * Called when wireless is enabled but not connected to show appropriate message.
	 */
    private void showNotConnectedState() {
        ensureNoWifiViews();
        errorTitle.setText(StringIds.notConnectedTitle);
        errorMessage.setText(StringIds.notConnectedMessage);
        retryButton.setOnClickListener(new WirelessSettingsClickListener(this));
        retryButton.setText(StringIds.notConnectedButton);
    }

	protected void onPlaylistItemClick(ListView l, View v, int position, long id) {
        menuTask.showMenu(v, position);
    }

	/**
	 * Menu for the playlist header row. Loops start at index 1, leaving out row 0, the row whose
	 * long press opens this menu.
	 */
	void showContextMenu(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            ScanResult prefs = StorageConfig.load(activity);
            boolean showDriveMenu = prefs.valid && prefs.ready;
            // When storage prefs are not valid and ready, no popup is shown and the entries change
            // directly. With no entry marked Add, the host is refreshed and every entry becomes
            // Add on the default drive. With any entry marked Add, the default drive is synced and
            // every entry becomes Scheduled.
            if (!showDriveMenu) {
                // Check whether any playlist is marked to be added
                boolean noneSelected = true;
                for (int i = 1; i < playlistAdapter.getCount(); i++) {
                    PlaylistSyncEntry e = (PlaylistSyncEntry) playlistAdapter.getItem(i);
                    if (e.status == PlaylistSyncStatus.Add) {
                        noneSelected = false;
                        break;
                    }
                }
                if (noneSelected) {
                    service.refreshHost(hostInfo);
                    for (int i = 1; i < playlistAdapter.getCount(); i++) {
                        PlaylistSyncEntry e = (PlaylistSyncEntry) playlistAdapter.getItem(i);
                        e.status = PlaylistSyncStatus.Add;
                        e.drive = PlaylistSyncDrive.Default;
                        entryStore.setEntry(i, e);
                    }
                    activity.runOnUiThread(new RefreshPlaylistsRunnable(this));
                }
                else {
                    service.syncDrive(hostInfo, PlaylistSyncDrive.Default);
                    for (int i = 1; i < playlistAdapter.getCount(); i++) {
                        PlaylistSyncEntry e = (PlaylistSyncEntry) playlistAdapter.getItem(i);
                        e.status = PlaylistSyncStatus.Scheduled;
                        e.drive = PlaylistSyncDrive.Default;
                        entryStore.setEntry(i, e);
                    }
                    activity.runOnUiThread(new ReloadPlaylistsRunnable(this));
                }
            }
            else {
                // With prefs valid and ready, the popup offers Sync all when no entry is marked
                // Add. Otherwise it offers a choice of default, internal or external drive, whose
                // ids 0, 1 and 2 are passed to DriveChoiceCallback.
                boolean noneAdded = true;
                for (int i = 1; i < playlistAdapter.getCount(); i++) {
                    PlaylistSyncEntry e = (PlaylistSyncEntry) playlistAdapter.getItem(i);
                    if (e.status == PlaylistSyncStatus.Add) {
                        noneAdded = false;
                        break;
                    }
                }
                if (noneAdded) {
                    quickAction = new QuickAction(activity, 300);
                    quickAction.addItem(0, getString(StringIds.syncAll));
                    quickAction.setOnItemSelectListener(new SyncAllItemsCallback(this, activity));
                    quickAction.show(v);
                }
                else if (showDriveMenu) {
                    quickAction = new QuickAction(activity, 300);
                    quickAction.addItem(0, getString(StringIds.driveDefault));
                    quickAction.addItem(1, getString(StringIds.driveInternal));
                    quickAction.addItem(2, getString(StringIds.driveExternal));
                    quickAction.setOnItemSelectListener(new DriveChoiceCallback(this, 0, 1, 2, activity));
                    quickAction.show(v);
                }
                else {
                    quickAction = new QuickAction(activity, 300);
                    quickAction.addItem(0, getString(StringIds.scheduleAll));
                    quickAction.setOnItemSelectListener(new ScheduleAllItemsCallback(this, activity));
                    quickAction.show(v);
                }
            }
        }
    }

    /**
     * The first call, while playlistAdapter is null, decodes the icons if needed and builds the
     * adapter and listeners. Later calls only switch to the playlist view and refill the existing
     * adapter from entryStore. resetSelection nulls the adapter, so the next call rebuilds it.
     */
    final void loadPlaylist() {
        if (playlistAdapter == null) {
            // The icons are static, so they are decoded only while statusIcon is null, even across
            // new fragments.
            if (statusIcon == null) {
                Bitmap socketIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.socketOverlay);
                Bitmap serverIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.serverOverlay);
                statusIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.statusIcon);
                syncOnIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.syncOn);
                syncOffIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.syncOff);
                syncErrorIcon = BitmapFactory.decodeResource(getResources(), DrawableIds.syncError);
    
                syncOnIconBlend = overlayBitmaps(syncOnIcon, socketIcon);
                syncOffIconBlend = overlayBitmaps(syncOffIcon, socketIcon);
                syncErrorIconBlend = overlayBitmaps(syncErrorIcon, socketIcon);
                
                syncOnIconAlt = overlayBitmaps(syncOnIcon, serverIcon);
                syncOffIconAlt = overlayBitmaps(syncOffIcon, serverIcon);
                syncErrorIconAlt = overlayBitmaps(syncErrorIcon, serverIcon);
            }
    
            showPlaylistView();
            initViews();
    
            ListView lv = (ListView) rootView.findViewById(ViewIds.playlistList);
            lv.setOnCreateContextMenuListener(this);
            lv.setTextFilterEnabled(true);
            List entries = entryStore.getEntries();
            FragmentActivity activity = getActivity();
            // Without an activity playlistAdapter stays null, so the next call goes through this
            // branch again.
            if (activity != null) {
                playlistAdapter = new PlaylistItemListAdapter(this, activity, LayoutIds.playlistRow, ViewIds.playlistRowText, entries);
                lv.setAdapter(playlistAdapter);
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new PlaylistItemClickListener(this, lv));
                lv.setOnItemLongClickListener(new PlaylistItemLongClickListener(this));
            }
        }
        else {
            showPlaylistView();
            entryStore.fillAdapter(playlistAdapter);
        }
    }

    /**
     * With storage prefs valid and ready, a long press acts like a tap. Otherwise row 0 opens the
     * header menu, and any other row opens the track browser for that playlist and the current
     * host. A null prefs result does nothing, and any exception is swallowed.
     */
    protected void onPlaylistItemLongClick(AdapterView parent, View view, int position, long id) {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                ScanResult prefs = getPrefs();
                if (prefs != null) {
                    if (prefs.valid && prefs.ready) {
                        onPlaylistItemClick(null, view, position, id);
                    }
                    else {
                        if (position == 0) {
                            showContextMenu(view);
                        }
                        else {
                            PlaylistSyncEntry pse = entryStore.getEntry(position);
                            Intent launchTrackEdit = new Intent();
                            launchTrackEdit.setComponent(new ComponentName(service, ActivityTrackSyncBrowser.class));
                            launchTrackEdit.putExtra("Playlist", pse.playlist);
                            launchTrackEdit.putExtra("HostInfo", (Parcelable) hostInfo);
                            startActivity(launchTrackEdit);
                            // The same entry is stored back at its position, then a playlist
                            // reload is posted to the UI thread.
                            entryStore.setEntry(position, pse);
    
                            activity.runOnUiThread(new PlaylistReloadRunnable(this));
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Draw the content from the second bitmap onto the top-left corner of the first.
     * @param b1 the base bitmap.
     * @param b2 the bitmap to overlay on the first.
     * @return a Bitmap with dimensions of b1 and the contents of b1 and b2.
     */
    private Bitmap overlayBitmaps(Bitmap b1, Bitmap b2) {
        Bitmap composed = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), b1.getConfig());
        Canvas canvas = new Canvas(composed);
        canvas.drawBitmap(b1, new Matrix(), null);
        canvas.drawBitmap(b2, new Matrix(), null);
        return composed;
    }

    /**
     * A null host, as from the placeholder row in hostList, opens the name input dialog. Otherwise
     * the host is remembered and a command for playlistName is sent. The progress dialog is shown
     * only if none is open, and onMapReceived or onSelectionChanged closes it.
     */
    void connectToHost(HostInfo hi) {
        if (hi == null) {
            showDialogFragment(new NameInputDialogFragment());
        }
        else {
            ActivityMain tba = (ActivityMain) getActivity();
            if (tba != null && !tba.isFinishing()) {
                tba.setMenuItemVisible(true);
            }
    
            hostInfo = hi;
            if (progressDialog == null) {
                progressDialog = new ProgressDialogFragment3();
                showDialogFragment(progressDialog);
            }
            service.runCommand(hostInfo, playlistName);
        }
    }

    @Override
    public synchronized void onPropertiesReceived(final SyncManagerProperties smp) {
        try {
        syncProperties = smp;
        service.setMode(syncMode);

        if (ISyncrWiFiService.isSyncing() && syncProperties.host != null) {
            hostInfo = syncProperties.host;
        }
        if (mode == 0) {
            if (hostInfo != null) {
                connectToHost(hostInfo);
            }
            else {
                onHostsUpdated(new ArrayList());
                service.startServer();
            }
        }
        }
        catch (Exception e) {
        }
    }

    /**
     * Skipped when the activity is gone or a message is already on screen. hideStatus cancels any
     * earlier timer first, so at most one timeout is pending. After 10000 ms, ten seconds,
     * ShowStatusTimerTask shows the no-hosts help.
     */
    private synchronized void startTimeout() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || messageLayout.getVisibility() == View.VISIBLE) {
            // Don't start timer if activity is not visible or message is currently displayed.
            return;
        }
        hideStatus();
        timer = new Timer();
        timer.schedule(new ShowStatusTimerTask(this, activity), 10000);
    }

    /**
     * First of three help panels. Its primary text opens the Wi-Fi help, and its secondary text
     * moves to showBrowseState, whose links lead in turn to showProgressState. On phones the host
     * list and its header are hidden; hideStatus shows them again.
     */
    final void showStatusMessage() {
        FragmentActivity cwa = getActivity();
        if (cwa != null) {
            if (DeviceCapabilities.isPhone(cwa)) {
                rootView.findViewById(ViewIds.hostListHeader).setVisibility(View.GONE);
                hostListView.setVisibility(View.GONE);
            }
    
            titleView.setText(StringIds.noHostsTitle);
            detailView.setText(StringIds.noHostsMessage);
            primaryView.setText(StringIds.noHostsHelp);
            secondaryView.setText(StringIds.noHostsNext);
            secondaryView.setVisibility(View.VISIBLE);
            extraView.setVisibility(View.VISIBLE);
    
            primaryView.setOnClickListener(new ActivityReturnClickListener(this, cwa));
            secondaryView.setOnClickListener(new ErrorRetryClickListener(this));
    
            Animation hai = AnimationUtils.loadAnimation(cwa, AnimIds.messageIn);
            messageLayout.startAnimation(hai);
            messageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Firewall panel: the primary text opens the platform's firewall help page, and the secondary
     * text moves on to showProgressState.
     */
    protected void showBrowseState() {
        Activity activity = getActivity();
        if (activity != null) {
            titleView.setText(StringIds.firewallTitle);
            detailView.setText(StringIds.firewallMessage);
            primaryView.setText(StringIds.firewallHelp);
            secondaryView.setText(StringIds.firewallNext);
            secondaryView.setVisibility(View.VISIBLE);
            extraView.setVisibility(View.VISIBLE);
    
            primaryView.setOnClickListener(new FirewallHelpClickListener(this, activity));
            secondaryView.setOnClickListener(new SetupHelpClickListener(this));
    
            Animation hai = AnimationUtils.loadAnimation(activity, AnimIds.messageIn);
            messageLayout.startAnimation(hai);
            messageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last panel; its title string is reused as the primary link text.
     */
    protected void showProgressState() {
        Activity activity = getActivity();
        if (activity != null) {
            titleView.setText(StringIds.networkTitle);
            detailView.setText(StringIds.networkMessage);
            primaryView.setText(StringIds.networkTitle);
            secondaryView.setText(StringIds.networkSettings);
            secondaryView.setVisibility(View.VISIBLE);
            extraView.setVisibility(View.VISIBLE);
    
            primaryView.setOnClickListener(new OwnerActivityClickListener(this, activity));
            secondaryView.setOnClickListener(new SettingsIntentClickListener(this, activity));
    
            Animation hai = AnimationUtils.loadAnimation(activity, AnimIds.messageIn);
            messageLayout.startAnimation(hai);
            messageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes showStatusMessage: it restores the host list on phones, cancels the pending timeout
     * and hides the message panel. All of this is skipped when there is no activity or it is
     * finishing.
     */
    final synchronized void hideStatus() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (DeviceCapabilities.isPhone(activity)) {
                rootView.findViewById(ViewIds.hostListHeader).setVisibility(View.VISIBLE);
                hostListView.setVisibility(View.VISIBLE);
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // The guard covers calls made before onCreateView has set messageLayout.
            if (messageLayout != null) {
                messageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * force redraws the host layout even when currentState is already 0. It also refreshes the
     * host adapter, which may start the no-hosts timeout, and hides the activity's menu item.
     */
    private void showMainLayout(boolean force) {
        if (force || currentState != 0) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                if (stubView != null) {
                    stubView.setVisibility(View.GONE);
                }
                updateHostAdapter();
    
                currentState = 0;
                ActivityMain tba = (ActivityMain) activity;
                if (tba != null) {
                    tba.setMenuItemVisible(false);
                }
            }
        }
    }

    /**
     * The state check makes repeated calls from loadPlaylist do nothing here. On a switch it first
     * clears any help message, and it ends by showing the activity's menu item.
     */
    private void showPlaylistView() {
        if (currentState != 1) {
            hideStatus();
            rootView.setBackgroundResource(ColorIds.playlistBackground);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            if (stubView != null) {
                stubView.setVisibility(View.GONE);
            }
            currentState = 1;
            ActivityMain tba = (ActivityMain) getActivity();
            if (tba != null) {
                tba.setMenuItemVisible(true);
            }
        }
    }

    @Override
    public synchronized void onHostsUpdated(List list) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new PlaylistListUpdateTask(this, list));
        }
    }

    /**
     * Example: an empty list becomes [null], size 1, so the no-hosts timeout starts; once a real
     * host sits beside the placeholder, size 2, no timeout is started. The adapter is created on
     * first use and notified on every call with a live activity.
     */
    final void updateHostAdapter() {
        if (hostList.size() == 0) {
            hostList.add(null); // Add blank entry for manual connection option.
        }
        if (hostList.size() < 2) {
            // No host found yet, show help after a timeout.
            startTimeout();
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (hostAdapter == null) {
                hostAdapter = new HostInfoListAdapter(this, activity, LayoutIds.hostRow, ViewIds.hostRowText, hostList);
                hostListView.setAdapter(hostAdapter);
            }
            hostAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void onHostFound(HostInfo hi) {
        try {
        if (hi == null) {
            showDialogFragment(new HelpDialogFragment());
        }
        else {
            if (connectDialog != null) {
                connectDialog.dismiss();
                connectDialog = null;
            }
            connectToHost(hi);
        }
        }
        catch (Exception e) {
            Log2.logException(e);
        }
    }

    @Override
    public synchronized void onMapReceived(Map map) {
        try {
        if (entryStore == null) {
            Log2.logWarning("no updating playlist because map is null");
        }
        else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            entryStore.populate(map);
            if (map.size() <= 0) {
                FragmentActivity cwa = getActivity();
                if (cwa != null) {
                    Toast.makeText(cwa, getString(StringIds.noPlaylists), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                loadPlaylist();
            }
        }
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void loadData() {
        if (wifiConnected && wifiEnabled) {
            if (dirty) {
                initViews();
                if (hostInfo != null) {
                    service.runCommand(hostInfo, playlistName);
                }
            }
            service.sendStatus();
            refreshFromService();
        }
    }

    @Override
    protected void onRefreshData() {
    }

	/**
	 * Checks the input before contacting anything: four dot-separated parts, each 0 to 255, and a
	 * port from 1024 to 65535, so port 80 fails and 1024 passes. A valid pair opens the connect
	 * dialog, if none is open, and pings the host; onHostFound later closes that dialog. Invalid
	 * input shows the info dialog.
	 */
	public void connectManual(String ipAddress, String port) {
        if (isValidAddress(ipAddress) && isValidPort(port)) {
            if (connectDialog == null) {
                connectDialog = new ProgressDialogFragment2();
                showDialogFragment(connectDialog);
            }
            HostInfo hi = new HostInfo(ipAddress, port);
            if (service != null) {
                service.pingHost(hi);
            }
        }
        else {
            showDialogFragment(new InfoDialogFragment());
        }
    }

    /**
     * Expects a v4 IP address in the format x.x.x.x
     * @param address the address to validate.
     * @return True if address is a valid v4 host ip
     */
    private boolean isValidAddress(String address) {
        boolean valid = false;
        String[] sections = address.split("\\.");
        if (sections.length == 4) {
            valid = true;
            for (int i = 0; i < sections.length && valid; i++) {
                valid = isInRange(sections[i], 0, 255);
            }
        }
        return valid;
    }

    private boolean isValidPort(String port) {
        return isInRange(port, 1024, 65535);
    }

    /**
     * Both bounds are inclusive; text that is not an integer gives false.
     */
    private boolean isInRange(String num, int min, int max) {
        boolean valid = false;
        try {
            int value = Integer.parseInt(num);
            valid = value >= min && value <= max;
        }
        catch (Exception e) {
            // Any parse errors result in invalid value.
        }
        return valid;
    }

    /**
     * Closes the progress dialog, forgets the host and the adapter, and forces the host layout
     * back.
     */
    public void resetState() {
        onSelectionChanged();
        resetSelection();
        showMainLayout(true);
    }

    @Override
    protected void onSelectionChanged() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Nulling the adapter makes the next loadPlaylist build a new one.
     */
    private void resetSelection() {
        hostInfo = null;
        playlistAdapter = null;
    }

    public void cancelSync() {
        resetState();
    }

    /**
     * Reconnects to the remembered host, or falls back to the host list when there is none.
     */
    public void reconnect() {
        if (hostInfo != null) {
            connectToHost(hostInfo);
        }
        else {
            resetState();
        }
    }

	@Override
    protected boolean isSyncAllowed() {
        boolean syncAllowed = false;
        ScanResult prefs = StorageConfig.load(service);
        PlaylistSyncDrive defaultDrive = AppUtils.getDefaultDrive(service, prefs);
        boolean saw = defaultDrive == PlaylistSyncDrive.SDCard;
        for (int i = 1; i < playlistAdapter.getCount(); i++) {
            PlaylistSyncEntry pse = (PlaylistSyncEntry) playlistAdapter.getItem(i);
            if (pse.status == PlaylistSyncStatus.Scheduled) {
                if (pse.drive == PlaylistSyncDrive.SDCard || (saw && pse.drive == PlaylistSyncDrive.Default)) {
                    syncAllowed = true;
                    break;
                }
            }
        }
        return syncAllowed;
    }
}
