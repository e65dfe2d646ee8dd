/*
 * Drives the Setting tab's hidden debug pages and the USB APK update through Robolectric. Each
 * test first calls debugPage with a code, which waits for the start-up self-check and then opens
 * the matching pager page. The test then clicks or edits views and waits on the inherited
 * analyser's recorded commands or on the latest dialog. Results are checked in the database
 * through query and setting, each of which opens a fresh DatabaseHelper. The usb helper stands in
 * for a USB drive by registering a temp folder as a removable, mounted volume, and codeFile and
 * apk write their files into that folder. The APK test bypasses broadcast dispatch and passes
 * mount intents straight to the MediaReceiver that the manifest registered.
 */
package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.net.Uri;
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
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Issue 8: the debug pages opened by their codes from the Setting tab, and the APK update from USB. */
public class DebugPagesTest extends AppTest {
    /**
     * SQL condition that selects the single settings row. The setting helper pastes it directly
     * into its query text.
     */
    private static final String SETTING_ROW = "FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'";

    // ---------------------------------------------------------------- engineering page (101020)

    @Test
    public void engineeringPageMovesScansAndSavesDistance() {
        // Code 101020 opens pager page 4, which holds SettingPage5.
        SettingPage5 page = debugPage("101020", 4);
        edit(page, R.id.et_absmove, "1234");
        click(page, R.id.btn_absmove);
        // The typed 1234 reaches the analyser as -1234, so the page negates the distance before
        // sending it.
        Analyser.await("move", 5000, () -> analyser.received("&1ABSMOVE -1234"));
        // Clearing the list here means indexes 0 and 1 below hold only what the scan button sends.
        // Scan first repeats the move to the field's distance and then sends SCAN.
        analyser.commands.clear();
        click(page, R.id.btn_scan);
        // The scan result that the analyser returns is what appears in the dialog.
        Analyser.await("scan code dialog", 5000, () -> analyser.scanCode.equals(dialogText()));
        assertEquals("&1ABSMOVE -1234", analyser.commands.get(0));
        assertEquals("&1SCAN", analyser.commands.get(1));
        edit(page, R.id.et_absmove, "1300");
        click(page, R.id.btn_save);
        // Runs the pending main-thread work so the save is complete before the database is read.
        idle();
        assertEquals("1300", setting("DISTANCE_ABSMOVE"));
    }

    @Test
    public void fluorescenceCalibrationStoresAndShowsPeakPositions() {
        // Sets the curve the analyser will return for the calibration scan. The expected peaks
        // 1850 and 2500 depend on it.
        analyser.curve = Analyser.curve(1300, 350, 1000);
        SettingPage5 page = debugPage("101020", 4);
        click(page, R.id.btn_fluost);
        // Allows up to 20 s, because the calibration waits for a full scan before the start peak
        // appears.
        Analyser.await("calibration shown", 20000, () -> "1850".equals(page.tvFluStart.getText().toString()));
        // The page sends a fixed scan window and step, then writes the first and second peak to
        // both the labels and settingTable.
        assertTrue(analyser.received("&1FLUOST -1500 -2750 100"));
        assertEquals("2500", page.tvFluEnd.getText().toString());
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
        // One idle is enough to flush all three saves before the asserts read the database.
        idle();
        assertEquals("1.5", setting("VALUE_K"));
        assertEquals("-0.2", setting("VALUE_B"));
        assertEquals("AT12345", setting("KEY_CUSTOM"));
        // The customer code appears on the page as well as in KEY_CUSTOM. The serial is checked
        // only on its label.
        assertEquals("AT12345", text(page, R.id.tv_custom));
        assertEquals("SN777", text(page, R.id.tv_sn));
        click(page, R.id.btn_open_red);
        Analyser.await("LED on", 5000, () -> analyser.received("&1AIMLED 1"));
        // The self-check in debugPage already sent "&1AIMLED 0". Without this clear, the LED-off
        // wait below would pass before the close button did anything.
        analyser.commands.clear();
        click(page, R.id.btn_close_red);
        Analyser.await("LED off", 5000, () -> analyser.received("&1AIMLED 0"));
        click(page, R.id.btn_search_version);
        // The version string reported by the analyser is shown on the label and also stored in
        // KEY_VERSION.
        Analyser.await("version shown", 5000, () -> "V1.0.0".equals(text(page, R.id.tv_version)));
        assertEquals("V1.0.0", setting("KEY_VERSION"));
    }

