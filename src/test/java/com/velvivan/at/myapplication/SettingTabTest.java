/*
 * Runs the Setting tab from MainActivity. Its four menu buttons and six debug codes open pages 0
 * to 9 of one pager. The tests check the about page, system switches, USB CSV export, LIS dialog,
 * time pickers, factory reset, Wi-Fi list and debug dialogs. The helpers setting() and page(n)
 * locate the tab and its pager fragments, and click lets Analyser run after each press.
 * setting(column) and query read the stored results back from the database. Tests whose action
 * restarts the app wrap it in trapExit and expectExit.
 */
package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.language.MultiLanguages;
import com.velvivan.at.myapplication.Base.ValueDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Issue 7: the Setting tab, its menu, debug codes, pages and dialogs, each run from MainActivity. */
public class SettingTabTest extends AppTest {
    /**
     * Entering CODES[i] must open pager page 4 + i, so the order here fixes which page each code
     * selects.
     */
    private static final String[] CODES = {"101020", "010102", "271271", "596596", "510510", "240115"};
    /**
     * FIXED_UUID of the settings row that setting(column) reads and the factory-reset test
     * updates.
     */
    private static final String SETTING_ROW = "b22fe51c91b54f1abc071804dce21b18";

    /** AlarmManager.setTime goes to a system service that Robolectric leaves empty; this records it. */
    @Implements(AlarmManager.class)
    public static class RecordingAlarmManager extends ShadowAlarmManager {
        /**
         * Kept static because Robolectric creates the shadow itself; -1 means setTime was not
         * called, and tests set it back to -1 before each click.
         */
        static long time = -1;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    @Test
    public void menuButtonsAndDebugCodesOpenEveryPage() {
        SettingFragment setting = setting();
        int[] menu = {R.id.btn_about_this_mac, R.id.btn_sys_setting, R.id.btn_time_setting, R.id.btn_factory_reset};
        // Menu button i must select page i (0 to 3) and mark itself selected.
        for (int i = 0; i < menu.length; i++) {
            click(setting.getView(), menu[i]);
            assertPage(setting, i, menu[i]);
        }
        // no swipe and no arrow key goes past page 3
        long now = SystemClock.uptimeMillis();
        // A drag from x 900 to x 100 and a right arrow key would each move a normal pager forward;
        // here both must leave it on page 3, the last page a menu button reaches.
        setting.mPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 300, 0));
        setting.mPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        setting.mPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        setting.mPager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Analyser.run(100);
        assertEquals(3, setting.mPager.getCurrentItem());
        // cancel and a wrong code leave the page; a wrong code shows the error dialog
        click(setting.getView(), R.id.btn_debug);
        // Cancel closes the code dialog without changing the page.
        click(ShadowDialog.getLatestDialog(), R.id.btn_cancel);
        // A wrong code closes the code dialog and leaves an error dialog as the latest one.
        Dialog codeDialog = enterCode("123456");
        assertFalse(codeDialog.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        click(error, R.id.btn_ok);
        assertFalse(error.isShowing());
        assertEquals(3, setting.mPager.getCurrentItem());
        // After a failed code the debug button stays unselected while page 3 remains current.
        assertFalse(setting.getView().findViewById(R.id.btn_debug).isSelected());
        for (int i = 0; i < CODES.length; i++) {
            enterCode(CODES[i]);
            assertPage(setting, 4 + i, R.id.btn_debug);
        }
        // a view made again on the same fragment keeps its ten pages
        activity.getSupportFragmentManager().beginTransaction().detach(setting).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(setting).commitNow();
        Analyser.run(100);
        assertEquals(10, setting.mPager.getAdapter().getCount());
        click(setting.getView(), R.id.btn_time_setting);
        assertPage(setting, 2, R.id.btn_time_setting);
    }

