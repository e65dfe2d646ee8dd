/*
 * Robolectric tests of the Control tab's QC features, run against the real activity while Analyser
 * plays the analyser and printer ports. Tests put rows straight into the fragment's recordTable,
 * click buttons and lists, then move the main looper on with idle, run or await before checking
 * the table, the list adapter, ControlRecord.selectedUuids and the printer bytes. Tests that start
 * a QC run first wait for the self-check, since the app sends its QC commands only after that. The
 * private helpers seed, query and drive the list, so each test reads as a user's steps.
 */
package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 6: the Control tab's QC test, printing the newest QC record, the QC record list and the QC report. */
public class ControlQcTest extends AppTest {

    /** QC test: FLUOST read as QC, a pass and then a fail row in recordTable with the curve, the dialog, the lock. */
    @Test
    public void qcTestStoresRecordShowsDialogAndUnlocks() {
        selfCheck();
        // The curve has peaks at 240 and 420 on a 600-sample base; scaling every sample keeps
        // those positions, and pass[240] is later compared with the stored data.
        int[] pass = Analyser.curve(600, 240, 420);
        for (int i = 0; i < pass.length; i++) {
            pass[i] *= 200; // C and B peaks about 60 above the base at K 1, tc about 1: a pass
        }
        runQc(pass);
        assertEquals(Collections.singletonList(activity.getString(R.string.testFragment_state_pass)), states());
        // The stored data list is the whole curve as a JSON array of strings, so its length and
        // the peak sample show the curve was saved unchanged.
        assertEquals(600, JSON.parseArray(dataList(), String.class).size());
        assertEquals(String.valueOf(pass[240]), JSON.parseArray(dataList(), String.class).get(240));
        assertDialog(R.string.testFragment_qc_pass);

        runQc(Analyser.curve(600, 240)); // no B peak: tc near 0, a fail
        // Only the row count and the fail state's presence are checked, not where that state falls
        // in the TIME order.
        assertEquals(2, states().size());
        assertTrue(states().contains(activity.getString(R.string.testFragment_state_no_pass)));
        assertDialog(R.string.testFragment_qc_no_pass);
    }

    /** Print: only the newest record is printed; an empty table prints nothing. */
    @Test
    public void printPrintsNewestRecordOnly() {
        View print = control().getView().findViewById(R.id.btn_print);
        print.performClick();
        // Running the looper for a while gives any print thread time to write before the empty
        // output is checked.
        Analyser.run(300);
        assertEquals("", analyser.printedText());

        // Rows go straight into the table; the newer TIME must be the one printed.
        record("old", "2024-01-01 08:00:00", "Fail");
        record("new", "2024-03-01 09:30:00", "Pass");
        print.performClick();
        Analyser.await("printed record", 5000, () -> analyser.printedText().contains("QC Report"));
        String text = analyser.printedText();
        assertTrue(text, text.contains("Result: Pass"));
        assertTrue(text, text.contains("Date: 2024-03-01 09:30:00"));
        assertFalse(text, text.contains("2024-01-01"));
        // The title is checked to come after Result and Date in the bytes.
        assertTrue(text, text.indexOf("Result: Pass") < text.indexOf("Date: ") && text.indexOf("Date: ") < text.indexOf("QC Report"));
    }

