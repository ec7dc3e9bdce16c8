// Stands in for the phone: starts the app's launcher activity under Robolectric the way a device would,
// with the other stand-ins registered (media provider and scanner, every service of the manifest; the
// desktop host when -Dhost.folder is given, added as the WiFi page's address dialog adds it; an SD card,
// a second volume, in the folder -Dcard.folder names; the files the desktop copied over USB, from the
// folder -Dusb.folder names; with -Dwidgets=true a home screen holding the manifest's widgets), taps
// what -Dtaps names, prints the texts on screen after each step and writes a PNG of the screen under
// target/start/. It is the host's part only; the app's own classes do all the rest.
//
//   mvn -B test -Dtest=AppStart [-Dtaps="WiFi Sync;..."] [-Dhost.folder=DIR] [-Dcard.folder=DIR] [-Dusb.folder=DIR] [-Dwidgets=true] [-Dwait=MS]
//
// A tap names a text on screen: a list row is chosen with its item click, another view is clicked
// through its nearest clickable parent. "back" presses back, "menu:TEXT" picks an options-menu item.
// A tap that no text shows names a widget view by its id name (play_pause, next, star4, ...).
// As the system does, a screen of the app that the app starts opens on top (created from that intent),
// taps act on the top screen, and a screen that finishes closes, handing its result to the one below
// when that one asked for it. Starts of other apps' screens are printed.
package stub.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.valrezo.iSyncr.ActivityMain;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.iSyncr.WiFi.HostInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stub.host.DesktopHost;
import stub.media.MediaProviderStub;
import stub.media.MediaScannerStub;
import stub.player.MusicPlayer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SdCard.class, MediaScannerStub.class, WidgetHostShadow.class})
public class AppStart {
    /** The app's screens, bottom first, and the start each was opened for (its intent and request code). */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    static final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /** Starts of other apps' screens, printed with the next screen. */
    static final List<String> started = new ArrayList<>();
    /** The widgets on the home screen. */
    static final List<Integer> home = new ArrayList<>();