    @Test
    public void aboutShowsVersionAndBrandQrAgainAfterNovatrendPro() {
        setting();
        SettingPage1 about = page(0);
        // The version label must end with " v1.0.61".
        assertTrue(((TextView) about.getView().findViewById(R.id.tv_version)).getText().toString().endsWith(" v1.0.61"));
        assertQr(about.getView(), View.VISIBLE, R.drawable.test_qrcode);
        // This code opens page 4, which holds the brand spinner.
        enterCode("101020");
        Spinner brand = page(4).getView().findViewById(R.id.sp_brand);
        // Position 8 of the brand spinner stores the brand asserted next in qrcodeTable. That
        // brand hides the about page's QR code and its tip but leaves the drawable unchanged.
        brand.setSelection(8);
        Analyser.run(200);
        assertEquals("Novatrend Pro", brandName());
        View aboutView = about.getView();
        assertQr(aboutView, View.INVISIBLE, R.drawable.test_qrcode);
        // After returning to position 1 and reopening about, the same view is reused. It must show
        // the QR again with a different drawable, so the page updates its existing view rather
        // than being rebuilt.
        brand.setSelection(1);
        Analyser.run(200);
        assertEquals("Acro", brandName());
        click(setting().getView(), R.id.btn_about_this_mac);
        assertSame(aboutView, page(0).getView());
        assertQr(aboutView, View.VISIBLE, R.drawable.test_qrcode_apoti);
    }

