/*
 * Loads one live list with four rules of different field kinds from LiveLists.xml and opens the
 * list builder on it. Each rule row's editor is then checked: its operation entries, which value
 * widget it shows, and its summary text. The test next changes one rule's field, another's
 * operation and a third's date. It calls readEditorValues on every rule and checks the field,
 * operation, value and required flag written back. The builder takes its list from the static
 * PlaylistListFragment.selectedRule, which is set before the activity is built.
 */
package com.valrezo.iSyncr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rule editor of the live list builder for each kind of field. */
@RunWith(RobolectricTestRunner.class)
public class FilterRuleTest {
    /**
     * The date rule's last-played time in seconds, as the file stores it; the checks multiply it
     * by 1000 to get milliseconds.
     */
    static final long PLAYED = 1650000000L;
    private Drive drive;

    @Before
    public void setUp() {
        drive = new Drive();
    }

    @After
    public void tearDown() {
        drive.close();
    }

    /**
     * Joins the spinner entries with commas and brackets the selected one, e.g.
     * "is,[contains],does not contain" when position 1 is selected.
     */
    static String operations(View rule) {
        Spinner s = (Spinner) rule.findViewById(IdRes.OPERATION_SPINNER);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getCount(); i++) {
            b.append(s.getSelectedItemPosition() == i ? "[" : "").append(s.getItemAtPosition(i))
                .append(s.getSelectedItemPosition() == i ? "]" : "").append(i + 1 < s.getCount() ? "," : "");
        }
        return b.toString();
    }

    /** What the editor shows: the value box, the date picker, or neither. */
    static String value(View rule) {
        EditText text = (EditText) rule.findViewById(IdRes.VALUE_TEXT);
        DatePicker date = (DatePicker) rule.findViewById(IdRes.VALUE_DATE);
        if (text.getVisibility() == View.VISIBLE) {
            // A box with phone input type is reported as "number" and any other as "text",
            // followed by its current contents.
            return (text.getInputType() == InputType.TYPE_CLASS_PHONE ? "number " : "text ") + text.getText();
        }
        // DatePicker months are zero-based, so one is added to match the expected string, which
        // also adds one to the Calendar month.
        return date.getVisibility() == View.VISIBLE ? "date " + date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth() : "none";
    }

    static String summary(View rule) {
        Button b = (Button) rule.findViewById(IdRes.SUMMARY_BUTTON);
        // A hidden summary button means that rule's editor is the open one.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "editing";
    }

    @Test
    public void editorForEachKindOfField() throws Exception {
        Drive.write(new File(drive.syncr, "LiveLists.xml"), SmartPlaylistTest.list("L", 10, "highestRating", "artist", true,
            "OR artist contains Ann", "AND playCount isGreater 5", "OR lastPlayed isLess " + PLAYED, "OR isPodcast isNot 1"));
        List<SmartPlaylist> lists = new ArrayList<>();
        LiveListsStore.loadPlaylists(drive.app, lists);
        // Must be set before buildActivity, because the builder reads the selected list while it
        // is set up.
        PlaylistListFragment.selectedRule = lists.get(0);
        ActivityBuildLiveList builder = Robolectric.buildActivity(ActivityBuildLiveList.class).setup().get();
        LiveListsTest.idle();
        View text = LiveListsTest.rule(builder, 0), number = LiveListsTest.rule(builder, 1);
        View date = LiveListsTest.rule(builder, 2), yesNo = LiveListsTest.rule(builder, 3);

        assertEquals("is,[contains],does not contain", operations(text));
        assertEquals("text Ann", value(text));
        assertEquals("is,[is greater than],is less than", operations(number));
        assertEquals("number 5", value(number));
        assertEquals("is greater than,[is less than]", operations(date));
        Calendar played = Calendar.getInstance();
        played.setTimeInMillis(PLAYED * 1000);
        assertEquals("date " + played.get(Calendar.YEAR) + "-" + (played.get(Calendar.MONTH) + 1) + "-" + played.get(Calendar.DATE), value(date));
        assertEquals("Yes,[No]", operations(yesNo));
        assertEquals("none", value(yesNo));

        // one editor is open at a time; the others show what they hold
        assertEquals("Artist contains Ann", summary(text));
        assertEquals("Play Count is greater than 5", summary(number));
        assertEquals("Last Played is less than " + DateFormat.getDateFormat(builder).format(new Date(PLAYED * 1000)), summary(date));
        // After setup only the last rule's editor is open.
        assertEquals("editing", summary(yesNo));
        // Opening the first rule's editor closes the last one, which then shows its summary.
        text.findViewById(IdRes.SUMMARY_BUTTON).performClick();
        assertEquals("editing", summary(text));
        assertEquals("Podcast = False", summary(yesNo));

        // another field brings that kind's operations and value
        LiveListsTest.select(text, IdRes.FIELD_SPINNER, 9);
        // The check below shows position 9 is the year field, a number kind. The old text "Ann"
        // stays in the box, now with number input.
        assertEquals("[is],is greater than,is less than", operations(text));
        assertEquals("number Ann", value(text));
        yesNo.findViewById(IdRes.SUMMARY_BUTTON).performClick();
        LiveListsTest.select(yesNo, IdRes.OPERATION_SPINNER, 0);
        date.findViewById(IdRes.SUMMARY_BUTTON).performClick();
        ((DatePicker) date.findViewById(IdRes.VALUE_DATE)).updateDate(2021, 2, 4);

        for (FilterRule rule : (List<FilterRule>) PlaylistListFragment.selectedRule.rules) {
            rule.readEditorValues();
        }
        List<FilterRule> rules = PlaylistListFragment.selectedRule.rules;
        // Worked result for rule 0: field year, operation "is" (position 0 after the field
        // change), value "Ann" kept, and required false because the rule was written with OR. Rule
        // 1, written with AND, reads back required true.
        assertEquals("year is Ann false", rules.get(0).field + " " + rules.get(0).operation + " " + rules.get(0).value + " " + rules.get(0).required);
        assertEquals("playCount isGreater 5 true", rules.get(1).field + " " + rules.get(1).operation + " " + rules.get(1).value + " " + rules.get(1).required);
        Calendar picked = Calendar.getInstance();
        // The date rule's value is stored as milliseconds in text form.
        picked.setTimeInMillis(Long.parseLong(rules.get(2).value));
        // No one is added to Calendar's zero-based month here, so updateDate(2021, 2, 4) reads
        // back as "2021-2-4".
        assertEquals("2021-2-4", picked.get(Calendar.YEAR) + "-" + picked.get(Calendar.MONTH) + "-" + picked.get(Calendar.DATE));
        // Choosing "Yes" (position 0) turns the stored "isNot 1" into "is 1".
        assertEquals("isPodcast is 1", rules.get(3).field + " " + rules.get(3).operation + " " + rules.get(3).value);
    }
}
