/*
 * Drives the Test tab of the running app under Robolectric against a scripted analyser, then
 * checks the dialogs shown, the commands the analyser received and the rows left in the app's
 * SQLite database. Each test first waits for the start-up self-check. Some tests then feed an ID
 * card through withCard's GETGLOBAL/GETSAMPLE replies and press Run. Replies come from withCard or
 * from lambdas set as analyser.answer, which fall back to analyser.standard. The dialog helpers
 * read ShadowDialog.getLatestDialog, so each must be called only after the dialog it expects can
 * have appeared. The database helpers all share one lazily opened handle.
 */
package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ca.uhn.hl7v2.app.HL7Service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.velvivan.at.myapplication.Base.CodeDTO;
import com.velvivan.at.myapplication.Base.LinePositionDTO;
import com.velvivan.at.myapplication.Base.ResultDTO;
import com.velvivan.at.myapplication.Base.SampleTypeDTO;
import com.velvivan.at.myapplication.Base.TestDTO;
import com.velvivan.at.myapplication.Base.ValueDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 4, the Test tab: a test run against the analyser, from Run to the saved, printed and uploaded result. */
public class TestTabTest extends AppTest {
    /** GETGLOBAL 0..12: fit model 5 (A + B * tc), item 1, batch 230101, 3 s incubation, two lines at 150 and 450. */
    private final String[] global = {"5", "1", "230101", "3", "20991231", "0", "2", "150,450", "1", "0", "1", "0",
            "CRP"};
    /** GETSAMPLE 0,0,f: mode 2 (T/C), CRP, mg/L, 2 decimals, no points, B = 10, interval 0..200, K 1. */
    private final String[] sample = {"2", "CRP", "mg/L", "2", "0", "", "0,10000000,0,0", "0,2000000", "10000",
            "1,0,100000,1", "0"};

    /** The analyser as {@link Analyser#standard}, with an ID card in its reader and a T line half the C line. */
    private List<String> withCard(String command) {
        // The prefix "&1GETGLOBAL " is 12 characters, so the rest is the index into global:
        // "&1GETGLOBAL 7" is answered "&1OK 7,150,450".
        if (command.startsWith("&1GETGLOBAL ")) {
            String n = command.substring(12);
            return Collections.singletonList("&1OK " + n + "," + global[Integer.parseInt(n)]);
        }
        // Only the third field indexes sample, and all three are echoed back: "&1GETSAMPLE 0,0,10"
        // becomes f = [0, 0, 10] and the reply "&1OK 0,0,10,0".
        if (command.startsWith("&1GETSAMPLE ")) {
            String[] f = command.substring(12).split(",");
            return Collections.singletonList("&1OK " + f[0] + "," + f[1] + "," + f[2] + "," + sample[Integer.parseInt(f[2])]);
        }
        // Every other command gets the standard reply, so the self-check and scans behave as in
        // the tests without a card.
        return analyser.standard(command);
    }

    private View view(int id) {
        // Tab 0 holds the TestFragment; all screen lookups go through its view.
        return ((TestFragment) tab(0)).getView().findViewById(id);
    }

    private String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean runEnabled() {
        View run = view(R.id.button_run);
        // Run counts as usable only when it is both enabled and visible; an enabled but hidden
        // button does not count.
        return run.isEnabled() && run.getVisibility() == View.VISIBLE;
    }

    private void clickRun() {
        // Asserting first makes a click on a disabled button fail the test instead of silently
        // doing nothing.
        assertTrue("Run is enabled", runEnabled());
        view(R.id.button_run).performClick();
    }

    private int sent(String command) {
        // The list is locked while counting so the count does not race commands appended to it
        // meanwhile; only exact matches are counted.
        synchronized (analyser.commands) {
            return Collections.frequency(analyser.commands, command);
        }
    }