    @Test
    public void languageSpinnerSavesLanguageAndRestartsInIt() {
        setting();
        Spinner language = page(1).getView().findViewById(R.id.sp_select_language);
        // The exit trap is set before the selection, because the language change ends the app;
        // expectExit passes only if that exit is caught.
        trapExit();
        language.setSelection(1);
        expectExit(() -> Analyser.run(300));
        // Spinner position 1 is saved as "1" and yields the German locale.
        assertEquals("1", setting("KEY_LANGUAGE"));
        assertEquals(Locale.GERMANY, MultiLanguages.attach(activity.getApplicationContext())
                .getResources().getConfiguration().getLocales().get(0));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // A MainActivity built from the restart intent must come up in German, so the saved
        // language is applied when the activity is created.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).create().get();
        assertEquals(Locale.GERMANY, restarted.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void autoPrintBeepAndBrightnessSwitches() {
        setting();
        SettingPage2 system = page(1);
        View v = system.getView();
        click(v, R.id.page2_btn_open_print);
        click(v, R.id.page2_btn_open_voice);
        // Each switch updates both the page's field and an int preference; prefs returns -1 when
        // the key is missing.
        assertEquals(1, system.isAutoPrint);
        assertEquals(1, system.isOpenVoice);
        assertEquals(1, prefs("is_auto_print"));
        assertEquals(1, prefs("is_open_voice"));
        assertTrue(v.findViewById(R.id.page2_btn_open_print).isSelected());
        click(v, R.id.page2_btn_close_print);
        click(v, R.id.page2_btn_close_voice);
        assertEquals(0, system.isAutoPrint);
        assertEquals(0, system.isOpenVoice);
        assertEquals(0, prefs("is_auto_print"));
        assertEquals(0, prefs("is_open_voice"));
        assertFalse(v.findViewById(R.id.page2_btn_open_voice).isSelected());
        // the step starts at 255 / 51 = 5: up stays at 255, down stops at 51
        click(v, R.id.page2_btn_brightness_increased);
        assertBrightness(255);
        click(v, R.id.page2_btn_brightness_reduce);
        assertBrightness(204);
        // Steps of 51 go 204, 153, 102, 51, and the last two presses stay at 51.
        for (int i = 0; i < 5; i++) {
            click(v, R.id.page2_btn_brightness_reduce);
        }
        assertBrightness(51);
    }

    @Test
    public void usbExportWritesCsvOrTellsThatNoUsbIsIn() throws Exception {
        setting();
        View v = page(1).getView();
        click(v, R.id.page2_btn_u_disk_export);
        // Without a mounted volume, export shows the no-USB dialog and keeps its button
        // unclickable until OK is pressed.
        Analyser.await("no-USB dialog", 5000, () -> ShadowDialog.getLatestDialog() != null);
        Dialog noUsb = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.page2_u_disk_error),
                ((TextView) noUsb.findViewById(R.id.message)).getText().toString());
        assertFalse(v.findViewById(R.id.page2_btn_u_disk_export).isClickable());
        click(noUsb, R.id.btn_ok);
        Analyser.run(100);
        assertTrue(v.findViewById(R.id.page2_btn_u_disk_export).isClickable());
        // the export thread loops on for its dialog; end it
        ((android.os.Handler) ReflectionHelpers.getField(noUsb, "mHandler")).getLooper().quitSafely();

        // A temporary directory is registered as a mounted USB volume, and StatFs is given block
        // counts for it so the export finds space.
        File usb = Files.createTempDirectory("usb").toFile();
        StorageManager storage = activity.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB",
                android.os.Process.myUserHandle(), "mounted").build());
        ShadowStatFs.registerStats(usb, 1000, 500, 500);
        insertTest();
        click(v, R.id.page2_btn_u_disk_export);
        // Waits until exactly one non-empty file holds the header plus one data line.
        Analyser.await("CSV file", 5000, () -> {
            File[] files = usb.listFiles();
            return files != null && files.length == 1 && files[0].length() > 0 && csvLines(files[0]).size() == 2;
        });
        File csv = usb.listFiles()[0];
        // The name is data_ plus twelve digits, the yyyyMMddHHmm minute that is parsed back out
        // further down.
        assertTrue(csv.getName(), csv.getName().matches("data_\\d{12}\\.csv"));
        List<String> lines = csvLines(csv);
        assertEquals("No.,sample ID,Name,Sex,Age,Date,Operator,Item,Sub-item,Result,Ref-Range,"
                + "Value-C,Value-T1,Value-T2,Value-T3,Value-T4,Pos,Data,", lines.get(0));
        // Age "35 0" shows as 35 plus the year string, and the arrow "high" shows as ↑. The range
        // comes from 0.5 and 10.0, and each cT value is divided by 10000 (12345 gives 1.2345, 5000
        // gives 0.5). The data column is KEY_DATA_RESULT without its brackets.
        assertEquals("7,S1,Ann,F,35" + activity.getString(R.string.userDialog_imgBtn_year)
                + ",2024-03-05 10:20:00,op,CRP,CRP,12.5mg/L ↑,[0.5,10.0),1.2345,0.5,0.0,0.0,0.0,[120、 300],1, 2, 3,",
                lines.get(1));
        // the export thread now waits ten seconds before its success dialog: cut the wait short
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // Matching by class-name prefix also catches the page's inner and anonymous
                // classes running on other threads.
                if (e.getClassName().startsWith(SettingPage2.class.getName())) {
                    t.interrupt();
                }
            }
        }
        // a file that cannot be written (a folder has its name) shows the failure, whose OK frees the button
        SimpleDateFormat minute = new SimpleDateFormat("'data_'yyyyMMddHHmm'.csv'");
        long at = minute.parse(csv.getName()).getTime();
        // The file is removed first so that a directory of the same name can be created.
        assertTrue(csv.delete());
        // Two iterations make directories for the file's minute and the next one, so an export
        // that crosses a minute boundary still meets a directory where its file should go.
        for (long t = at; t <= at + 60000; t += 60000) {
            assertTrue(new File(usb, minute.format(new Date(t))).mkdir());
        }
        click(v, R.id.page2_btn_u_disk_export);
        String failed = activity.getString(R.string.page2_u_disk_failed);
        Analyser.await("failure dialog", 5000, () -> ShadowDialog.getLatestDialog().isShowing()
                && failed.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        Analyser.run(100);
        assertTrue(v.findViewById(R.id.page2_btn_u_disk_export).isClickable());
    }

    @Test
    public void lisDialogSavesAddressProtocolAndAutoUpload() {
        setting();
        click(page(1).getView(), R.id.page2_btn_lis);
        Dialog lis = ShadowDialog.getLatestDialog();
        assertEquals("0.0.0.0", ((EditText) lis.findViewById(R.id.et_ip)).getText().toString());
        ((EditText) lis.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) lis.findViewById(R.id.et_port)).setText("5100");
        click(lis, R.id.rb_astm);
        click(lis, R.id.rb_auto);
        click(lis, R.id.img_yes);
        assertFalse(lis.isShowing());
        // Yes stores IP, port, protocol (ASTM as "1") and auto upload ("1") as text in the
        // settings row.
        assertEquals(Arrays.asList("127.0.0.1", "5100", "1", "1"),
                Arrays.asList(setting("KEY_IP"), setting("KEY_PORT"), setting("KEY_HL7_OR_ASTM"), setting("KEY_IS_AUTO")));
        // cancel keeps what is saved; the dialog shows it again
        click(page(1).getView(), R.id.page2_btn_lis);
        lis = ShadowDialog.getLatestDialog();
        // Reopening shows the saved ASTM choice; switching to HL7 and cancelling must leave the
        // stored "1".
        assertTrue(((android.widget.RadioButton) lis.findViewById(R.id.rb_astm)).isChecked());
        click(lis, R.id.rb_hl7);
        click(lis, R.id.img_cancle);
        assertEquals("1", setting("KEY_HL7_OR_ASTM"));
    }

    @Test
    @Config(shadows = RecordingAlarmManager.class)
    public void timePickersSetTheSystemTime() {
        SettingFragment setting = setting();
        click(setting.getView(), R.id.btn_time_setting);
        View v = page(2).getView();
        int[] pickers = {R.id.number_picker_year, R.id.number_picker_month, R.id.number_picker_day,
                R.id.number_picker_hour, R.id.number_picker_minute};
        // The month picker is 1-based: 2 must give Calendar.FEBRUARY in the expected time.
        int[] values = {2030, 2, 28, 13, 45};
        for (int i = 0; i < pickers.length; i++) {
            ((NumberPicker) v.findViewById(pickers[i])).setValue(values[i]);
        }
        RecordingAlarmManager.time = -1;
        click(v, R.id.page3_btn_entry);
        // clear() zeroes seconds and milliseconds in the local time zone, so the recorded millis
        // must match that exactly.
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2030, Calendar.FEBRUARY, 28, 13, 45);
        assertEquals(expected.getTimeInMillis(), RecordingAlarmManager.time);
        // past 2038 the seconds no longer fit 32 bits: the time is left alone
        ((NumberPicker) v.findViewById(R.id.number_picker_year)).setValue(2040);
        RecordingAlarmManager.time = -1;
        click(v, R.id.page3_btn_entry);
        assertEquals(-1, RecordingAlarmManager.time);
        // Clear resets the pickers to the current date and time.
        click(v, R.id.page3_btn_clear);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), ((NumberPicker) v.findViewById(R.id.number_picker_year)).getValue());
        // February on the wheel sets its days; clear brings back today's month and its days
        NumberPicker month = v.findViewById(R.id.number_picker_month);
        NumberPicker day = v.findViewById(R.id.number_picker_day);
        // Drags up from the middle of the month wheel 2 px at a time, for at most four wheel
        // heights, until February shows; the up event arrives 2000 ms after the down.
        long now = SystemClock.uptimeMillis();
        float x = month.getWidth() / 2f;
        float y = month.getHeight() / 2f;
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        int dy = 0;
        while (dy < 4 * month.getHeight() && month.getValue() != 2) {
            dy += 2;
            month.dispatchTouchEvent(MotionEvent.obtain(now, now + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
        assertEquals(2, month.getValue());
        // The day wheel's maximum must follow February of the current year, 28 or 29.
        assertEquals(new java.util.GregorianCalendar(today.get(Calendar.YEAR), Calendar.FEBRUARY, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH), day.getMaxValue());
        // Clear must restore today's month and day, and that month's length as the day maximum.
        click(v, R.id.page3_btn_clear);
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), day.getMaxValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), day.getValue());
    }

    @Test
    public void factoryResetClearsDataAndSettingsRefreshesHistoryAndRestarts() {
        SettingFragment setting = setting();
        insertTest();
        // Every table and settings column the reset covers is filled with non-default values, so
        // each one the reset skips shows up in the assertions.
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        db.execSQL("insert into codeTable(CODE_UUID) values(?)", new Object[]{"c1"});
        db.execSQL("insert into recordTable(RECORD_UUID) values(?)", new Object[]{"r1"});
        ContentValues cv = new ContentValues();
        cv.put("AUTO_NUMBER", "42");
        cv.put("KEY_OPERATOR", "op");
        cv.put("KEY_VERSION", "V9");
        cv.put("KEY_IP", "127.0.0.1");
        cv.put("KEY_PORT", "5100");
        cv.put("KEY_HL7_OR_ASTM", "1");
        cv.put("KEY_IS_AUTO", "1");
        db.update("settingTable", cv, "FIXED_UUID = ?", new String[]{SETTING_ROW});
        click(setting.getView(), R.id.btn_factory_reset);
        ListView history = tab(1).getView().findViewById(R.id.listView_history);
        // The current adapter is kept so the test can check that the reset replaces it.
        Object before = history.getAdapter();
        // cancel changes nothing
        click(page(3).getView(), R.id.page4_factory_reset);
        // Cancel must leave the inserted test row in place.
        click(ShadowDialog.getLatestDialog(), R.id.btn_reset_cancel);
        assertEquals(1, count(db, "testTable"));
        click(page(3).getView(), R.id.page4_factory_reset);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.page4_confrim_reset_tip),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        trapExit();
        expectExit(() -> click(confirm, R.id.btn_reset_yes));
        assertEquals(0, count(db, "testTable") + count(db, "codeTable") + count(db, "recordTable"));
        assertEquals(Arrays.asList("1", "", "0", "0.0.0.0", "0", "0", "0"), Arrays.asList(setting("AUTO_NUMBER"),
                setting("KEY_OPERATOR"), setting("KEY_VERSION"), setting("KEY_IP"), setting("KEY_PORT"),
                setting("KEY_HL7_OR_ASTM"), setting("KEY_IS_AUTO")));
        // KEY_CUSTOM must hold "AT88888" after the reset.
        assertEquals("AT88888", setting("KEY_CUSTOM"));
        assertFalse(TestFragment.isFlagSerial);
        Analyser.run(200);
        // The history tab must get a new adapter with zero rows.
        assertNotSame(before, history.getAdapter());
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiTurnsOnListsStrongestOfEachNameAndConnects() {
        setting();
        // This code opens page 6, the Wi-Fi page.
        enterCode("271271");
        SettingPageWifi wifi = page(6);
        View v = wifi.getView();
        WifiManager manager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        assertFalse(manager.isWifiEnabled());
        click(v, R.id.btn_open_wifi);
        assertTrue(manager.isWifiEnabled());
        // Two results per name: the list keeps one row per name, with Lab at -40 rather than -80
        // and Office at -60 rather than -70.
        shadowOf(manager).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Lab", "00:00:00:00:00:01", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                ShadowScanResult.newInstance("Lab", "00:00:00:00:00:03", "[ESS]", -40, 2462),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -70, 2437))));
        click(v, R.id.btn_get_wifi_info);
        Analyser.run(100);
        ListView list = v.findViewById(R.id.lv_wifi);
        assertEquals(Arrays.asList("Lab", "Office"), names(list));
        assertEquals(Arrays.asList(-40, -60), Arrays.asList(wifi.wifiList.get(0).level, wifi.wifiList.get(1).level));
        // the open network connects at once
        row(list, 0).performClick();
        Analyser.run(100);
        assertEquals(activity.getString(R.string.pagewifi_wifi_connect_success), ShadowToast.getTextOfLatestToast());
        WifiConfiguration open = configured(manager, "\"Lab\"");
        assertNull(open.preSharedKey);
        // the protected one asks for the password and moves to the top
        row(list, 1).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.pageWifi_input_password)).setText("secret12");
        click(password, R.id.pageWifi_btn_yes);
        assertFalse(password.isShowing());
        Analyser.run(100);
        assertEquals("\"secret12\"", configured(manager, "\"Office\"").preSharedKey);
        assertEquals(Arrays.asList("Office", "Lab"), names(list));
        // an open network that does not connect says so and is not marked
        shadowOf(manager).setAddNetworkFailure();
        // With Lab now at row 1, a failed add must show the failure toast and leave the order as
        // it was.
        row(list, 1).performClick();
        Analyser.run(100);
        assertEquals(activity.getString(R.string.pagewifi_wifi_connect_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Office", "Lab"), names(list));
    }

    @Test
    public void debugPageDialogsOpen() {
        setting();
        // These codes open pages 4, 7, 8 and 9.
        String[] codes = {"101020", "596596", "510510", "240115"};
        for (String code : codes) {
            enterCode(code);
        }
        Fragment[] pages = {page(1), page(4), page(7), page(8), page(9)};
        for (Fragment p : pages) {
            for (String kind : new String[]{"showPopGoodWindowDialog", "showPopErrorWindowDialog"}) {
                // Each page's dialog method is called by reflection, with its own name as the
                // message, so the dialog's text shows which call produced it.
                ReflectionHelpers.callInstanceMethod(p, kind,
                        ReflectionHelpers.ClassParameter.from(android.content.Context.class, activity),
                        ReflectionHelpers.ClassParameter.from(String.class, kind));
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertEquals(kind, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
                click(dialog, R.id.btn_ok);
                assertFalse(dialog.isShowing());
            }
        }
    }

    /**
     * Selects the Setting item, lets Analyser run, and returns the fourth tab's fragment.
     */
    private SettingFragment setting() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_setting);
        Analyser.run(100);
        return tab(3);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int n) {
        SettingFragment setting = tab(3);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; a page
        // that has not been created yet gives null, and the unchecked cast returns the caller's
        // type.
        return (T) setting.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.setting_view_paper + ":" + n);
    }

    private void assertPage(SettingFragment setting, int n, int button) {
        assertEquals(n, setting.mPager.getCurrentItem());
        assertNotNull("page " + n, page(n).getView());
        assertTrue(setting.getView().findViewById(button).isSelected());
    }

    private Dialog enterCode(String code) {
        // The debug button is pressed again on each call, so every code goes into a fresh dialog;
        // the code dialog is returned, not any dialog it opens.
        click(((SettingFragment) tab(3)).getView(), R.id.btn_debug);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(code);
        click(dialog, R.id.btn_yes);
        return dialog;
    }

    private static void click(View root, int id) {
        // Each press is followed by Analyser.run(50); the Dialog overload exists because a Dialog
        // is not a View.
        root.findViewById(id).performClick();
        Analyser.run(50);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Analyser.run(50);
    }

    private void assertQr(View about, int visibility, int drawable) {
        ImageView qr = about.findViewById(R.id.qr_code);
        assertEquals(visibility, qr.getVisibility());
        assertEquals(visibility, about.findViewById(R.id.qr_code_tip).getVisibility());
        assertEquals(drawable, shadowOf(qr.getDrawable()).getCreatedFromResId());
    }

    private void assertBrightness(int value) {
        // The window holds brightness as a fraction and the system setting holds it as 0 to 255,
        // for example 204 is 0.8.
        assertEquals(value / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(value, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    private static void expectExit(Runnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            // The cause chain is searched because the exit may come wrapped in other exceptions;
            // anything else is rethrown, and no exception at all fails the test.
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof ExitTrapped) {
                    return;
                }
            }
            throw t;
        }
        fail("the app did not exit");
    }

    private int prefs(String key) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, -1);
    }

    private String setting(String column) {
        // The column name is concatenated into the SQL, and only the row's value is bound as a
        // parameter.
        return query("select " + column + " from settingTable where FIXED_UUID = ?", SETTING_ROW);
    }

    private String brandName() {
        // No WHERE clause: the first row of qrcodeTable is read.
        return query("select BRAND_NAME from qrcodeTable", null);
    }

    private String query(String sql, String arg) {
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, arg == null ? null : new String[]{arg})) {
            // Assumes the query returns at least one row; the first column of the first row is
            // returned as text.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static int count(SQLiteDatabase db, String table) {
        // The table name is concatenated into the SQL, so only fixed names are passed.
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** One test with one CRP result, as the Test tab saves it. */
    private void insertTest() {
        ValueDTO value = new ValueDTO();
        value.setName("CRP");
        // The result text is "12.5" with unit mg/L; the CSV shows these together with the arrow.
        value.setLargeOrSmall("12.5");
        value.setUnit("mg/L");
        value.setArrow("high");
        // The 0.5 and 10.0 entries appear as the CSV reference range [0.5,10.0).
        value.setDoubleList(Arrays.asList("1", "0.5", "10.0", "0"));
        value.setcTList(Arrays.asList(12345d, 5000d, 0d, 0d, 0d));
        value.setcTPosList(Arrays.asList(120, 300));
        Calendar time = Calendar.getInstance();
        time.clear();
        // Local 2024-03-05 10:20 with zero seconds, which is the Date column expected in the CSV.
        time.set(2024, Calendar.MARCH, 5, 10, 20);
        ContentValues cv = new ContentValues();
        cv.put("KEY_UUID", "t1");
        cv.put("KEY_NUMBER", "7");
        cv.put("KEY_SAMPLE_ID", "S1");
        cv.put("KEY_NAME", "Ann");
        cv.put("KEY_SEX", "F");
        cv.put("KEY_AGE", "35 0");
        cv.put("KEY_OPERATOR", "op");
        cv.put("KEY_PRO_NAME", "CRP");
        cv.put("KEY_DATA_RESULT", "[1, 2, 3]");
        cv.put("KEY_TEST_RESULT", JSON.toJSONString(Arrays.asList(value)));
        cv.put("KEY_TEST_TIME", time.getTimeInMillis());
        new DatabaseHelper(activity).getWritableDatabase().insert("testTable", null, cv);
    }

    private static List<String> csvLines(File file) {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A read failure gives an empty list, so a poll during writing simply tries again.
            return Arrays.asList();
        }
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view with no view to reuse, so the test can inspect or click rows
        // outside any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) row(list, i).findViewById(R.id.tv_wifi_name)).getText().toString();
        }
        return Arrays.asList(names);
    }

    private static WifiConfiguration configured(WifiManager manager, String ssid) {
        for (WifiConfiguration c : manager.getConfiguredNetworks()) {
            // SSIDs in WifiConfiguration are quoted, so callers pass names such as "\"Lab\"".
            if (ssid.equals(c.SSID)) {
                return c;
            }
        }
        throw new AssertionError("not configured: " + ssid);
    }
}
