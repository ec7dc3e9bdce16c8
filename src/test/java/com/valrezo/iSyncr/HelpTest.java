/*
 * Builds the help activity and checks its list: the row titles in order, and the view intent with
 * URL that each link row starts. "Follow us" must show the platform grid dialog. "E-mail support"
 * must offer a choice dialog whose two buttons each start a send intent to a different address.
 * Selecting the home menu item must finish the activity. Started activities are taken off the
 * application shadow one at a time, so each click is followed by reading exactly one intent.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help screen: each row opens its page, e-mail support asks USB or WiFi, "follow us" shows the grid. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Removes the intent it returns, so each call sees the next start in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsLinkOrDialog() {
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        idle();
        ListView list = (ListView) help.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("title")));
        }
        assertEquals(List.of("USB tutorial", "WiFi tutorial", "FAQ", "News", "Follow us", "Blog", "E-mail support", "What is new"), rows);

        // Indexed by list position; null marks the rows that open a dialog instead of a link, and
        // the loop skips them.
        String[] links = { "http://www.vendor.example/iSyncr/Tutorials/USB/PC", "http://www.vendor.example/iSyncr/Tutorials/WiFi",
                "http://www.vendor.example/iSyncr/FAQ", "http://www.vendor.example/news", null, "http://www.vendor.example/blog", null,
                "http://www.vendor.example/iSyncr/Changelog" };
        for (int i = 0; i < links.length; i++) {
            if (links[i] != null) {
                list.performItemClick(null, i, i);
                Intent open = nextStarted();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                assertEquals(links[i], open.getDataString());
            }
        }

        list.performItemClick(null, 4, 4); // follow us
        idle();
        // The grid dialog is found by its fragment tag after idling lets the transaction commit.
        DialogFragment grid = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("song_dialog_drawer");
        // Four platform entries are expected in the grid's adapter.
        assertEquals(4, ((GridView) grid.getDialog().findViewById(ViewIds.platformGrid)).getAdapter().getCount());
        grid.dismiss();
        idle();

        String[] to = { "feedback@app.example", "support@app.example" };
        // The loop pairs each button with the address at the same index: positive with the first
        // address, negative with the second.
        int[] button = { Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE }; // USB, WiFi
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, 6, 6); // e-mail support
            idle();
            // The choice dialog is looked up afresh on each pass, because the previous one was
            // dismissed by its button.
            DialogFragment choice = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("dialog");
            assertTrue(choice instanceof ChoiceDialog);
            ((android.app.AlertDialog) choice.getDialog()).getButton(button[i]).performClick();
            idle();
            Intent mail = nextStarted();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals(to[i], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }

        // A home item made with ActionBarSherlock's MenuBuilder is passed straight to
        // onOptionsItemSelected, with no real menu involved.
        help.onOptionsItemSelected(new MenuBuilder(help).add(0, android.R.id.home, 0, "home"));
        assertTrue(help.isFinishing());
    }
}