    /** QC record list: 50 rows, more on scrolling, search, select all and none, print and delete the selected, back. */
    @Test
    public void recordListPagesSearchesSelectsPrintsDeletesAndGoesBack() {
        // time(i) grows with i, so r119 is newest; the list loads 50 rows a page, and the third
        // page brings only the last 20 of 120.
        seed(120);
        ControlRecord records = openRecords();
        ListView list = records.getView().findViewById(R.id.lv_record);
        assertEquals(50, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(100, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(120, list.getAdapter().getCount());

        // Fail rows are the odd i, 60 in all, so the first filtered page is full at 50.
        search(records, "Fail");
        assertEquals(50, list.getAdapter().getCount());
        for (int i = 0; i < 50; i++) {
            assertEquals("Fail", ((RecordItem) list.getAdapter().getItem(i)).getState());
        }
        // Select all acts as a toggle: the second click empties the selection.
        click(records, R.id.btn_check_all);
        assertEquals(50, ControlRecord.selectedUuids.size());
        click(records, R.id.btn_check_all);
        assertEquals(0, ControlRecord.selectedUuids.size());

        // Newest first, the Fail rows are i 119, 117, 115, so rows 0 and 2 are time(119) and
        // time(115).
        row(list, 0).performClick();
        row(list, 2).performClick();
        assertEquals(2, ControlRecord.selectedUuids.size());
        click(records, R.id.btn_print);
        String newest = time(119);
        String third = time(115);
        Analyser.await("printed selection", 5000, () -> analyser.printedText().contains(newest)
                && analyser.printedText().contains(third));

        // Deleting 2 of 120 leaves 118; the reload is unfiltered, so the top row is i 118, a Pass
        // row that the Fail search would hide.
        click(records, R.id.btn_delete);
        Analyser.run(100);
        assertEquals(118, count());
        assertEquals(0, ControlRecord.selectedUuids.size());
        assertEquals(time(118), ((RecordItem) list.getAdapter().getItem(0)).getTime());

        // Back removes the record list and shows the Control tab's QC button again.
        click(records, R.id.btn_back);
        Analyser.run(100);
        assertFalse(records.isAdded());
        assertTrue(control().getView().findViewById(R.id.btn_qc_test).isShown());
    }

    /** Delete after a search reloads every record, and the next page on scrolling stays unfiltered. */
    @Test
    public void deleteAfterSearchDropsTheFilterForLaterPages() {
        // Deleting the newest Fail row (i 149) leaves 149; if the filter stayed, the top row after
        // scrolling could not be i 148, a Pass row.
        seed(150);
        ControlRecord records = openRecords();
        ListView list = records.getView().findViewById(R.id.lv_record);
        search(records, "Fail");
        row(list, 0).performClick();
        click(records, R.id.btn_delete);
        assertEquals(149, count());
        scrollToEnd(list);
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("Pass", ((RecordItem) list.getAdapter().getItem(0)).getState());
    }

    /** The first select-all after a search, and after a delete, selects every row shown. */
    @Test
    public void selectAllAfterSearchAndAfterDeleteSelectsEveryRow() {
        seed(120);
        ControlRecord records = openRecords();
        ListView list = records.getView().findViewById(R.id.lv_record);
        click(records, R.id.btn_check_all);
        search(records, "Fail");
        click(records, R.id.btn_check_all);
        assertAllSelected(list);

        // The first select all took i 70 to 119 (25 Pass, 25 Fail), the filtered one took odd i 21
        // to 119 (50 Fail); their union is 75 rows, and 120 minus 75 is 45.
        click(records, R.id.btn_delete);
        assertEquals(45, count()); // the 50 newest rows (25 Pass) were selected first, then the 50 newest Fail rows
        click(records, R.id.btn_check_all);
        assertAllSelected(list);
    }

    /** QC report: code 010102, SCANDEBUG, reset, move, scan and FLUOST, the report printed with its title. */
    @Test
    public void qcReportRunsAndPrintsTitleAndSteps() {
        // The QC report is reached through the Settings tab's debug button, the password dialog
        // and the debug pager's sixth page (index 5).
        selfCheck();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_setting);
        idle();
        SettingFragment setting = tab(3);
        setting.getView().findViewById(R.id.btn_debug).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText("010102");
        dialog.findViewById(R.id.btn_yes).performClick();
        idle();
        SettingPage6 page = (SettingPage6) setting.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.setting_view_paper + ":5");
        View button = page.getView().findViewById(R.id.btn_qc);
        // Clearing the log lets the exact command sequence of this run be compared below.
        analyser.commands.clear();
        button.performClick();
        // The button is disabled while the report runs and enabled again at the end.
        assertFalse(button.isEnabled());

        Analyser.await("QC report printed", 15000, () -> printed().contains("QC检验报告"));
        Analyser.await("QC button enabled", 5000, button::isEnabled);
        assertEquals("[&1SCANDEBUG 0, &1RST, &1RETURN, &1ABSMOVE -2000, &1SCAN, &1FLUOST -1930 -2500 100, &1AIMLED 0]",
                analyser.commands.toString());
        String report = printed();
        String[] steps = {"QC检验报告", "Step1:", "Step2:扫码完成", "AT88888001230101", "Step3:质控结果:未通过",
                "Step4:", "Step5:客户号长度:7", "Step6:客户号:AT88888", "Step7:", "Step8:", "Step9:", "Step10:语言:英语",
                "Step11:扫码位置:2000", "Step12:起止位置:1930-2500", "Step13:K:1", "Step14:B:0", "Step15:"};
        // Each step must sit before the previous one in the bytes, so the report reaches the
        // printer last step first, with the title at the end.
        for (int i = 1; i < steps.length; i++) {
            assertTrue(report, report.indexOf(steps[i]) >= 0 && report.indexOf(steps[i]) < report.indexOf(steps[i - 1]));
        }
        // The report run writes no row to recordTable.
        assertEquals(0, count());
    }