    @Test
    public void brandIsStoredAndTheAboutPageFollows() {
        SettingPage5 page = debugPage("101020", 4);
        // Takes the QR view on settings page 0 before the brand change, so the same view can be
        // checked afterwards.
        View qrCode = settingPage(0).getView().findViewById(R.id.qr_code);
        assertEquals(View.VISIBLE, qrCode.getVisibility());
        ((Spinner) page.getView().findViewById(R.id.sp_brand)).setSelection(8);
        // Advances the main looper by 500 ms so the spinner's selection callback and the work it
        // posts run before the asserts.
        idleFor(500);
        assertEquals("Novatrend Pro", query("select BRAND_NAME from qrcodeTable"));
        assertEquals(View.INVISIBLE, qrCode.getVisibility());
    }

    @Test
    public void bootLogoAsksForUsbAndTellsWhenTheCopyFails() throws Exception {
        SettingPage5 page = debugPage("101020", 4);
        click(page, R.id.btn_logo);
        // No volume has been registered yet in this test, so the first click can only produce the
        // request-a-USB dialog.
        assertEquals("请插入U盘", dialogText());
        // This host has no /bootloader folder, so cp fails.
        Files.write(new File(usb(), "bootlogo.bmp").toPath(), new byte[]{'B', 'M'});
        // With a bootlogo.bmp present on the volume, the page gets as far as the copy step, and
        // the failure of that copy gives the second dialog.
        click(page, R.id.btn_logo);
        assertEquals("修改开机动画失败", dialogText());
    }

    // ---------------------------------------------------------------- reference texts (510510)

    @Test
    public void referenceTextIsEditedAndSaved() {
        // Code 510510 opens pager page 8, which holds SettingPage8.
        SettingPage8 page = debugPage("510510", 8);
        ((Spinner) page.getView().findViewById(R.id.page8_spinner_pro_list)).setSelection(2);
        idleFor(500);
        // Entry 2 of the project spinner maps to REFERENCE_PRO_ID 31. Its stored text has to fill
        // the edit box before the test changes it.
        assertEquals(query("select REFERENCE_CONTENT from referenceTable where REFERENCE_PRO_ID='31'"),
                text(page, R.id.page8_et_content));
        edit(page, R.id.page8_et_content, "P4: 1-20 ng/mL");
        click(page, R.id.page8_btn_save);
        idle();
        assertEquals("P4: 1-20 ng/mL", query("select REFERENCE_CONTENT from referenceTable where REFERENCE_PRO_ID='31'"));
        assertEquals(activity.getString(R.string.resultDialog_save_success), dialogText());
    }

    // ---------------------------------------------------------------- code-file import (596596)

    @Test
    public void codeFileIsFoundReadAndStoredAndItsGainKept() throws Exception {
        File usb = usb();
        codeFile(new File(usb, "CODE_CRP.bin"), 0, 0);
        // A file whose name does not fit the CODE pattern. The search below waits for exactly one
        // entry, so this file must not be listed.
        Files.write(new File(usb, "notes.txt").toPath(), new byte[]{1});
        SettingPage7 page = debugPage("596596", 7);
        click(page, R.id.page7_btn_save); // no code yet: nothing to save
        search(page, 1);
        assertEquals("CODE_CRP.bin", spinner(page, R.id.spinner_file).getSelectedItem());
        // Reading a valid file stores exactly one codeTable row, with the gain at its default of
        // 100.
        read(page, "1");
        assertEquals("CRP", query("select CODE_FULL_PRO_NAME from codeTable where CODE_ITEM_NUMBER='001' and CODE_BATCHCODE='230101'"));
        assertEquals("100", query("select CODE_GAIN from codeTable"));

        // Refresh reloads the project and batch spinners and the gain field from codeTable.
        click(page, R.id.page7_btn_refresh);
        idleFor(500);
        assertEquals("CRP", spinner(page, R.id.page7_sp_proName).getSelectedItem());
        assertEquals("230101", spinner(page, R.id.page7_sp_batchNumber).getSelectedItem());
        assertEquals("100", text(page, R.id.page7_et_gain));
        edit(page, R.id.page7_et_gain, "120");
        // The gain is written without an idle, so the save happens synchronously within the click.
        click(page, R.id.page7_btn_save);
        assertEquals("120", query("select CODE_GAIN from codeTable"));

        // Reading the same file again still leaves one row and keeps the edited gain of 120, so a
        // re-import neither duplicates the row nor resets the gain.
        read(page, "1");
        assertEquals("120", query("select CODE_GAIN from codeTable"));
    }