    @Test
    public void start() throws Exception {
        MediaProviderStub.register();
        MusicPlayer.install();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        MediaScannerStub.listen(app);
        com.valrezo.iSyncr.WiFi.ISyncrWiFiService wifi = null;
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Service service = ServiceHost.register(Class.forName(info.name).asSubclass(Service.class));
            if (service instanceof com.valrezo.iSyncr.WiFi.ISyncrWiFiService) {
                wifi = (com.valrezo.iSyncr.WiFi.ISyncrWiFiService) service;
            }
        }
        // the phone's storage: mounted, with room to spare, holding what the desktop copied
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        String usb = System.getProperty("usb.folder", "");
        if (!usb.isEmpty()) {
            copy(new File(usb), android.os.Environment.getExternalStorageDirectory());
        }
        String card = System.getProperty("card.folder", "");
        if (!card.isEmpty()) {
            SdCard.insert(new File(card));
            org.robolectric.shadows.ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        }
        com.valrezo.iSyncr.StorageConfig.reset(app); // as if mounted at boot
        DesktopHost host = null;
        String folder = System.getProperty("host.folder", "");
        if (!folder.isEmpty()) {
            host = new DesktopHost(new File(folder));
            int port = host.start();
            System.out.println("desktop host stand-in on 127.0.0.1:" + port + " serving " + folder);
            wifi.pingHost(new HostInfo("127.0.0.1", String.valueOf(port)));
            for (int t = 0; t < 100 && AppUtils.getManualHostInfos(app).isEmpty(); t++) {
                Thread.sleep(100);
            }
        }
        screens.add(Robolectric.buildActivity(ActivityMain.class).setup());
        requests.add(null);
        if (Boolean.getBoolean("widgets")) {
            placeWidgets(app);
        }
        settle();
        show(0, "start");
        String taps = System.getProperty("taps", "");
        int step = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            step++;
            if (tap.equals("back")) {
                top().onBackPressed();
            } else if (tap.startsWith("menu:")) {
                tapMenu(top(), tap.substring(5));
            } else if (!tap(tap) && !tapWidget(app, tap)) {
                System.out.println("no view shows \"" + tap + "\"");
            }
            settle();
            show(step, tap);
        }
        // what a music player on the phone now lists
        System.out.println("== media library ==");
        for (android.net.Uri uri : new android.net.Uri[] {android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI}) {
            try (android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    System.out.println(uri.getPathSegments().contains("playlists") ? "  playlist " + c.getString(c.getColumnIndex("name"))
                            : "  " + c.getString(c.getColumnIndex("title")) + " - " + c.getString(c.getColumnIndex("artist")) + " - " + c.getString(c.getColumnIndex("album")));
                }
            }
        }
        if (host != null) {
            host.stop();
        }
    }

    static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            // over USB (MTP) each file gets its row in the media provider as it arrives
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            android.media.MediaScannerConnection.scanFile(org.robolectric.RuntimeEnvironment.getApplication(), new String[] {to.getPath()}, null, null);
        }
    }

    static Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** The system's part: opens the app's screens that were started and closes the top one when it finishes. */
    static void follow() throws Exception {
        String pkg = top().getPackageName();
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            shadowOf(top().getApplication()).getNextStartedActivity(); // the same start, in the plain list
            asked.add(0, r);
        }
        for (ShadowActivity.IntentForResult r : asked) {
            android.content.ComponentName c = r.intent.getComponent();
            if (c != null && c.getPackageName().equals(pkg)) {
                open(r);
            } else {
                started.add("(starts " + r.intent + (r.intent.getDataString() != null ? "" : " " + r.intent.getExtras()) + ")");
            }
        }
        while (screens.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
            ShadowActivity.IntentForResult r = requests.remove(requests.size() - 1);
            done.pause().stop().destroy();
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            below.restart();
            if (r.requestCode >= 0) {
                shadowOf(below.get()).receiveResult(r.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            below.resume().visible().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    static void open(ShadowActivity.IntentForResult r) throws Exception {
        // the screen below stops and its window is hidden
        screens.get(screens.size() - 1).pause().stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        Class<? extends Activity> cls = Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.add(Robolectric.buildActivity(cls, r.intent).setup());
        requests.add(r);
    }

    /** Places each widget of the manifest with the layout its provider info names, and opens its configure screen. */
    static void placeWidgets(Application app) throws Exception {
        android.content.pm.ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers;
        for (android.content.pm.ActivityInfo r : receivers) {
            if (r.metaData == null || !r.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                continue;
            }
            android.content.res.XmlResourceParser info = app.getResources().getXml(r.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (info.next() != android.content.res.XmlResourceParser.START_TAG) {
            }
            String ns = "http://schemas.android.com/apk/res/android";
            int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Class.forName(r.name).asSubclass(AppWidgetProvider.class),
                    info.getAttributeResourceValue(ns, "initialLayout", 0));
            home.add(id);
            String configure = info.getAttributeValue(ns, "configure");
            if (configure != null) {
                open(new ShadowActivity.IntentForResult(new android.content.Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), -1));
            }
        }
    }

    /** Clicks the view of a placed widget that has this id name, as the home screen does; false if none has. */
    static boolean tapWidget(Application app, String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (int w : home) {
            View v = id == 0 ? null : shadowOf(AppWidgetManager.getInstance(app)).getViewFor(w).findViewById(id);
            if (v != null) {
                v.performClick();
                return true;
            }
        }
        return false;
    }

    static void settle() throws Exception {
        long wait = Long.getLong("wait", 1500);
        for (long t = 0; t <= wait; t += 100) {
            ServiceHost.deliver();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            follow();
            // a frame, as the phone draws one while something animates (the drawer slides in computeScroll)
            for (View root : roots()) {
                root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root views of every window on screen, bottom first (the activity, then dialogs). */
    @SuppressWarnings("unchecked")
    static List<View> roots() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> out = new ArrayList<>();
        for (View v : (List<View>) views.get(instance)) {
            if (v.isShown()) {
                out.add(v);
            }
        }
        return out;
    }

    static void texts(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static boolean tap(String text) throws Exception {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<TextView> found = new ArrayList<>();
            texts(roots.get(r), found);
            for (TextView t : found) {
                if (!t.getText().toString().equals(text)) {
                    continue;
                }
                View v = t;
                while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !v.isClickable()) {
                    v = (View) v.getParent();
                }
                View view = v;
                // the touch reaches the view on the thread that shows it (a menu may be shown by a task's thread)
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    v.post(() -> list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                } else {
                    v.post(view::performClick);
                }
                return true;
            }
        }
        return false;
    }

    static void tapMenu(Activity activity, String title) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            // an activity that builds its menu its own way (ActionBarSherlock): the window's menu, as the overflow opens it
            menu = new com.android.internal.view.menu.MenuBuilder(activity);
            activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        System.out.println("no menu item \"" + title + "\"");
    }

    static void show(int step, String label) throws Exception {
        System.out.println("== screen " + step + " (" + label + ") ==");
        for (String s : started) {
            System.out.println("  " + s);
        }
        started.clear();
        List<View> roots = roots();
        View decor = top().getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        // the home screen's widgets go below the screen, each as wide as it
        List<View> widgets = new ArrayList<>();
        int height = h;
        for (int id : home) {
            View v = shadowOf(AppWidgetManager.getInstance(top())).getViewFor(id);
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, w, v.getMeasuredHeight());
            widgets.add(v);
            height += v.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            List<TextView> found = new ArrayList<>();
            texts(root, found);
            for (TextView t : found) {
                System.out.println("  " + t.getText());
            }
            canvas.save();
            canvas.translate(Math.max(0, (w - root.getWidth()) / 2f), Math.max(0, (h - root.getHeight()) / 2f));
            root.draw(canvas);
            canvas.restore();
        }
        canvas.translate(0, h);
        for (int i = 0; i < widgets.size(); i++) {
            View v = widgets.get(i);
            System.out.println("== widget " + shadowOf(AppWidgetManager.getInstance(top())).getAppWidgetProviderFor(home.get(i)).getClass().getSimpleName() + " ==");
            List<TextView> found = new ArrayList<>();
            texts(v, found);
            for (TextView t : found) {
                System.out.println("  " + t.getText());
            }
            v.draw(canvas);
            canvas.translate(0, v.getHeight());
        }
        File dir = new File(System.getProperty("start.dir", "target/start"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen-" + step + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