    /**
     * The report holds Chinese text, so the printer bytes are decoded as GBK here rather than with
     * printedText's ISO_8859_1.
     */
    private String printed() {
        synchronized (analyser.printed) {
            return new String(analyser.printed.toByteArray(), Charset.forName("GBK"));
        }
    }

    private void assertAllSelected(ListView list) {
        // Requiring at least one row keeps the loop from passing on an empty list.
        assertTrue(list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue("row " + i, ControlRecord.selectedUuids.containsKey(((RecordItem) list.getAdapter().getItem(i)).getUuid()));
        }
    }

    private void selfCheck() {
        // The QC button is only exercised once the self-check has sent &1AIMLED 0; the short run
        // lets the app finish handling it.
        Analyser.await("self-check", 10000, () -> analyser.received("&1AIMLED 0"));
        Analyser.run(200);
    }

    /** Clicks the QC test button with the given curve and waits until the button is unlocked again. */
    private void runQc(int[] curve) {
        // The curve must be set before the click, since FLUOST replies read it; clearing the log
        // makes received check this run only.
        analyser.curve = curve;
        analyser.commands.clear();
        // Counting rows first lets the wait below look for a new row rather than any row.
        int before = states().size();
        View button = control().getView().findViewById(R.id.btn_qc_test);
        button.performClick();
        // While a run is in progress the button is locked: not clickable and shown as selected.
        assertFalse(button.isClickable());
        assertTrue(button.isSelected());
        Analyser.await("QC record", 10000, () -> states().size() > before);
        Analyser.await("unlocked", 5000, button::isClickable);
        assertFalse(button.isSelected());
        assertTrue(analyser.received("&1FLUOST -1930 -2500 100"));
    }

    private void assertDialog(int message) {
        // Waits until the newest dialog is showing the expected message text, then clicks OK to
        // close it.
        Analyser.await("dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .equals(activity.getString(message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private void seed(int n) {
        for (int i = 0; i < n; i++) {
            // Even i gives Pass and odd i gives Fail, so any 50 consecutive rows hold 25 of each.
            record("r" + i, time(i), i % 2 == 0 ? "Pass" : "Fail");
        }
    }

    private static String time(int i) {
        // i becomes seconds after midnight; for example, i 119 gives 00:01:59, so TIME text sorts
        // in the same order as i.
        return String.format("2024-01-01 %02d:%02d:%02d", i / 3600, i / 60 % 60, i % 60);
    }

    private int count() {
        // Counts every row in the table, ignoring any search shown in the list.
        try (Cursor c = db().rawQuery("select * from recordTable", null)) {
            return c.getCount();
        }
    }

    private ControlRecord openRecords() {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_control);
        control().getView().findViewById(R.id.btn_control_record).performClick();
        idle();
        // The record list replaces the Control tab's content in fragment_control, so it is fetched
        // from the activity's fragment manager.
        return (ControlRecord) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_control);
    }

    private static void click(ControlRecord records, int id) {
        records.getView().findViewById(id).performClick();
        idle();
    }

    private static void search(ControlRecord records, String text) {
        ((EditText) records.getView().findViewById(R.id.editText_search)).setText(text);
        click(records, R.id.btn_search);
    }

    private static View row(ListView list, int position) {
        // A ListView only holds views for visible rows, so the row is scrolled into view first and
        // its child index is its position minus the first visible one.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Shows the last row, then drags the list upwards by touch, as a user scrolls for more. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row and then dragging is the scroll that makes the list load its next
        // page.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        drag(list);
        idle();
    }

    private static void idle() {
        // Moves the main looper clock on by 100 ms, running the tasks posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ControlFragment control() {
        // The Control tab is pager position 2.
        ControlFragment control = tab(2);
        return control;
    }

    private SQLiteDatabase db() {
        // Using the fragment's own database makes rows inserted here the same rows the app reads.
        return control().db;
    }

    private List<String> states() {
        // States come oldest first by TIME.
        try (Cursor c = db().rawQuery("select STATE from recordTable order by TIME", null)) {
            List<String> states = new ArrayList<>();
            while (c.moveToNext()) {
                states.add(c.getString(0));
            }
            return states;
        }
    }

    private String dataList() {
        // Reads the newest row's data list; the table must hold at least one row.
        try (Cursor c = db().rawQuery("select RECORD_DATA_LIST from recordTable order by TIME desc", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private void record(String uuid, String time, String state) {
        // Only uuid, time and state are set; the other columns are left unset.
        ContentValues values = new ContentValues();
        values.put("RECORD_UUID", uuid);
        values.put("TIME", time);
        values.put("STATE", state);
        db().insert("recordTable", null, values);
    }
}
