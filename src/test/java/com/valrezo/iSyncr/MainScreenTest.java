/*
 * Drives the app's main activity under Robolectric the way a user would, checking the start-up
 * pages, the trial prompt, drawer navigation, recreation, back and home handling, the options menu
 * and the name dialogs. Every test builds its screens through start(), which sets the activity up
 * and then pumps frames until a page fills the content frame. setUp must run first so the media
 * provider stub, the WiFi service host and mounted external storage are in place. waitFor and
 * settle both rest on frame(), which advances the main looper, draws the window and briefly
 * sleeps. Results are read back from the fragment manager, the drawer layout and the shadow
 * application's queues of started activities and services.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.media.MediaProviderStub;
import stub.phone.ServiceHost;

/** The main screen as a user meets it: first start, splash, drawer pages, back, home and options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        MediaProviderStub.register();
        ServiceHost.register(com.valrezo.iSyncr.WiFi.ISyncrWiFiService.class);
        // Code that checks the storage state sees a mounted card in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper (drawing frames, as a phone does while the drawer slides) and the app's threads until the condition holds. */
    static void waitFor(ActivityMain a, BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not looper time, because each frame also sleeps and
        // lets real threads run. When the limit passes, the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each frame, so a condition that already holds returns
        // without advancing anything.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not reached in 10 s");
            }
            frame(a);
        }
    }

    static void frame(ActivityMain a) {
        // Advances the paused main looper clock by 50 ms and runs every task due in that span, so
        // posted runnables and animations step forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = a.getWindow().getDecorView();
        // Drawing the decor view lets views step their animations as they would on a device. Each
        // side is at least 1 because createBitmap rejects zero sizes, which the view has before
        // its first layout.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        try {
            // A short real sleep gives the app's own threads a chance to post their results before
            // the next idle.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // Wrapped so that callers need not declare InterruptedException; an interrupt fails
            // the test.
            throw new RuntimeException(e);
        }
    }

    /** Lets half a second pass, for steps that must show nothing new. */
    static void settle(ActivityMain a) {
        // Ten frames of 50 ms of looper time each make up the half second.
        for (int i = 0; i < 10; i++) {
            frame(a);
        }
    }

    static ActivityMain start() {
        // setup() takes the activity through create, start, resume and visible. The wait then
        // covers a first page that is added only after those calls return.
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        waitFor(a, () -> a.getSupportFragmentManager().findFragmentById(ViewIds.content_frame) != null);
        return a;
    }

    static Fragment page(ActivityMain a) {
        // Null until some page has been added to the content frame.
        return a.getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
    }

    /** The dialog of this class on screen, if any (start-up prompts may show over one another). */
    static <T extends Fragment> T shown(ActivityMain a, Class<T> type) {
        // Returns the first added match in fragment manager order; a listed fragment that is no
        // longer added is skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    static AlertDialog alert(Fragment f) {
        // The fragment must be a DialogFragment holding an AlertDialog, otherwise a cast throws
        // ClassCastException.
        return (AlertDialog) ((DialogFragment) f).getDialog();
    }

    static boolean drawerOpen(ActivityMain a) {
        // Reports the layout's state for the list's drawer; callers wrap it in waitFor because the
        // slide takes several frames.
        return ((DrawerLayout) a.findViewById(ViewIds.drawer_layout)).isDrawerOpen(a.findViewById(ViewIds.drawer_list));
    }

    static void tapDrawer(ActivityMain a, int position) {
        ListView list = (ListView) a.findViewById(ViewIds.drawer_list);
        // A null view is enough for performItemClick to reach the list's item click listener with
        // this position and id. settle then lets the page change and the drawer close run.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        settle(a);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsSplashThenTrialPromptOnce() {
        ActivityMain a = start();
        assertTrue(page(a) instanceof SplashFragment);
        waitFor(a, () -> shown(a, PurchasePromptDialog.class) != null);
        // AppUtils.isKat must hold by the time the prompt is up.
        assertTrue(AppUtils.isKat(a));
        alert(shown(a, PurchasePromptDialog.class)).getButton(Dialog.BUTTON_NEGATIVE).performClick(); // Upgrade
        settle(a);
        assertEquals("market://details?id=com.valrezo.iSyncr", nextStarted().getDataString());

        // The second activity sees what the first one stored, so a missing prompt here shows the
        // prompt is shown only once.
        ActivityMain again = start();
        assertTrue(page(again) instanceof SplashFragment);
        // Two settles give a full second in which a late prompt could still appear.
        settle(again);
        settle(again);
        assertNull(shown(again, PurchasePromptDialog.class));
    }

    @Test
    public void splashButtonsOpenUsbAndWifiAndItsBoxIsKept() {
        ActivityMain a = start();
        // The first splash button leads to the USB page and its action bar title, the second to
        // the WiFi page.
        a.findViewById(ViewIds.firstButton).performClick();
        settle(a);
        assertTrue(page(a) instanceof UsbSyncFragment);
        assertEquals("USB sync", a.getSupportActionBar().getTitle());

        ActivityMain b = start();
        b.findViewById(ViewIds.secondButton).performClick();
        settle(b);
        assertTrue(page(b) instanceof WiFiSyncFragment);

        ActivityMain c = start();
        // After the splash box is clicked, isUsp reads false, and the next start opens the WiFi
        // page instead of the splash.
        c.findViewById(ViewIds.splashCheckBox).performClick();
        assertFalse(AppUtils.isUsp(c));
        ActivityMain d = start();
        assertTrue(page(d) instanceof WiFiSyncFragment);
    }

    @Test
    public void drawerOpensEachPage() {
        ActivityMain a = start();
        // The index is the drawer row position. Null marks rows that open no page: 2 and 8 are
        // inert, 6 leads to the dismiss dialog, 7 to the player app and 9 to settings.
        Class<?>[] pages = { WiFiSyncFragment.class, UsbSyncFragment.class, null, WiFiLogFragment.class, PlaylistListFragment.class,
                PlaylistSelectorFragment.class, null, null, null, null, HelpFragment.class };
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                tapDrawer(a, i);
                assertEquals("page " + i, pages[i], page(a).getClass());
                // currentPage follows the tapped row, and titleIds is indexed by the same
                // position, so the title matches the row.
                assertEquals(i, a.currentPage);
                assertEquals(a.getString(ActivityMain.titleIds[i]), a.getSupportActionBar().getTitle());
            }
        }
        // the header and the separator rows do nothing
        for (int i : new int[] { 2, 8 }) {
            Fragment before = page(a);
            tapDrawer(a, i);
            assertEquals(before, page(a));
            // The value stays 10, the help row tapped last in the loop above, so inert rows change
            // neither the page nor the index.
            assertEquals(10, a.currentPage);
        }

        tapDrawer(a, 9);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        tapDrawer(a, 7); // no player app: the chooser, whose OK opens the market
        waitFor(a, () -> shown(a, PlayerChoiceDialogFragment.class) != null);
        alert(shown(a, PlayerChoiceDialogFragment.class)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle(a);
        assertEquals("market://details?id=com.valrezo.AnotherMusicPlayer", nextStarted().getDataString());

        // with the player app installed, its launcher activity opens
        android.content.ComponentName player = new android.content.ComponentName("com.valrezo.AnotherMusicPlayer", "com.valrezo.AnotherMusicPlayer.Main");
        // Registering the activity with a MAIN and LAUNCHER filter lets the package manager
        // resolve a launch intent for that package, so the next tap starts it instead of the
        // chooser.
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(player);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(player, launcher);
        tapDrawer(a, 7);
        assertEquals(player, nextStarted().getComponent());
    }

    @Test
    public void aRecreatedScreenReopensItsPage() {
        // The controller is kept so that recreate() can run on the same activity. recreate() saves
        // state, destroys the activity and builds a new one, which c.get() then returns.
        org.robolectric.android.controller.ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        tapDrawer(c.get(), 3);
        c.recreate();
        ActivityMain again = c.get();
        settle(again);
        assertEquals(3, again.currentPage);
        assertTrue(page(again) instanceof WiFiLogFragment);
        assertEquals(again.getString(StringIds.wifi_log), again.getSupportActionBar().getTitle());
        // The screen listens for the migration's news only while it is shown.
        assertEquals(1, shadowOf(again.getApplication()).getReceiversForIntent(new Intent(MigrationService.broadcastAction)).size());
    }

    @Test
    public void selectDriveShowsTheDismissDialogWhenTheLicenceRefuses() {
        ActivityMain a = start();
        // Row 6 ends in the dismiss dialog here, with the drawer closed behind it; the dialog's
        // neutral button finishes the activity.
        tapDrawer(a, 6);
        waitFor(a, () -> shown(a, DismissDialogFragment.class) != null);
        assertFalse(drawerOpen(a));
        alert(shown(a, DismissDialogFragment.class)).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        settle(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void usbPageSyncButtonStartsTheImport() {
        ActivityMain a = start();
        tapDrawer(a, 1);
        View button = a.findViewById(ViewIds.sync_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The sync button starts a service rather than an activity, so the intent is taken from
        // the started-service queue.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.valrezo.livelist.media_mounted", sent.getAction());
        assertEquals(SyncService.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void backOpensTheDrawerThenLeavesAndHomeToggles() {
        ActivityMain a = start();
        tapDrawer(a, 1);
        // The first back on a page opens the drawer instead of leaving. The second, with the
        // drawer open, finishes the activity.
        a.onBackPressed();
        waitFor(a, () -> drawerOpen(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        ActivityMain b = start();
        tapDrawer(b, 1);
        MenuItem home = menuItem(b, android.R.id.home);
        // Home opens the drawer when it is closed and closes it when it is open, as the last four
        // calls show.
        b.onOptionsItemSelected(home);
        waitFor(b, () -> drawerOpen(b));
        b.onBackPressed(); // opened by home: back only closes it
        waitFor(b, () -> !drawerOpen(b));
        assertFalse(b.isFinishing());
        b.onOptionsItemSelected(home);
        waitFor(b, () -> drawerOpen(b));
        b.onOptionsItemSelected(home);
        waitFor(b, () -> !drawerOpen(b));
    }

    static MenuItem menuItem(ActivityMain a, int id) {
        // A detached ActionBarSherlock menu builder yields a real MenuItem with the wanted id; the
        // title is a label only.
        return new com.actionbarsherlock.internal.view.menu.MenuBuilder(a).add(0, id, 0, "home");
    }

    @Test
    public void optionsMenu() {
        ActivityMain a = start();
        tapDrawer(a, 0);
        Menu menu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(a);
        // The menu is filled into a detached builder, and later lookups use item ids (0, 1, 5 and
        // 6), not positions.
        a.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());
        assertFalse(menu.findItem(0).isVisible());
        // Item 0 starts hidden; setMenuItemVisible shows it while the WiFi page is current.
        a.setMenuItemVisible(true);
        assertTrue(menu.findItem(0).isVisible());
        tapDrawer(a, 1); // reset shows on the WiFi page only
        assertFalse(menu.findItem(0).isVisible());

        a.onOptionsItemSelected(menu.findItem(1));
        assertEquals(ActivityHelp.class.getName(), nextStarted().getComponent().getClassName());
        a.onOptionsItemSelected(menu.findItem(6));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Item 5 is reported as not handled, yet it still starts the store intent.
        assertFalse(a.onOptionsItemSelected(menu.findItem(5)));
        assertEquals("market://details?id=com.valrezo.iSyncr", nextStarted().getDataString());
    }

    @Test
    public void accountNameDialogsHandTheNameToTheShare() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(app);
        // The account is added before start so that the name prompt can be filled from it.
        shadowOf(accounts).addAccount(new android.accounts.Account("user@example.com", "com.google"));
        ActivityMain a = start();
        a.showDefaultFragment(); // NamePromptDialog, filled with the Google account
        waitFor(a, () -> shown(a, NamePromptDialog.class) != null);
        android.widget.EditText name = (android.widget.EditText) alert(shown(a, NamePromptDialog.class)).findViewById(ViewIds.accountName);
        assertEquals("user@example.com", name.getText().toString());
        // an address goes to the server first (no network but 127.0.0.1 here, so it fails), then to the share
        alert(shown(a, NamePromptDialog.class)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it polled, because a captured local
        // must be effectively final.
        Intent[] share = new Intent[1];
        // nextStarted removes the intent from the queue, so polling until the result is non-null
        // both waits for the share and keeps it.
        waitFor(a, () -> (share[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals(a.getString(StringIds.shareTextFree), share[0].getStringExtra(Intent.EXTRA_TEXT));

        // The second dialog is also filled from the account before its text is replaced.
        a.showFragment(new NameEntryDialogFragment());
        waitFor(a, () -> shown(a, NameEntryDialogFragment.class) != null);
        android.widget.EditText entry = (android.widget.EditText) alert(shown(a, NameEntryDialogFragment.class)).findViewById(ViewIds.textInput);
        assertEquals("user@example.com", entry.getText().toString());
        entry.setText("Alex"); // not an address: straight to the share
        alert(shown(a, NameEntryDialogFragment.class)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(a, () -> (share[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
    }
}
