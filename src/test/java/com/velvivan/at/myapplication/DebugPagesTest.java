package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** Issue 8: the debug pages opened by their codes from the Setting tab, and the APK update from USB. */
public class DebugPagesTest extends AppTest {
    private static final String SETTING_ROW = "FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'";

    // ---------------------------------------------------------------- engineering page (101020)

    @Test
    public void engineeringPageMovesScansAndSavesDistance() {
        SettingPage5 page = debugPage("101020", 4);
        edit(page, R.id.et_absmove, "1234");
        click(page, R.id.btn_absmove);
        Analyser.await("move", 5000, () -> analyser.received("&1ABSMOVE -1234"));
        analyser.commands.clear();
        click(page, R.id.btn_scan);
        Analyser.await("scan code dialog", 5000, () -> analyser.scanCode.equals(dialogText()));
        assertEquals("&1ABSMOVE -1234", analyser.commands.get(0));
        assertEquals("&1SCAN", analyser.commands.get(1));
        edit(page, R.id.et_absmove, "1300");
        click(page, R.id.btn_save);
        idle();
        assertEquals("1300", setting("DISTANCE_ABSMOVE"));
    }

    @Test
    public void fluorescenceCalibrationStoresAndShowsPeakPositions() {
        analyser.curve = Analyser.curve(1300, 350, 1000);
        SettingPage5 page = debugPage("101020", 4);
        click(page, R.id.btn_fluost);
        Analyser.await("calibration shown", 20000, () -> "1850".equals(page.etFluStart.getText().toString()));
        assertTrue(analyser.received("&1FLUOST -1500 -2750 100"));
        assertEquals("2500", page.etFluEnd.getText().toString());
        assertEquals("1850", setting("DISTANCE_FLUOST_FIRST"));
        assertEquals("2500", setting("DISTANCE_FLUOST_SECOND"));
    }

    @Test
    public void engineeringPageSavesKbCustomerAndSerialAndReadsVersionAndLed() {
        SettingPage5 page = debugPage("101020", 4);
        edit(page, R.id.et_value_k, "1.5");
        edit(page, R.id.et_value_b, "-0.2");
        click(page, R.id.btn_save_kb);
        edit(page, R.id.et_custom, "AT12345");
        click(page, R.id.btn_custom);
        edit(page, R.id.et_sn, "SN777");
        click(page, R.id.btn_sn);
        idle();
        assertEquals("1.5", setting("VALUE_K"));
        assertEquals("-0.2", setting("VALUE_B"));
        assertEquals("AT12345", setting("KEY_CUSTOM"));
        assertEquals("AT12345", text(page, R.id.tv_custom));
        assertEquals("SN777", text(page, R.id.tv_sn));
        click(page, R.id.btn_open_red);
        Analyser.await("LED on", 5000, () -> analyser.received("&1AIMLED 1"));
        analyser.commands.clear();
        click(page, R.id.btn_close_red);
        Analyser.await("LED off", 5000, () -> analyser.received("&1AIMLED 0"));
        click(page, R.id.btn_search_version);
        Analyser.await("version shown", 5000, () -> "V1.0.0".equals(text(page, R.id.tv_version)));
        assertEquals("V1.0.0", setting("KEY_VERSION"));
    }

    @Test
    public void brandIsStoredAndTheAboutPageFollows() {
        SettingPage5 page = debugPage("101020", 4);
        View qrCode = settingPage(0).getView().findViewById(R.id.qr_code);
        assertEquals(View.VISIBLE, qrCode.getVisibility());
        ((Spinner) page.getView().findViewById(R.id.sp_brand)).setSelection(8);
        idleFor(500);
        assertEquals("Novatrend Pro", query("select BRAND_NAME from qrcodeTable"));
        assertEquals(View.INVISIBLE, qrCode.getVisibility());
    }

    @Test
    public void bootLogoWithoutUsbAsksForIt() {
        SettingPage5 page = debugPage("101020", 4);
        click(page, R.id.btn_logo);
        assertEquals("请插入U盘", dialogText());
    }

    // ---------------------------------------------------------------- reference texts (510510)

    @Test
    public void referenceTextIsEditedAndSaved() {
        SettingPage8 page = debugPage("510510", 8);
        ((Spinner) page.getView().findViewById(R.id.page8_spinner_pro_list)).setSelection(2);
        idleFor(500);
        assertEquals(query("select REFERENCE_CONTENT from referenceTable where REFERENCE_PRO_ID='31'"),
                text(page, R.id.page8_et_content));
        edit(page, R.id.page8_et_content, "P4: 1-20 ng/mL");
        click(page, R.id.page8_btn_save);
        idle();
        assertEquals("P4: 1-20 ng/mL", query("select REFERENCE_CONTENT from referenceTable where REFERENCE_PRO_ID='31'"));
        assertEquals(activity.getString(R.string.resultDialog_save_success), dialogText());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the Setting tab, enters the code in the debug dialog and returns the page it shows. */
    private <T extends Fragment> T debugPage(String code, int n) {
        Analyser.await("self-check", 10000, () -> analyser.received("&1AIMLED 0"));
        Analyser.run(200);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_setting);
        idle();
        SettingFragment setting = tab(3);
        setting.getView().findViewById(R.id.btn_debug).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_password)).setText(code);
        dialog.findViewById(R.id.btn_yes).performClick();
        idle();
        assertEquals(n, setting.mPager.getCurrentItem());
        return settingPage(n);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T settingPage(int n) {
        SettingFragment setting = tab(3);
        return (T) setting.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.setting_view_paper + ":" + n);
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    private static void edit(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String setting(String column) {
        return query("select " + column + " from settingTable where " + SETTING_ROW);
    }

    private String query(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A USB volume on a temp folder, as FileToolsUtil.getStoragePaths finds it. */
    private File usb() throws Exception {
        File dir = Files.createTempDirectory("usb").toFile();
        StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", dir, "USB", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(dir, 1000, 500, 500);
        return dir;
    }
}