    @Test
    public void codeFileWithAWrongChecksumCutShortOrEmptyIsNotSaved() throws Exception {
        File usb = usb();
        // A's global checksum is off by one. The next file's sample checksum is off by one.
        codeFile(new File(usb, "CODE_A.bin"), 1, 0);
        codeFile(new File(usb, "CODE_B.bin"), 0, 1);
        File cut = new File(usb, "CODE_C.bin");
        codeFile(cut, 0, 0);
        // Keeps the first three quarters of the valid file. For example, 400 bytes become 300,
        // which cuts off the end of the sample section.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), (int) cut.length() * 3 / 4));
        Files.write(new File(usb, "CODE_D.bin").toPath(), new byte[0]);
        SettingPage7 page = debugPage("596596", 7);
        search(page, 4);
        // The listing order of the four files does not matter, because every index is read and
        // each one must be rejected.
        for (int i = 0; i < 4; i++) {
            spinner(page, R.id.spinner_file).setSelection(i);
            // Remembering the previous dialog makes the wait require a new one, so the
            // invalid-code dialog from the previous pass cannot satisfy it.
            Dialog before = ShadowDialog.getLatestDialog();
            click(page, R.id.btn_read);
            Analyser.await("invalid code dialog", 5000, () -> ShadowDialog.getLatestDialog() != before
                    && activity.getString(R.string.testFragment_code_invalid).equals(dialogText()));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            idle();
            // The count stays 0 after every rejected file.
            assertEquals("0", query("select count(*) from codeTable"));
        }
    }

    @Test
    public void searchAndReadWithoutUsbSayNoUsb() throws Exception {
        SettingPage7 page = debugPage("596596", 7);
        click(page, R.id.btn_search);
        String noUsb = activity.getString(R.string.page2_u_disk_error);
        Analyser.await("no USB on search", 5000, () -> noUsb.equals(dialogText()));
        // Clearing the dialogs makes dialogText return null, so the later no-USB wait cannot pass
        // on this first dialog.
        ShadowDialog.reset();
        File usb = usb();
        codeFile(new File(usb, "CODE_CRP.bin"), 0, 0);
        search(page, 1);
        StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        // Removes the volume after the file list was built. The read then finds no USB even though
        // the spinner still names a file.
        shadowOf(sm).resetStorageVolumeList();
        click(page, R.id.btn_read);
        Analyser.await("no USB on read", 5000, () -> noUsb.equals(dialogText()));
        assertEquals("0", query("select count(*) from codeTable"));
    }

    // ---------------------------------------------------------------- database export (240115)

