package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import ca.uhn.hl7v2.app.HL7Service;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.velvivan.at.myapplication.Base.ValueDTO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 5: the History tab (list, search, date range, paging, delete) and its result and curve dialogs. */
public class HistoryTest extends AppTest {
    private static final String SETTING = "FIXED_UUID = ?";
    private static final String[] FIXED = {"b22fe51c91b54f1abc071804dce21b18"};
    private SQLiteDatabase db;
    private View history;

    @Before
    public void openHistory() {
        db = new DatabaseHelper(activity).getWritableDatabase();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_history);
        settle();
        history = tab(1).getView();
    }

    @Test
    public void listIsNewestFirstTenToAPageAndSaysNoDataWhenEmpty() {
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_data).getVisibility());
        for (int i = 0; i < 12; i++) {
            insert("u" + i, "Ann" + i, String.valueOf(i + 1), "CRP", time("2024-06-01 10:00") + i * 60000L);
        }
        search("");
        assertEquals(View.INVISIBLE, history.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(Arrays.asList("u11", "u10", "u9", "u8", "u7", "u6", "u5", "u4", "u3", "u2"), uuids());
        TextView first = row(0).findViewById(R.id.tv_name);
        assertEquals("Ann11", first.getText().toString());

        page("2");
        assertEquals(Arrays.asList("u1", "u0"), uuids());

        // A search counts its own rows for the pages: no empty page 2 for one match.
        search("Ann5");
        assertEquals(Arrays.asList("u5"), uuids());
        assertEquals(Arrays.asList("<", "1", ">"), pages());

        search("nobody");
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void searchMatchesProjectNameSampleIdOrNumber() {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        insert("b", "Bob", "8", "PCT", time("2024-06-01 11:00"));
        search("PCT");
        assertEquals(Arrays.asList("b"), uuids());
        search("Ann");
        assertEquals(Arrays.asList("a"), uuids());
        search("S-a");
        assertEquals(Arrays.asList("a"), uuids());
        search("8");
        assertEquals(Arrays.asList("b"), uuids());
        search("");
        assertEquals(Arrays.asList("b", "a"), uuids());
    }

    /** Slip: the handler did not keep the date range, so page 2 listed every row. */
    @Test
    public void dateRangeFromTheDateDialogStaysWhenPaging() {
        for (int i = 0; i < 12; i++) {
            insert("n" + i, "New" + i, String.valueOf(i + 1), "CRP", time("2024-06-01 10:00") + i * 60000L);
        }
        for (int i = 0; i < 5; i++) {
            insert("o" + i, "Old" + i, String.valueOf(i + 20), "CRP", time("2020-03-01 10:00") + i * 60000L);
        }
        history.findViewById(R.id.data_button).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, "left", 2024, 1, 1, 0, 0);
        pick(dialog, "right", 2024, 12, 30, 23, 59);
        dialog.findViewById(R.id.button_ok).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(10, uuids().size());
        assertTrue(uuids().toString(), uuids().stream().allMatch(u -> u.startsWith("n")));

        page("2");
        assertEquals(Arrays.asList("n1", "n0"), uuids());
    }

    /** Slip: after a delete on a full first page the reloaded list went to the ListView unannounced; a drag threw. */
    @Test
    public void deleteAsksToConfirmAndReloadsThePage() {
        for (int i = 0; i < 12; i++) {
            insert("u" + i, "Ann" + i, String.valueOf(i + 1), "CRP", time("2024-06-01 10:00") + i * 60000L);
        }
        search("");
        View panel = row(0).findViewById(R.id.item_linear);
        View delete = row(0).findViewById(R.id.listview_delete);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        delete.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        row(0).findViewById(R.id.cancel_delete).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(12, count(null));

        row(0).findViewById(R.id.listview_delete).performClick();
        row(0).findViewById(R.id.confirm_delete).performClick();
        drag(list());
        settle();
        assertEquals(11, count(null));
        assertEquals(0, count("u11"));
        assertEquals(Arrays.asList("u10", "u9", "u8", "u7", "u6", "u5", "u4", "u3", "u2", "u1"), uuids());
    }

    @Test
    public void resultDialogShowsTheTestSavesEditsAndCloses() {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        Dialog dialog = openResult();
        assertEquals("No.: 7", text(dialog, R.id.result_tv_number));
        assertEquals("S-a", text(dialog, R.id.dialog_editText_sample_id));
        assertEquals("Ann", text(dialog, R.id.dialog_editText_sample_name));
        assertEquals("30", text(dialog, R.id.dialog_editText_sample_age));
        assertEquals("CRP", text(dialog, R.id.show_dialog_textView_program_name));
        assertEquals("2024-06-01", text(dialog, R.id.time_up));
        assertTrue(text(dialog, R.id.whatYouWant), text(dialog, R.id.whatYouWant).startsWith("CRP  12.5  12.5  ↑  mg/L  (0-10)"));
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.dialog_spinner_sample_sex)).getSelectedItemPosition());

        ((EditText) dialog.findViewById(R.id.dialog_editText_sample_id)).setText("S-99");
        ((EditText) dialog.findViewById(R.id.dialog_editText_sample_name)).setText("Anna");
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_sample_sex)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.dialog_editText_sample_age)).setText("5");
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_sample_age)).setSelection(1);
        dialog.findViewById(R.id.dialog_imageButton_save).performClick();
        settle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        try (Cursor c = db.rawQuery("select KEY_SAMPLE_ID,KEY_NAME,KEY_SEX,KEY_AGE from testTable where KEY_UUID=?",
                new String[]{"a"})) {
            c.moveToFirst();
            assertEquals(Arrays.asList("S-99", "Anna", "1", "5 1"),
                    Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        TextView name = row(0).findViewById(R.id.tv_name);
        assertEquals("Anna", name.getText().toString());

        dialog.findViewById(R.id.dialog_imageButton_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The fields saved in the dialog are the ones uploaded from it. */
    @Test
    public void uploadSendsHl7ToTheLisAndShowsItsToast() throws Exception {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        final AtomicReference<String> received = new AtomicReference<>();
        int port = LisTest.freePort();
        HL7Service lis = LisTest.hl7Listener(port, received);
        try {
            lisSetting(port, "0");
            Dialog dialog = openResult();
            ((EditText) dialog.findViewById(R.id.dialog_editText_sample_id)).setText("S-99");
            ((EditText) dialog.findViewById(R.id.dialog_editText_sample_name)).setText("Anna");
            dialog.findViewById(R.id.dialog_imageButton_save).performClick();
            settle();
            dialog.findViewById(R.id.dialog_imageButton_upload).performClick();
            Analyser.await("upload toast", 10000, () -> "Upload succeeded".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(received.get(), received.get().contains("|ORU^R01|"));
            assertTrue(received.get(), received.get().contains("|CRP||12.5|mg/L|"));
            assertTrue(received.get(), received.get().contains("|S-99|||^Anna|"));
        } finally {
            lis.stopAndWait();
        }
    }

    @Test
    public void uploadSendsAstmWhenTheSettingIsNotHl7() throws Exception {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        try (ServerSocket lis = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            lis.setSoTimeout(5000);
            lisSetting(lis.getLocalPort(), "1");
            openResult().findViewById(R.id.dialog_imageButton_upload).performClick();
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            try (Socket socket = lis.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                int b;
                while ((b = in.read()) >= 0 && b != 0x04) {
                    frames.write(b);
                }
            }
            String text = new String(frames.toByteArray(), StandardCharsets.UTF_8);
            assertEquals(0x05, text.charAt(0));
            assertTrue(text, text.contains("\u00022P|7||||Ann^|"));
            assertTrue(text, text.contains("\u00023O|1|S-a||12.5mg/L|"));
        }
    }

    @Test
    public void printSendsTheReportAsTextInLanguageZero() {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        openResult().findViewById(R.id.dialog_imageButton_print).performClick();
        Analyser.await("report", 10000, () -> analyser.printedText().contains("Test Report"));
        String printed = analyser.printedText();
        for (String line : new String[]{"Reference: (0-10)mg/L", "Result: 12.5mg/L", "Project: CRP", "Operator: op",
                "Time: 2024-06-01 10:00:00", "Age: 30 Year", "Sex: Female", "Name: Ann", "Sample ID: S-a", "No.: 7"}) {
            assertTrue(line + " in " + printed, printed.contains(line));
        }
        assertTrue(printed, printed.indexOf("Project: CRP") < printed.indexOf("No.: 7"));
        assertFalse(printed, printed.contains("\u001dv0"));
    }

    @Test
    public void printSendsPicturesInOtherLanguages() {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        ContentValues values = new ContentValues();
        values.put("KEY_LANGUAGE", "1");
        db.update("settingTable", values, SETTING, FIXED);
        // MainActivity reads the language once at start (a language change restarts the app).
        ReflectionHelpers.setField(activity, "language", "1");
        openResult().findViewById(R.id.dialog_imageButton_print).performClick();
        Analyser.await("queue printed", 20000, () -> activity.printMessageList.isEmpty());
        Analyser.run(500);
        String printed = analyser.printedText();
        assertTrue(printed.contains("\u001dv0"));
        assertTrue(printed.contains("------------------------------"));
        assertFalse(printed.contains("Name: Ann"));
    }

    @Test
    public void curveDialogDrawsTheScanAndGoesBackToTheResult() {
        insert("a", "Ann", "7", "CRP", time("2024-06-01 10:00"));
        ContentValues values = new ContentValues();
        values.put("VALUE_K", "0.5");
        values.put("VALUE_B", "10");
        db.update("settingTable", values, SETTING, FIXED);
        Dialog result = openResult();
        result.findViewById(R.id.clickToNext).performClick();
        settle();
        assertFalse(result.isShowing());
        Dialog curve = ShadowDialog.getLatestDialog();
        LineChart chart = curve.findViewById(R.id.linechart);
        List<Entry> entries = ((LineData) ReflectionHelpers.getField(chart, "data")).getDataSet().getEntries();
        List<Float> ys = new ArrayList<>();
        for (Entry e : entries) {
            ys.add(e.getY());
        }
        assertEquals(Arrays.asList(60f, 110f, 1510f, 61f), ys);

        curve.findViewById(R.id.dialog_imageButton_before_dialog).performClick();
        settle();
        assertFalse(curve.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(result, again);
        assertTrue(again.isShowing());
        assertEquals("Ann", text(again, R.id.dialog_editText_sample_name));

        // Another customer has no curve: the result stays.
        again.findViewById(R.id.dialog_imageButton_close).performClick();
        values = new ContentValues();
        values.put("KEY_CUSTOM", "0A03376");
        db.update("settingTable", values, SETTING, FIXED);
        Dialog other = openResult();
        other.findViewById(R.id.clickToNext).performClick();
        settle();
        assertTrue(other.isShowing());
        assertEquals(other, ShadowDialog.getLatestDialog());
    }

    /** A row as TestFragment stores it: sample id "S-"+uuid, sex "0", age "30 0", one CRP result. */
    private void insert(String uuid, String name, String number, String project, long time) {
        ValueDTO value = new ValueDTO();
        value.setName(project);
        value.setValue(12.5);
        value.setLargeOrSmall("12.5");
        value.setUnit("mg/L");
        value.setDoubleList(Arrays.asList("0", "10"));
        value.setArrow("high");
        value.setcTList(Arrays.asList(1500.0, 2400.0));
        value.setCtPointList(Arrays.asList(150.0, 450.0));
        ContentValues values = new ContentValues();
        values.put("KEY_UUID", uuid);
        values.put("KEY_SAMPLE_ID", "S-" + uuid);
        values.put("KEY_NAME", name);
        values.put("KEY_SEX", "0");
        values.put("KEY_AGE", "30 0");
        values.put("KEY_NUMBER", number);
        values.put("KEY_PRO_NAME", project);
        values.put("KEY_PRO_NAME_NUMBER", "99");
        values.put("KEY_SAMPLE_TYPE", "Serum");
        values.put("KEY_TEST_TIME", time);
        values.put("KEY_DATA_RESULT", new LinkedList<>(Arrays.asList("100", "200", "3000", "102")).toString());
        values.put("KEY_TEST_RESULT", JSON.toJSONString(Arrays.asList(value)));
        values.put("KEY_OPERATOR", "op");
        db.insert("testTable", null, values);
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private int count(String uuid) {
        try (Cursor c = uuid == null ? db.rawQuery("select * from testTable", null)
                : db.rawQuery("select * from testTable where KEY_UUID=?", new String[]{uuid})) {
            return c.getCount();
        }
    }

    private void lisSetting(int port, String hl7OrAstm) {
        ContentValues values = new ContentValues();
        values.put("KEY_IP", "127.0.0.1");
        values.put("KEY_PORT", String.valueOf(port));
        values.put("KEY_HL7_OR_ASTM", hl7OrAstm);
        db.update("settingTable", values, SETTING, FIXED);
    }

    private void search(String keyword) {
        ((EditText) history.findViewById(R.id.editText_search)).setText(keyword);
        history.findViewById(R.id.search_button).performClick();
        settle();
    }

    /** Clicks the indicator's button with this label. */
    private void page(String label) {
        PaginationIndicator indicator = history.findViewById(R.id.his_indicator);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            TextView button = (TextView) indicator.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no page button " + label);
    }

    /** The indicator's button labels. */
    private List<String> pages() {
        PaginationIndicator indicator = history.findViewById(R.id.his_indicator);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            labels.add(((TextView) indicator.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private void pick(Dialog dialog, String side, int... values) {
        String[] fields = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < fields.length; i++) {
            int id = activity.getResources().getIdentifier("number_picker_" + fields[i] + "_" + side, "id",
                    activity.getPackageName());
            ((NumberPicker) dialog.findViewById(id)).setValue(values[i]);
        }
    }

    private Dialog openResult() {
        search("");
        row(0).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private ListView list() {
        return history.findViewById(R.id.listView_history);
    }

    private View row(int i) {
        return list().getChildAt(i);
    }

    private List<String> uuids() {
        ListAdapter adapter = list().getAdapter();
        List<String> uuids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            uuids.add(((HistoryItem) adapter.getItem(i)).getUuid());
        }
        return uuids;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