    /** Waits for a new dialog that holds a view with the given id. */
    private static Dialog awaitDialog(String what, Dialog before, int id) {
        // The dialog must differ from before, be showing and contain the view, so a dialog still
        // on screen from an earlier step is never taken. Passing null accepts the first matching
        // dialog.
        Analyser.await(what, 10000, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks a dialog button on the thread that showed the dialog, where a touch would arrive. */
    private static void click(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        // The click is queued on the button's own thread, and Analyser.run(100) follows so that
        // queued work gets its turn before the caller checks anything.
        button.post(button::performClick);
        Analyser.run(100);
    }

    /** Waits for the error dialog, checks its text, presses OK and, when it resets, waits for Run again. */
    private void error(String message, boolean reset) {
        // Only a showing dialog whose message view holds exactly this text matches; dialogs
        // without a message view are passed over.
        Analyser.await(message, 10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.message) != null && message.equals(text(d, R.id.message));
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The RST count is taken before OK, so the later wait sees exactly the one reset this OK
        // causes: with 3 sent before, it waits for 4.
        int rst = sent("&1RST");
        click(dialog, R.id.btn_ok);
        if (reset) {
            Analyser.await("reset", 10000, () -> sent("&1RST") == rst + 1 && runEnabled());
        }
    }

    private SQLiteDatabase db;

    /**
     * Opened on first use and then reused by count, setting, set, addTests and storedCode.
     */
    private SQLiteDatabase db() {
        if (db == null) {
            db = new DatabaseHelper(activity).getWritableDatabase();
        }
        return db;
    }

    private int count(String table) {
        // Counts every row of the table; the table name is placed straight into the SQL.
        try (Cursor c = db().rawQuery("select * from " + table, null)) {
            return c.getCount();
        }
    }

    private String setting(String column) {
        try (Cursor c = db().rawQuery("select " + column + " from settingTable", null)) {
            // Reads the column from the first row only.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private void set(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // A null where clause updates every row of the table.
        db().update(table, values, null, null);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** The self-check, then the ID card read into codeTable through the GETGLOBAL/GETSAMPLE walk. */
    private void startWithCard() throws Exception {
        // The self-check counts as done once "&1AIMLED 0" has been sent once and Run is usable.
        Analyser.await("self-check", 10000, () -> sent("&1AIMLED 0") == 1 && runEnabled());
        // The scan curve is a peak at 150 plus half of a peak at 450. Each point of the second
        // curve adds (t[i] - 100) / 2 with integer division; for example, 300 adds 100.
        analyser.curve = Analyser.curve(600, 150);
        int[] t = Analyser.curve(600, 450);
        for (int i = 0; i < t.length; i++) {
            analyser.curve[i] += (t[i] - 100) / 2;
        }
        // From here on, the card walk is answered from global and sample.
        analyser.answer = this::withCard;
        // Pushes "&1CODE 0" to the app as though it came from the analyser, which starts the card
        // read.
        analyser.send("&1CODE 0");
        Dialog card = awaitDialog("card dialog", null, R.id.tv_id_card_info);
        // The card text joins the project name, global[12], with the batch, global[2].
        assertEquals("CRP 230101", text(card, R.id.tv_id_card_info));
        click(card, R.id.btn_ok);
    }

    /** Run on a cassette of a project not yet chosen: the test dialog, then the scan as chosen there. */
    private void runAnotherProject(int way) {
        clickRun();
        // Passing the current dialog as before makes only a newly shown test dialog match.
        Dialog info = awaitDialog("test dialog", ShadowDialog.getLatestDialog(), R.id.select_quick);
        assertEquals("CRP", text(info, R.id.tv_proName));
        // way is the mode radio to pick, select_quick or select_standard.
        click(info, way);
        click(info, R.id.image_yes);
    }

    private void awaitTests(int n) {
        // Requiring Run as well as the row count means the test has finished and the screen has
        // returned to its ready state.
        Analyser.await(n + " saved tests", 10000, () -> count("testTable") == n && runEnabled());
    }

    @Test
    public void selfCheckThenIdCardStoresCode() throws Exception {
        startWithCard();
        // The self-check sends these three commands first, in this order.
        assertEquals(analyser.commands.subList(0, 3), java.util.Arrays.asList("&1RST", "&1RETURN", "&1AIMLED 0"));
        // The walk ends at field 10, the last index of the 11-entry sample array.
        assertEquals("&1GETSAMPLE 0,0,10", analyser.commands.get(analyser.commands.size() - 1));
        try (Cursor c = db().rawQuery("select * from codeTable where CODE_ITEM_NUMBER='1' and CODE_BATCHCODE='230101'", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("5", c.getString(c.getColumnIndex("CODE_FIT_MODEL")));
            assertEquals("20991231", c.getString(c.getColumnIndex("CODE_EXPIRY_DATE")));
            assertEquals("CRP", c.getString(c.getColumnIndex("CODE_FULL_PRO_NAME")));
            assertEquals("100", c.getString(c.getColumnIndex("CODE_GAIN")));
            // The two line positions come from global[7], "150,450".
            assertEquals(2, JSON.parseArray(c.getString(c.getColumnIndex("CODE_LINE_POS_LIST"))).size());
            ResultDTO result = JSON.parseArray(c.getString(c.getColumnIndex("CODE_RESULT_LIST")), ResultDTO.class).get(0);
            assertEquals(10.0, result.getSampleList().get(0).getParamB(), 0);
            assertEquals(200.0, result.getSampleList().get(0).getValidInterval().getMaxValue(), 0);
        }
    }

    @Test
    public void patientAndTestDialogsUpdateScreenAndTestDto() {
        Analyser.await("self-check", 10000, this::runEnabled);
        // Keeps the fragment's own TestDTO so the test can see what the dialogs write into it.
        TestDTO dto = ((TestFragment) tab(0)).testDTO;
        view(R.id.user_info).performClick();
        Dialog user = awaitDialog("patient dialog", null, R.id.editText_name);
        ((EditText) user.findViewById(R.id.editText_sample_id)).setText("S42");
        ((EditText) user.findViewById(R.id.editText_name)).setText("Ann");
        ((EditText) user.findViewById(R.id.editText_age)).setText("7");
        ((EditText) user.findViewById(R.id.editText_operator)).setText("op");
        // Radios are clicked through click so they run on the dialog's thread, like the buttons.
        click(user, R.id.select_female);
        click(user, R.id.month);
        click(user, R.id.image_yes);
        assertEquals("Ann", shown(R.id.textView_name_show));
        assertEquals(string(R.string.sex_female), shown(R.id.textView_sex_show));
        // Age is shown as the number, a space and the month unit chosen above.
        assertEquals("7 " + string(R.string.userDialog_imgBtn_month), shown(R.id.textView_age_show));
        assertEquals("S42", dto.getSampleId());
        // The female choice is stored as "0".
        assertEquals("0", dto.getSex());
        assertEquals("op", dto.getOperator());

        // A project with two sample types, the second chosen before: confirming keeps it.
        SampleTypeDTO serum = new SampleTypeDTO();
        serum.setSampleType(7);
        dto.setSampleTypeList(java.util.Arrays.asList(new SampleTypeDTO(), serum));
        dto.setSampleType("Serum");
        view(R.id.test_info).performClick();
        // The patient dialog is passed as before so the test dialog must be a new one.
        Dialog test = awaitDialog("test dialog", user, R.id.select_standard);
        click(test, R.id.select_standard);
        click(test, R.id.image_yes);
        assertEquals(string(R.string.testMode_standardTest), shown(R.id.textView_testWay_show));
        assertEquals(string(R.string.testMode_standardTest), dto.getTestWay());
        assertEquals("Serum", dto.getSampleType());
    }

    @Test
    public void quickTestSavesTheValueCalculateUtilGives() throws Exception {
        startWithCard();
        // The first cassette is of a project not chosen yet: the test dialog comes first.
        runAnotherProject(R.id.select_quick);
        awaitTests(1);
        // The second goes straight from the cassette check to the scan.
        Dialog before = ShadowDialog.getLatestDialog();
        clickRun();
        Dialog result = awaitDialog("result dialog", before, R.id.result_tv_number);
        awaitTests(2);

        // The second run ends with the move, the cassette scan and the fluorescence scan, in that
        // order.
        assertEquals(java.util.Arrays.asList("&1ABSMOVE -2000", "&1SCAN", "&1FLUOST -1930 -2500 100"),
                analyser.commands.subList(analyser.commands.size() - 3, analyser.commands.size()));
        // After two saved tests, AUTO_NUMBER holds 3.
        assertEquals("3", setting("AUTO_NUMBER"));
        assertEquals(2, ((HistoryFragment) tab(1)).getView().<android.widget.ListView>findViewById(R.id.listView_history)
                .getAdapter().getCount());
        // Non-digits are stripped so only the test number 2 is compared, whatever label surrounds
        // it.
        assertEquals("2", text(result, R.id.result_tv_number).replaceAll("\\D", ""));
        // No beep is sent while the voice setting is left as it is in this test.
        assertEquals(0, sent("&1BEEP 1,200,100,1"));

        // The curve is turned into strings the same way the saved KEY_DATA_RESULT must hold it.
        List<String> scan = new ArrayList<>();
        for (int v : analyser.curve) {
            scan.add(String.valueOf(v));
        }
        TestDTO test = new TestDTO();
        test.setSampleType("Whole blood");
        // The expected value is computed by CalculateUtil from the same stored card row and curve,
        // so the saved value must match it exactly.
        List<ValueDTO> expected = new CalculateUtil().getResult(test, storedCode(), scan, "1", "0");
        // Sorted newest first, so the first row is the second test.
        try (Cursor c = db().rawQuery("select * from testTable order by KEY_TEST_TIME DESC", null)) {
            c.moveToFirst();
            assertEquals("2", c.getString(c.getColumnIndex("KEY_NUMBER")));
            assertEquals("CRP", c.getString(c.getColumnIndex("KEY_PRO_NAME")));
            assertEquals("1", c.getString(c.getColumnIndex("KEY_PRO_NAME_NUMBER")));
            assertEquals("Whole blood", c.getString(c.getColumnIndex("KEY_SAMPLE_TYPE")));
            assertEquals(scan.toString(), c.getString(c.getColumnIndex("KEY_DATA_RESULT")));
            List<ValueDTO> saved = JSON.parseObject(c.getString(c.getColumnIndex("KEY_TEST_RESULT")),
                    new TypeReference<List<ValueDTO>>() {});
            assertEquals(1, saved.size());
            assertEquals(expected.get(0).getValue(), saved.get(0).getValue(), 0);
            // The fixed bound of 5 ± 0.5 pins the result even if CalculateUtil itself changes.
            assertEquals(5.0, saved.get(0).getValue(), 0.5);
        }
    }

    /** The codeTable row read back as TestFragment reads it for a cassette. */
    private CodeDTO storedCode() {
        // Takes the first codeTable row and fills only the fields set below.
        try (Cursor c = db().rawQuery("select * from codeTable", null)) {
            c.moveToFirst();
            CodeDTO code = new CodeDTO();
            code.setFitModel(c.getInt(c.getColumnIndex("CODE_FIT_MODEL")));
            code.setScanLineCount(c.getInt(c.getColumnIndex("CODE_SCAN_LINE_COUNT")));
            code.setLinePosList(JSON.parseArray(c.getString(c.getColumnIndex("CODE_LINE_POS_LIST")), LinePositionDTO.class));
            code.setSampleCount(c.getInt(c.getColumnIndex("CODE_SAMPLE_COUNT")));
            code.setSampleTypeList(JSON.parseArray(c.getString(c.getColumnIndex("CODE_SAMPLE_TYPE_LIST")), SampleTypeDTO.class));
            code.setResultCount(c.getInt(c.getColumnIndex("CODE_RESULT_COUNT")));
            code.setDoubleT(c.getString(c.getColumnIndex("CODE_DOUBLE_T")));
            code.setResultList(JSON.parseArray(c.getString(c.getColumnIndex("CODE_RESULT_LIST")), ResultDTO.class));
            code.setGain(c.getInt(c.getColumnIndex("CODE_GAIN")));
            return code;
        }
    }

    @Test
    public void standardTestCountsDownTheIncubationThenScans() throws Exception {
        startWithCard();
        runAnotherProject(R.id.select_standard);
        // linear_time becoming visible marks the start of the incubation countdown.
        Analyser.await("incubation", 10000, () -> view(R.id.linear_time).getVisibility() == View.VISIBLE);
        // The chronometer must start below ten seconds.
        assertTrue(((TextView) view(R.id.chronometer)).getText().toString().startsWith("00:0"));
        // Robolectric's Chronometer stopped ticking on the fake clock when this was not the first test of the run,
        // so the test gives the app's tick listener one tick per second itself.
        android.widget.Chronometer chronometer = (android.widget.Chronometer) view(R.id.chronometer);
        // At most three ticks are given, matching the 3 s incubation. The loop stops as soon as
        // the fluorescence scan is sent, and the countdown must stay visible on each tick before
        // that.
        for (int s = 0; s < 3 && sent("&1FLUOST -1930 -2500 100") == 0; s++) {
            assertEquals(View.VISIBLE, view(R.id.linear_time).getVisibility());
            chronometer.getOnChronometerTickListener().onChronometerTick(chronometer);
            Analyser.run(300);
        }
        Analyser.await("scan after the incubation", 10000, () -> sent("&1FLUOST -1930 -2500 100") == 1);
        assertEquals(1, sent("&1FLUOST -1930 -2500 100"));
        awaitTests(1);
        // The countdown is hidden again once the test is saved.
        assertEquals(View.INVISIBLE, view(R.id.linear_time).getVisibility());
    }

    @Test
    public void afterAResultBeepPrintAndUploadAsSettingsSay() throws Exception {
        startWithCard();
        SettingFragment settings = tab(3);
        // "android:switcher:<pager id>:1" is the tag FragmentPagerAdapter gives the page at
        // position 1, here the second settings page.
        SettingPage2 page2 = (SettingPage2) settings.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.setting_view_paper + ":1");
        // Print and voice are switched on through the page's buttons, while the other settings are
        // written straight into settingTable.
        page2.getView().findViewById(R.id.page2_btn_open_print).performClick();
        page2.getView().findViewById(R.id.page2_btn_open_voice).performClick();
        set("settingTable", "KEY_IS_AUTO", "1");
        set("settingTable", "KEY_IP", "127.0.0.1");

        // ASTM: a socket on 127.0.0.1 that reads up to EOT.
        set("settingTable", "KEY_HL7_OR_ASTM", "1");
        AtomicReference<String> astm = new AtomicReference<>();
        // Port 0 lets the system pick a free port, with a backlog of 1, bound to the loopback
        // address.
        try (ServerSocket lis = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            set("settingTable", "KEY_PORT", String.valueOf(lis.getLocalPort()));
            Thread reader = new Thread(() -> {
                try (Socket s = lis.accept()) {
                    InputStream in = s.getInputStream();
                    ByteArrayOutputStream got = new ByteArrayOutputStream();
                    int b;
                    // Reads until end of stream or byte 0x04; the 0x04 itself is not kept.
                    while ((b = in.read()) >= 0 && b != 0x04) {
                        got.write(b);
                    }
                    astm.set(got.toString("UTF-8"));
                } catch (Exception e) {
                    // The exception text is stored instead, so the assertion below prints it.
                    astm.set(e.toString());
                }
            });
            reader.start();
            runAnotherProject(R.id.select_quick);
            awaitTests(1);
            // Waits at most 10 s for the reader; the try block then closes the listening socket.
            reader.join(10000);
        }
        // The received text is the failure message, so a mismatch shows what arrived.
        assertTrue(astm.get(), astm.get().contains("P|1|") && astm.get().contains("mg/L"));
        Analyser.await("beep", 10000, () -> sent("&1BEEP 1,200,100,1") == 1);
        Analyser.await("print", 10000, () -> analyser.printedText().contains("CRP"));

        // HL7 to a HAPI listener, with beep and auto print off.
        page2.getView().findViewById(R.id.page2_btn_close_print).performClick();
        page2.getView().findViewById(R.id.page2_btn_close_voice).performClick();
        set("settingTable", "KEY_HL7_OR_ASTM", "0");
        AtomicReference<String> hl7 = new AtomicReference<>();
        HL7Service server = hl7Listener(hl7);
        try {
            // Records the printed length so that any new print in the HL7 run would show as
            // growth.
            int printed = analyser.printedText().length();
            clickRun();
            awaitTests(2);
            Analyser.await("HL7 message", 10000, () -> hl7.get() != null);
            assertTrue(hl7.get(), hl7.get().contains("|ORU^R01|") && hl7.get().contains("|CRP|"));
            // Gives a late beep or print time to appear before the two checks below.
            Analyser.run(500);
            // The one beep is still the one from the ASTM run.
            assertEquals(1, sent("&1BEEP 1,200,100,1"));
            assertEquals(printed, analyser.printedText().length());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stopAndWait();
        }
    }

    private HL7Service hl7Listener(AtomicReference<String> received) throws Exception {
        // The port is written into settingTable before the listener starts, so the app sends to
        // it.
        int port = LisTest.freePort();
        set("settingTable", "KEY_PORT", String.valueOf(port));
        return LisTest.hl7Listener(port, received);
    }

    @Test
    public void cassetteErrorsShowTheirDialogAndReset() throws Exception {
        startWithCard();
        String invalid = string(R.string.testFragment_qr_code_invalid);
        // A 10-character code fails on length before any other check.
        analyser.scanCode = "AT88888001";
        clickRun();
        error(string(R.string.testFragment_qr_code_length), true);
        // A 16-character code with a different prefix gives E3.
        analyser.scanCode = "XX99999001230101";
        clickRun();
        error(invalid + " E3", true);
        set("settingTable", "KEY_CUSTOM", "0A03376");
        analyser.scanCode = "AT88888001230101";
        clickRun();
        error(invalid + " E2", true);
        set("settingTable", "KEY_CUSTOM", "AT88888");
        // This code differs from the accepted one only in 002 where that has 001, while the card
        // stored item 1, so it gives E1.
        analyser.scanCode = "AT88888002230101";
        clickRun();
        error(invalid + " E1", true);
        // A cassette that expires today counts as expired.
        set("codeTable", "CODE_EXPIRY_DATE", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        analyser.scanCode = "AT88888001230101";
        clickRun();
        error(string(R.string.testFragment_cassette_past_expiration_date), true);
        // None of the rejected cassettes reached the fluorescence scan or saved a row.
        assertEquals(0, sent("&1FLUOST -1930 -2500 100"));
        assertEquals(0, count("testTable"));
    }

    @Test
    public void scanRetriesAroundTheDistanceThenE0() throws Exception {
        Analyser.await("self-check", 10000, this::runEnabled);
        // MAX_VALUE makes every SCAN fail. A scan fails while getAndDecrement still returns a
        // positive count.
        AtomicInteger failures = new AtomicInteger(Integer.MAX_VALUE);
        // Each failing SCAN is answered with "&1ERR 19".
        analyser.answer = c -> c.equals("&1SCAN") && failures.getAndDecrement() > 0
                ? Collections.singletonList("&1ERR 19") : analyser.standard(c);
        clickRun();
        error(string(R.string.testFragment_qr_code_invalid) + " E0", true);
        List<String> moves = new ArrayList<>();
        for (String c : analyser.commands) {
            if (c.startsWith("&1ABSMOVE")) {
                moves.add(c);
            }
        }
        // Retries try the base distance of 2000, then +50, +100, -50 and -100: five moves before
        // E0.
        assertEquals(java.util.Arrays.asList("&1ABSMOVE -2000", "&1ABSMOVE -2050", "&1ABSMOVE -2100",
                "&1ABSMOVE -1950", "&1ABSMOVE -1900"), moves);
        // When every retry fails, the stored distance stays at 2000.
        assertEquals("2000", setting("DISTANCE_ABSMOVE"));

        // A scan that reads at the second retry (+100) keeps that distance.
        failures.set(2);
        clickRun();
        error(string(R.string.testFragment_qr_code_invalid) + " E1", true);
        assertEquals("2100", setting("DISTANCE_ABSMOVE"));
    }

    @Test
    public void otherErrCodesShowTheirDialogs() throws Exception {
        Analyser.await("self-check", 10000, this::runEnabled);
        // Every ABSMOVE is answered with "&1ERR 2".
        analyser.answer = c -> c.startsWith("&1ABSMOVE") ? Collections.singletonList("&1ERR 2") : analyser.standard(c);
        clickRun();
        // ERR 2 does not reset, so Run stays disabled.
        error(string(R.string.testFragment_error_2), false);
        assertFalse(runEnabled());
        // Errors pushed later show their dialogs too: only ERR 7 resets, and ERR 60 shows the
        // code-failed text.
        analyser.send("&1ERR 7");
        error(string(R.string.testFragment_error_7), true);
        analyser.send("&1ERR 27");
        error(string(R.string.testFragment_error_27), false);
        analyser.send("&1ERR 60");
        error(string(R.string.testFragment_code_failed), false);
    }

    @Test
    public void recordCountsWarnAt8000AndRefuseAt10000() throws Exception {
        Analyser.await("self-check", 10000, this::runEnabled);
        // At 8000 stored rows, Run first shows the warning.
        addTests(8000);
        clickRun();
        // Taken right after the click without waiting, because the warning is expected at once.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.record_80), text(warning, R.id.message));
        click(warning, R.id.btn_ok);
        // The test goes on; the cassette here is not in codeTable.
        error(string(R.string.testFragment_qr_code_invalid) + " E1", true);
        assertEquals(1, sent("&1ABSMOVE -2000"));

        // At 10000 rows Run is refused: no new move is sent and Run stays disabled.
        addTests(2000);
        clickRun();
        assertEquals(string(R.string.record_full), text(ShadowDialog.getLatestDialog(), R.id.message));
        // Waits so that a late move would still be counted.
        Analyser.run(300);
        assertEquals(1, sent("&1ABSMOVE -2000"));
        assertFalse(runEnabled());
    }

    private void addTests(int n) {
        SQLiteDatabase db = db();
        // One transaction wraps the whole bulk insert. Only KEY_UUID and KEY_TEST_TIME are filled,
        // with times 0 to n - 1.
        db.beginTransaction();
        try {
            SQLiteStatement insert = db.compileStatement("insert into testTable(KEY_UUID, KEY_TEST_TIME) values (?, ?)");
            for (int i = 0; i < n; i++) {
                insert.bindString(1, java.util.UUID.randomUUID().toString());
                insert.bindLong(2, i);
                insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Test
    public void db9PortAnswersEachTestAsDb9DataLine() throws Exception {
        startWithCard();
        runAnotherProject(R.id.select_quick);
        awaitTests(1);
        long now = System.currentTimeMillis();
        // Three queries (all, number 1, and a window of ±60 s around now) should each answer the
        // one saved test, giving three lines.
        analyser.sendDb9("@?{\"import\":\"all\"}%");
        analyser.sendDb9("@?{\"import\":\"number:1\"}%");
        analyser.sendDb9("@?{\"import\":\"" + (now - 60000) + "," + (now + 60000) + "\"}%");
        Analyser.await("three lines", 10000, () -> db9Lines().size() == 3);
        for (String line : db9Lines()) {
            assertTrue(line, line.startsWith("Db9Data:{") && line.endsWith("}DataEnd"));
            // "Db9Data:" is 8 characters and "DataEnd" 7, so the substring keeps the JSON's own
            // braces.
            JSONObject json = JSON.parseObject(line.substring(8, line.length() - 7));
            assertEquals("1", json.getString("number"));
            assertEquals("CRP", json.getString("proName"));
            assertEquals("SN001", json.getString("snNumber"));
            assertEquals("mg/L", json.getJSONArray("testResult").getJSONObject(0).getString("unit"));
        }
        // Number 9 and the range 0..1000 match nothing and add no line; the final "all" adds the
        // fourth line.
        analyser.sendDb9("@?{\"import\":\"number:9\"}%");
        analyser.sendDb9("@?{\"import\":\"0,1000\"}%");
        analyser.sendDb9("@?{\"import\":\"all\"}%");
        Analyser.await("fourth line", 10000, () -> db9Lines().size() == 4);
        // Waits so that an extra line from the non-matching queries would still be counted.
        Analyser.run(300);
        assertEquals(4, db9Lines().size());
    }

    private List<String> db9Lines() {
        List<String> lines = new ArrayList<>();
        String text = analyser.db9Text();
        // Only text before the last CRLF is split, so a line still being written is left out. With
        // no CRLF the range is empty and nothing is added.
        for (String line : text.substring(0, Math.max(0, text.lastIndexOf("\r\n"))).split("\r\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