    @Test
    public void databaseIsExportedZippedWithPasswordAndScanDebugRuns() throws Exception {
        // Code 240115 opens pager page 9, which holds SettingPage9.
        SettingPage9 page = debugPage("240115", 9);
        click(page, R.id.page9_btn_scan_debug);
        Analyser.await("scan-debug dialog", 5000, () -> "SCANDEBUG:OK".equals(dialogText()));
        assertTrue(analyser.received("&1SCANDEBUG 0"));

        File usb = usb();
        click(page, R.id.btn_export_config);
        // The length check waits past the moment the zip exists but is still empty.
        Analyser.await("zip on USB", 20000, () -> usb.list().length == 1 && new File(usb, usb.list()[0]).length() > 0);
        String name = usb.list()[0];
        // The name is the serial seeded in snTable followed by 14 digits.
        assertTrue(name, name.matches("SN001_\\d{14}\\.zip"));
        String success = activity.getString(R.string.page2_u_disk_success);
        Analyser.await("export succeeded dialog", 20000, () -> success.equals(dialogText()));
        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog's handler is bound to the looper of the thread that showed it, which is the
        // export thread. Taking it lets the test check that this thread stops.
        Thread export = ((Handler) ReflectionHelpers.getField(done, "mHandler")).getLooper().getThread();
        done.findViewById(R.id.btn_ok).performClick();
        // Waits at most 5 s, so a thread that never ends fails the next assert instead of hanging
        // the test.
        export.join(5000);
        assertFalse("the export thread ends with its dialog", export.isAlive());
        ZipFile zip = new ZipFile(new File(usb, name));
        // The archive is password protected, and its first entry is the database file.
        assertTrue(zip.isEncrypted());
        assertEquals("fluorescentDatabase.db", ((FileHeader) zip.getFileHeaders().get(0)).getFileName());
    }

    // ---------------------------------------------------------------- APK update from USB (MediaReceiver)

