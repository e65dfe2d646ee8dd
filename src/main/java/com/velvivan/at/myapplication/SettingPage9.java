/*
 * Reads an absolute-move distance from one fixed row of settingTable, finds the test fragment
 * shown at page 0 of viewPaper, and wires two buttons. The scan-debug button queues a command
 * string on that fragment's saveMessageList. The export button disables itself and calls
 * saveSqlite. On a worker thread, saveSqlite zips the app's database file into the storage path it
 * is given, naming the zip by serial number and time. It then waits 10 s, checks the zip and shows
 * a result dialog. Each dialog's OK sends message 0 to re-enable the button and quits the worker's
 * looper. Static helpers zip a single file and unzip an archive.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivan.at.myapplication.Base.SettingAndCodeDTO;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class SettingPage9 extends Fragment {

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    /**
     * Set only in onCreateView from the DISTANCE_ABSMOVE column of the fixed settings row.
     */
    public String absmove_distance;
    private SettingAndCodeDTO settingAndCodeDTO;
    private Button btn_export_config;
    private Button page9BtnScanDebug;
    private TestFragment testFragment;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_page9, container, false);
        databaseHelper = new DatabaseHelper(getActivity());
        db = databaseHelper.getWritableDatabase();
        btn_export_config = view.findViewById(R.id.btn_export_config);
        page9BtnScanDebug = view.findViewById(R.id.page9_btn_scan_debug);
        // try-with-resources closes the cursor. The row with this fixed id is expected to exist;
        // with no row, moveToFirst returns false and reading the column throws.
        try (Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null)) {
            cursor.moveToFirst();
            absmove_distance = cursor.getString(cursor.getColumnIndex("DISTANCE_ABSMOVE"));
        }
        // The tag follows the FragmentPagerAdapter pattern "android:switcher:<pager
        // id>:<position>", so this finds the fragment at page 0 of viewPaper. The lookup returns null if
        // that page has not been created.
        testFragment = (TestFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + 0);
        page9BtnScanDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offer appends the command string, which ends in a carriage return, to the test
                // fragment's message queue.
                testFragment.saveMessageList.offer("&1SCANDEBUG 0\r");
            }
        });
        btn_export_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled and selected until a result dialog's OK posts message
                // 0.
                btn_export_config.setClickable(false);
                btn_export_config.setSelected(true);
                saveSqlite();
            }
        }); //end save_btn_export_config
        return view;
    }


    @SuppressLint("HandlerLeak")
    public Handler page9Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btn_export_config.setClickable(true);
                    btn_export_config.setSelected(false);
                    break;
            }
        }
    };

    /*****************************创建目录*****************************************/
    private static void makeRootDirectory(String filePath) {
        File file = null;
        boolean created = false;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                created = file.mkdir();
                Log.d("========", "writeTxtToFile: " + created);
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /*****************************保存sqlite数据到U盘*****************************************/
    public void saveSqlite() {
        // The export runs on its own thread so that zipping and the 10 s wait do not block the UI.
        // Each dialog branch prepares a Looper for this thread and then calls loop, which blocks
        // until that looper quits: the dialog's OK quits it, and the thread ends.
        new Thread() {
            public void run() {
                String usbPath = FileToolsUtil.getStoragePaths(getContext());
                Log.i("usbpath", usbPath);
                // TextUtils.isEmpty treats null and "" alike, so either value leads to the error
                // dialog.
                if (TextUtils.isEmpty(usbPath)) {
                    Looper.prepare();
                    showPopErrorWindowDialog(getContext(),
                            getContext().getResources().getString(R.string.page2_u_disk_error));
                    Looper.loop();
                } else {
                    try {
                        // The file behind the app's SQLite database, looked up by
                        // DatabaseHelper.dbName.
                        File dbFile = getContext().getDatabasePath(DatabaseHelper.dbName);
                        // The serial number comes from one fixed row of snTable and becomes the
                        // start of the zip name.
                        Cursor cursor = db.rawQuery("select * from snTable where SN_UUID=='42bbda9f92e44b1b80286a4f41d6bd68'", null);
                        cursor.moveToFirst();
                        String SN_number = cursor.getString(cursor.getColumnIndex("SN_NUMBER"));
                        cursor.close();
                        /**
                         * 获取当前系统时间
                         */
                        long timeStamp = System.currentTimeMillis();
                        Date date = new Date(timeStamp);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String timeStr = simpleDateFormat.format(date);
                        // The pattern yyyyMMddHHmmss always gives 14 digits, so serial S yields S_
                        // followed by 14 digits and .zip.
                        String zipName = SN_number + "_" + timeStr + ".zip";
                        String zipPath = usbPath + "/" + zipName;
                        // The returned File is not used. If the database file is missing or
                        // zipping fails, no archive appears and the check below shows the failure
                        // dialog.
                        doZipSingleFileWithPassword(dbFile, zipPath, "ZIP_PASSWORD_PLACEHOLDER");
                        // exec starts the shell command and returns without waiting for it. Its
                        // IOException is caught by the outer handler.
                        Runtime.getRuntime().exec("rm -rf " + usbPath + "/" + "fluorescentDatabase.db");
                        Log.i("ok", "ok");
                        try {
                            File zipFile = new File(zipPath);
                            // The zip is checked only after this 10 s pause.
                            Thread.sleep(10000);//延时10s
                            // The export counts as successful only when the archive exists and has
                            // a length above zero.
                            if (zipFile.exists() && (zipFile.length() > 0)) {
                                Looper.prepare();
                                showPopGoodWindowDialog(getContext(),
                                        getContext().getResources().getString(R.string.page2_u_disk_success));
                                Looper.loop();
                                // Runs only after loop returns, which happens once the dialog's OK
                                // quits this thread's looper.
                                Log.i("SettingPage2", "备份成功!");
                            } else {
                                Looper.prepare();
                                showPopErrorWindowDialog(getContext(),
                                        getContext().getResources().getString(R.string.page2_u_disk_failed));
                                Looper.loop();
                                Log.i("SettingPage2", "备份失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.i("123", "okokoko");
                }
            }
        }.start();
    }


    /**
     * 将单个文件压缩，可选择设置密码（如果不需要密码传空字符串）
     *
     * @param fileToZip        源文件
     * @param zipPath          压缩包保存全路径,包含 zip 后缀
     * @param password         密码（不设置密码传空字符串）
     * @return 压缩包文件，失败返回null
     */
    public static File doZipSingleFileWithPassword(File fileToZip, String zipPath,String password) {
        // Without a source file there is nothing to add, so the caller gets null and no archive is
        // created.
        if (!fileToZip.exists()) {
            return null;
        }
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 压缩方式
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
        // 设置密码
        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD); // 加密方式
            zipParameters.setPassword(password);
        }
        try {
            ZipFile zipFile = new ZipFile(zipPath);
            zipFile.addFile(fileToZip, zipParameters);
            // On a ZipException the stack trace is printed and the method falls through to return
            // null.
            return zipFile.getFile();
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  解压
     * @param zipFile 压缩包文件 Eg:  File(zipFile.getAbsolutePath() + File.separator + "test.zip")
     * @param password 密码
     * @param destPath 目标文件夹 Eg：zipFile.getAbsolutePath() + File.separator + "extracted"
     * @return 成功返回true，失败返回false
     */
    public static boolean unZip(File zipFile,String password,String destPath) {
        try {
            ZipFile zFile = new ZipFile(zipFile);
            // The password is applied only when the archive is encrypted and a non-empty password
            // was passed. Otherwise extraction proceeds without one.
            if (zFile.isEncrypted()) {
                if (password != null && !password.isEmpty()) {
                    zFile.setPassword(password);
                }
            }
            // Any ZipException during open or extraction makes the method return false instead of
            // throwing.
            zFile.extractAll(destPath);
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The dialog is not cancelable. Its OK sends message 0, which re-enables the export button, and
     * ends the loop of the export thread that showed it.
     */
    public void showPopErrorWindowDialog(Context context, String content) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        final Looper looper = Looper.myLooper(); // the export thread, looping while the dialog is up
        View view = layoutInflater.inflate(R.layout.pop_warning_window, null);
        SuperEllipseImageButton superEllipseImageButton = view.findViewById(R.id.btn_ok);
        superEllipseImageButton.setText(context.getResources().getString(R.string.superImageBtn_ok));
        superEllipseImageButton.setSize(24);
        superEllipseImageButton.setColor(Color.WHITE);
        TextView textView = view.findViewById(R.id.message);
        textView.setText(content);
        superEllipseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message message = new Message();
                message.what = 0;
                page9Handler.sendMessage(message);
                // When the dialog was shown from the main thread, its looper is left running. Only
                // a worker thread's looper is quit.
                if (looper != Looper.getMainLooper()) {
                    looper.quitSafely();
                }
            }
        });
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Works the same way as the error dialog but uses the pop_good_window layout; it reports a
     * successful export. Its OK re-enables the export button and ends the worker's loop.
     */
    public void showPopGoodWindowDialog(Context context, String content) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        final Looper looper = Looper.myLooper(); // the export thread, looping while the dialog is up
        View view = layoutInflater.inflate(R.layout.pop_good_window, null);
        SuperEllipseImageButton superEllipseImageButton = view.findViewById(R.id.btn_ok);
        superEllipseImageButton.setText(context.getResources().getString(R.string.superImageBtn_ok));
        superEllipseImageButton.setSize(24);
        superEllipseImageButton.setColor(Color.WHITE);
        TextView textView = view.findViewById(R.id.message);
        textView.setText(content);
        superEllipseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message message = new Message();
                message.what = 0;
                page9Handler.sendMessage(message);
                if (looper != Looper.getMainLooper()) {
                    looper.quitSafely();
                }
            }
        });
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(view);
        // Not cancelable, so OK is the only way out. That guarantees both the button reset and the
        // quit of the looper.
        dialog.setCancelable(false);
        dialog.show();


    }
}
