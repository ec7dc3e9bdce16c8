/*
 * Drives live playlists through drawer page 4 of the main screen and through the builder activity.
 * startMain builds ActivityMain and accepts the purchase prompt its start-up thread shows. The
 * tests then open the page, answer the defaults dialog, and read the row names after forcing a
 * layout. Changes are checked in syncr/LiveLists.xml and, after the sync service runs, in the
 * members of each generated playlist through SmartPlaylistTest helpers. Each test gets a fresh
 * Drive; the static helpers here are also used by FilterRuleTest.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The live playlists page (drawer page 4) and the live list builder, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LiveListsTest {
    private Drive drive;
    private File root;
    private File liveLists;

    @Before
    public void setUp() {
        drive = new Drive();
        root = drive.root;
        liveLists = new File(root, "syncr/LiveLists.xml");
    }

    @After
    public void tearDown() {
        drive.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and answers the first start's trial prompt, which its start-up thread shows a moment later. */
    static ActivityMain startMain() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The prompt is shown from another thread, so waitFor keeps checking until the dialog
        // fragment appears before it is clicked.
        MainScreenTest.waitFor(main, () -> MainScreenTest.shown(main, PurchasePromptDialog.class) != null);
        MainScreenTest.alert(MainScreenTest.shown(main, PurchasePromptDialog.class)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return main;
    }

    static ListView openPage(ActivityMain main, int page) {
        ((ListView) main.findViewById(ViewIds.drawer_list)).performItemClick(null, page, page);
        idle();
        return (ListView) main.findViewById(android.R.id.list);
    }

    static String rows(ListView list) {
        // ListView makes child views only during layout. Measuring and laying out at 480 by 2000
        // px makes every row that fits into a child, so getChildCount covers the whole list.
        list.measure(480, 2000);
        list.layout(0, 0, 480, 2000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(ViewIds.row_name)).getText());
        }
        return b.toString();
    }

    String liveLists() throws Exception {
        return Drive.read(liveLists);
    }

    static void tapButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void livePlaylistsPage() throws Exception {
        ActivityMain main = startMain();
        ListView list = openPage(main, 4);
        // nothing stored yet: the defaults are offered
        tapButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(liveLists().contains("name=\"Most Played\""));
        assertEquals("Top Rated,Most Played,Recently Added,Add a live playlist", rows(list));

        // A long click on row 1 opens its context list. The message checked below shows that item
        // 0 there is delete.
        list.getChildAt(1).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Delete this live playlist?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        tapButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(liveLists().contains("Most Played"));
        assertTrue(liveLists().contains("name=\"Recently Added\""));
        assertEquals("Top Rated,Recently Added,Add a live playlist", rows(list));
    }

    static View rule(ActivityBuildLiveList builder, int i) {
        // Rule rows are the children of rules_layout in rule order, so index i is the i-th rule.
        return ((LinearLayout) builder.findViewById(ViewIds.rules_layout)).getChildAt(i);
    }

    static void select(View row, int spinner, int position) {
        ((Spinner) row.findViewById(spinner)).setSelection(position);
        idle();
    }

    @Test
    public void buildLiveList() throws Exception {
        SmartPlaylistTest.library(SmartPlaylistTest.song(root, "Alpha", "Ann", "Rock", 5, 10, 1999, 1, 30, 0),
            SmartPlaylistTest.song(root, "Beta", "Bob", "Jazz", 3, 2, 2005, 6, 10, 0),
            SmartPlaylistTest.song(root, "Delta", "Dan", "Pop", 4, 7, 2020, 4, 20, 0),
            SmartPlaylistTest.song(root, "Epsilon", "Eve", "Pop", 5, 1, 2021, 5, 0, 0));
        ActivityMain main = startMain();
        ListView list = openPage(main, 4);
        // the defaults are declined: no live lists file yet
        tapButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(liveLists.exists());
        assertEquals("Add a live playlist", rows(list));
        list.performItemClick(null, 0, 0);
        ActivityBuildLiveList builder = Robolectric.buildActivity(ActivityBuildLiveList.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        View save = builder.findViewById(ViewIds.action_button);
        // Save stays disabled until a rule exists; clearing all rows disables it again.
        assertFalse(save.isEnabled());

        builder.findViewById(ViewIds.add_filter_button).performClick();
        builder.findViewById(ViewIds.add_filter_button).performClick();
        idle();
        assertTrue(save.isEnabled());
        builder.findViewById(ViewIds.clear_button).performClick();
        assertEquals(0, ((LinearLayout) builder.findViewById(ViewIds.rules_layout)).getChildCount());
        assertFalse(save.isEnabled());

        // Rating is greater than 3, required
        builder.findViewById(ViewIds.add_filter_button).performClick();
        idle();
        // The saved XML below shows field position 6 is rating and operation position 1 is
        // isGreater.
        select(rule(builder, 0), IdRes.FIELD_SPINNER, 6);
        select(rule(builder, 0), IdRes.OPERATION_SPINNER, 1);
        ((EditText) rule(builder, 0).findViewById(IdRes.VALUE_TEXT)).setText("3");
        ((CheckBox) rule(builder, 0).findViewById(IdRes.REQUIRED_CHECKBOX)).setChecked(true);
        // Date Added is greater than the picked day
        builder.findViewById(ViewIds.add_filter_button).performClick();
        idle();
        // Position 10 is dateAdded; its operation is left at the default, which the XML below
        // shows saves as isGreater.
        select(rule(builder, 1), IdRes.FIELD_SPINNER, 10);
        Calendar day = Calendar.getInstance();
        // The picked day is two days after SmartPlaylistTest.T0.
        day.setTimeInMillis(SmartPlaylistTest.T0 + 2 * SmartPlaylistTest.DAY);
        ((DatePicker) rule(builder, 1).findViewById(IdRes.VALUE_DATE)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));

        save.performClick();
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        // The settings dialog steps through three pages with the same next button: limit, then
        // sort, then name. The final click saves and finishes the builder.
        View next = settings.findViewById(ViewIds.actionButton);
        ((EditText) settings.findViewById(ViewIds.limit)).setText("2");
        ((Spinner) settings.findViewById(ViewIds.limit_by)).setSelection(6);
        next.performClick();
        ((Spinner) settings.findViewById(ViewIds.sort_by)).setSelection(8);
        ((CheckBox) settings.findViewById(ViewIds.ascending)).setChecked(false);
        next.performClick();
        ((EditText) settings.findViewById(ViewIds.live_list_name)).setText("Best");
        next.performClick();
        idle();

        assertTrue(builder.isFinishing());
        String saved = liveLists();
        // Splitting on "<playlist " yields one more piece than there are matches, so exactly one
        // playlist must be stored.
        assertEquals(saved, 1, saved.split("<playlist ").length - 1);
        assertTrue(saved, saved.contains("<playlist name=\"Best\" limit=\"2\" limitby=\"mostRecentlyAdded\" sortby=\"title\" ascending=\"false\">"));
        assertTrue(saved, saved.contains("<rule required=\"true\" field=\"rating\" operation=\"isGreater\" value=\"3\" />"));
        assertTrue(saved, saved.contains("<rule required=\"false\" field=\"dateAdded\" operation=\"isGreater\" value=\""));
        SmartPlaylistTest.runStartedServices(SyncService.class, SmartPlaylistTest.MOUNTED);
        // After the sync runs, the two songs kept by the limit are sorted by title descending,
        // which puts Epsilon before Delta.
        assertEquals("Epsilon,Delta", SmartPlaylistTest.members("Best"));
    }

    @Test
    public void editingAndRenamingALiveList() throws Exception {
        SmartPlaylistTest.library(SmartPlaylistTest.song(root, "Beta", "Bob", "Jazz", 3, 2, 2005, 6, 10, 0));
        Drive.write(liveLists, ("<lists>" + SmartPlaylistTest.list("Old", 5, "lowestRating", "year", true, "OR genre is Jazz")
            + SmartPlaylistTest.list("Other", 5, "lowestRating", "year", true, "OR genre is Pop") + "</lists>"));
        ActivityMain main = startMain();
        // Queues the sync service, which runStartedServices then runs so that the stored lists
        // become provider playlists.
        SyncService.sendMediaMounted(main, null, true);
        SmartPlaylistTest.runStartedServices(SyncService.class, SmartPlaylistTest.MOUNTED);
        assertEquals("Beta", SmartPlaylistTest.members("Old"));

        openPage(main, 4).performItemClick(null, 0, 0);
        ActivityBuildLiveList builder = Robolectric.buildActivity(ActivityBuildLiveList.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
        // Row 0 is "Old", so the builder opens on its genre rule with value Jazz.
        assertEquals("Jazz", ((EditText) rule(builder, 0).findViewById(IdRes.VALUE_TEXT)).getText().toString());
        builder.findViewById(ViewIds.action_button).performClick();
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        EditText limit = (EditText) settings.findViewById(ViewIds.limit);
        assertEquals("5", limit.getText().toString());
        // An empty limit is saved as 1000, as the XML check below shows.
        limit.setText("");
        View next = settings.findViewById(ViewIds.actionButton);
        next.performClick();
        // The second click passes the sort page unchanged, keeping lowestRating, year and
        // ascending.
        next.performClick();
        ((EditText) settings.findViewById(ViewIds.live_list_name)).setText("New");
        next.performClick();
        idle();

        String saved = liveLists();
        // Saving under a new name replaces the "Old" entry rather than adding a copy, and leaves
        // "Other" alone.
        assertFalse(saved, saved.contains("\"Old\""));
        assertTrue(saved, saved.contains("name=\"Other\""));
        assertTrue(saved, saved.contains("<playlist name=\"New\" limit=\"1000\" limitby=\"lowestRating\" sortby=\"year\" ascending=\"true\">"));
        assertTrue(saved, saved.contains("<rule required=\"false\" field=\"genre\" operation=\"is\" value=\"Jazz\" />"));
        // "Old" already has no members right after saving, before the sync runs again.
        assertEquals(null, SmartPlaylistTest.members("Old"));
        SmartPlaylistTest.runStartedServices(SyncService.class, SmartPlaylistTest.MOUNTED);
        assertEquals("Beta", SmartPlaylistTest.members("New"));
    }
}