    @Test
    public void newerApkOnAMountedUsbStartsTheInstaller() throws Exception {
        File usb = usb();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The file holds only two bytes. The version code is registered as the archive info for
        // its path.
        apk(pm, new File(usb, "Fluorescent_v1.apk"), 1);
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb));
        // The manifest entry, scheme file included, resolves the mount; Robolectric's broadcast dispatch drops the
        // filter's data scheme, so the mount goes straight to the receiver the manifest registered.
        List<ResolveInfo> resolved = activity.getPackageManager().queryBroadcastReceivers(mounted, 0);
        // The first resolved receiver for the mount intent must be MediaReceiver, which confirms
        // that the manifest filter matches.
        assertEquals(MediaReceiver.class.getName(), resolved.get(0).activityInfo.name);
        BroadcastReceiver receiver = null;
        // Scans the registered receivers and keeps the last MediaReceiver it meets. The test
        // relies on one being registered.
        for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            receiver = w.broadcastReceiver instanceof MediaReceiver ? w.broadcastReceiver : receiver;
        }
        // A mount whose path is no folder (already gone) has nothing to install.
        receiver.onReceive(activity.getApplicationContext(), new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(usb, "gone"))));
        receiver.onReceive(activity.getApplicationContext(), mounted);
        // Neither the missing folder nor a USB holding only the version 1 APK starts an activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // Both APKs are now on the volume. The asserts below require the installer intent to point
        // at this one.
        File newer = apk(pm, new File(usb, "Fluorescent_v2.apk"), 2);
        // The receiver exits the process after starting the installer. trapExit turns that exit
        // into ExitTrapped, so the test survives the exit and can keep checking.
        trapExit();
        try {
            receiver.onReceive(activity.getApplicationContext(), mounted);
            fail("no System.exit after the installer");
        } catch (ExitTrapped expected) {
            // the app ends itself for the installer
        }
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.velvivan.at.myapplication.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(newer.getName()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the Setting tab, enters the code in the debug dialog and returns the page it shows. */
    private <T extends Fragment> T debugPage(String code, int n) {
        // Waits until start-up has switched the LED off, so the self-check is finished before the
        // test navigates.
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
        // A wrong or unknown code would leave the pager on another page, and this assert reports
        // that.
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

    /**
     * Returns null when no dialog has been shown or the latest one has no message view, so callers
     * can compare against it without extra checks.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Runs every main-looper task that is due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main-looper clock, so tasks posted with a delay up to that time also run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The column name goes straight into the SQL text, so only known column names may be passed.
     */
    private String setting(String column) {
        return query("select " + column + " from settingTable where " + SETTING_ROW);
    }

    /**
     * Opens a new helper on each call and returns the first column of the first row, or null when
     * there are no rows. Counts therefore come back as text, for example "0".
     */
    private String query(String sql, String... args) {
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Presses search and waits until the file spinner lists the CODE files. */
    private static void search(SettingPage7 page, int files) {
        click(page, R.id.btn_search);
        Analyser.await("file list", 5000, () -> spinner(page, R.id.spinner_file).getCount() == files);
    }

    /** Presses read and waits for a new saved dialog, then closes it. */
    private void read(SettingPage7 page, String rows) {
        // Remembering the current dialog makes the wait require a new save dialog, not one left
        // over from an earlier read.
        Dialog before = ShadowDialog.getLatestDialog();
        click(page, R.id.btn_read);
        String saved = activity.getString(R.string.resultDialog_save_success);
        Analyser.await("saved dialog", 5000, () -> ShadowDialog.getLatestDialog() != before && saved.equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        // The row count is compared as text because query reads it with getString.
        assertEquals(rows, query("select count(*) from codeTable"));
    }

    private static Spinner spinner(Fragment page, int id) {
        return (Spinner) page.getView().findViewById(id);
    }

    /**
     * Writes a code file for item 001 batch 230101 (CRP) in the CODE*.bin format that SettingPage7 reads: the
     * text lines, Base64, each byte XOR 76. globalSlip and sampleSlip are added to the two checksums.
     */
    private static void codeFile(File file, int globalSlip, int sampleSlip) throws Exception {
        // The global checksum is 55 plus the character-code sum of "CRP" plus the slip plus these
        // numbers. The numbers alone add up to 21222538.
        int[] global = {1, 1, 230101, 600, 20991231, 0, 2, 150, 450, 1, 0, 1, 0};
        int globalSum = 55 + SettingPage7.charCodeSum("CRP") + globalSlip;
        for (int v : global) {
            globalSum += v;
        }
        int[] sample = {0, 0, 0, 2, 2, 1000, 0, 50000, 100000, 1000000, 2000000, 0, 0, 0, 2000000, 10000,
                0, 0, 0, 0, 10000};
        // The sample numbers add up to 5171004, and that sum also takes in the character codes of
        // the unit "mg/L".
        int sampleSum = 55 + SettingPage7.charCodeSum("CRP") + SettingPage7.charCodeSum("mg/L") + sampleSlip;
        for (int v : sample) {
            sampleSum += v;
        }
        // Lines are joined with CR LF, and the empty last element makes the text end with a line
        // break. Each checksum is written straight after its "[CheckSum]" tag.
        String text = String.join("\r\n", "[Global Param]", "FitMode:1", "ItemNumber:001", "BatchCode:230101",
                "IncubationTime:600", "ExpiryDate:20991231", "MinValidValue:0", "ScanLineCount:2", "LinePos:150,450",
                "SampleCount:1", "SampleType:0", "ResultCount:1", "DoubleT:0", "FullProName:CRP",
                "[CheckSum]" + globalSum, "[ResultNO, SampleNO]0,0", "Mode:0", "ProName:CRP", "Unit:mg/L",
                "DecimalNumber:2", "CallDataCount:2", "CallData:0,0,1000", "CallData:1,50000,100000",
                "Param:1000000,2000000,0,0", "Interval:0,2000000", "K:10000", "Concentration:0,0,0,0", "Ratio:10000",
                "[CheckSum]" + sampleSum, "");
        byte[] bytes = Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 76;
        }
        Files.write(file.toPath(), bytes);
    }

    /** An APK file on the USB whose archive info names this package with the version code. */
    private File apk(ShadowPackageManager pm, File file, int versionCode) throws Exception {
        // The content is only a placeholder. Lookups of archive info for this path return the
        // registered PackageInfo instead of parsing the file.
        Files.write(file.toPath(), new byte[]{'P', 'K'});
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.versionCode = versionCode;
        pm.setPackageArchiveInfo(file.getPath(), info);
        return file;
    }

    /** A USB volume on a temp folder, as FileToolsUtil.getStoragePaths finds it. */
    private File usb() throws Exception {
        // Each call creates a new temp folder and adds it as one more volume.
        File dir = Files.createTempDirectory("usb").toFile();
        StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb", dir, "USB", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // Registers 1000 blocks with 500 free and 500 available, so StatFs queries on the folder
        // return these figures.
        ShadowStatFs.registerStats(dir, 1000, 500, 500);
        return dir;
    }
}
