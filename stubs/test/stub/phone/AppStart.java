// Stands in for the phone: starts the app's launcher activity under Robolectric the way a device would,
// with the other stand-ins registered (media provider and scanner, every service of the manifest; the
// desktop host when -Dhost.folder is given, added as the WiFi page's address dialog adds it; an SD card,
// a second volume, in the folder -Dcard.folder names; the files the desktop copied over USB, from the
// folder -Dusb.folder names), taps what -Dtaps names, prints the texts on screen after each step and
// writes a PNG of the screen under target/start/. It is the host's part only; the app's own classes do
// all the rest.
//
//   mvn -B test -Dtest=AppStart [-Dtaps="WiFi Sync;..."] [-Dhost.folder=DIR] [-Dcard.folder=DIR] [-Dusb.folder=DIR] [-Dwait=MS]
//
// A tap names a text on screen: a list row is chosen with its item click, another view is clicked
// through its nearest clickable parent. "back" presses back, "menu:TEXT" picks an options-menu item.
package stub.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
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
import stub.host.DesktopHost;
import stub.media.MediaProviderStub;
import stub.media.MediaScannerStub;
import stub.player.MusicPlayer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SdCard.class, MediaScannerStub.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaProviderStub.register();
        MusicPlayer.install();
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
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
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        Activity activity = controller.get();
        settle();
        show(activity, 0, "start");
        String taps = System.getProperty("taps", "");
        int step = 0;
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            step++;
            if (tap.equals("back")) {
                activity.onBackPressed();
            } else if (tap.startsWith("menu:")) {
                tapMenu(activity, tap.substring(5));
            } else if (!tap(tap)) {
                System.out.println("no view shows \"" + tap + "\"");
            }
            settle();
            show(activity, step, tap);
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

    static void settle() throws Exception {
        long wait = Long.getLong("wait", 1500);
        for (long t = 0; t <= wait; t += 100) {
            ServiceHost.deliver();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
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
        if (!v.isShown()) {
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

    static void show(Activity activity, int step, String label) throws Exception {
        System.out.println("== screen " + step + " (" + label + ") ==");
        for (android.content.Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("  (starts " + i + (i.getDataString() != null ? "" : " " + i.getExtras()) + ")");
        }
        List<View> roots = roots();
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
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
        File dir = new File(System.getProperty("start.dir", "target/start"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen-" + step + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
