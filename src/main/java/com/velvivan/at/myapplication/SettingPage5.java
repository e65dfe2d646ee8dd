/*
 * Builds a settings page that loads stored device parameters from three single-row SQLite tables
 * (settingTable, snTable, qrcodeTable) into its views, writes edits back to those rows, and sends
 * device commands. Commands reach the TestFragment at position 0 of the activity's viewPaper in
 * two ways: as raw strings queued on its saveMessageList, or as Messages posted to its
 * testHandler. After a write, debugHandler re-reads the database so the views show what was
 * actually stored, and its case 4 forwards a brand position to SettingPage1. Every listener and
 * handler case uses db, the views and testFragment, so onCreateView must have run before any of
 * them.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class SettingPage5 extends Fragment {

    private Button btnSn;
    private EditText etSn;
    private View view;
    private EditText etAbsmove;
    private Button btnScan;
    public TextView tvFluStart;
    public TextView tvFluEnd;
    private Button btnFluost;
    private Button btnSave;
    private Button btnScanDebug;
    private TextView tvVersion;
    private Button btnSearchVersion;
    private Spinner spBrand;
    private EditText etCustom;
    private Button btnCustom;
    private TextView tvSn;
    private TextView tvCustom;
    private EditText etSpeedLow;
    private EditText etSpeedHigh;
    private EditText etValueK;
    private EditText etValueB;
    private Button btnOpenRed;
    private Button btnCloseRed;
    private Button btnSaveKB;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    /**
     * These cached column values are filled in onCreateView and refreshed by debugHandler. Here
     * they are only copied into views, so they are always the last values read from the database,
     * not what the user has typed.
     */
    private String distanceFluostStart;
    private String distanceFluostEnd;
    private String distanceAbsmove;
    private String speedLow;
    private String speedHigh;
    private String valueK;
    private String valueB;
    private String valueVersion;
    private TestFragment testFragment;
    private String brand;
    private String snNumber;
    private String customNumber;
    private Button btnAbsmove;
    private Button btnLogo;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.setting_page5, container,false);
        databaseHelper = new DatabaseHelper(getActivity());
        // One writable handle is kept for the fragment's lifetime. Every save listener and every
        // debugHandler case queries or updates through it, so it must be assigned before anything
        // else here touches db.
        db = databaseHelper.getWritableDatabase();
        etAbsmove = view.findViewById(R.id.et_absmove);
        btnScan = view.findViewById(R.id.btn_scan);
        tvFluStart = view.findViewById(R.id.tv_flu_start);
        tvFluEnd = view.findViewById(R.id.tv_flu_end);
        btnFluost = view.findViewById(R.id.btn_fluost);
        btnSave = view.findViewById(R.id.btn_save);
        etSpeedLow = view.findViewById(R.id.et_speed_low);
        etSpeedHigh = view.findViewById(R.id.et_speed_high);
        etValueK = view.findViewById(R.id.et_value_k);
        etValueB = view.findViewById(R.id.et_value_b);
        btnOpenRed = view.findViewById(R.id.btn_open_red);
        btnCloseRed = view.findViewById(R.id.btn_close_red);
        tvVersion = view.findViewById(R.id.tv_version);
        btnSearchVersion = view.findViewById(R.id.btn_search_version);
        btnScanDebug = view.findViewById(R.id.scanDebug);
        btnSaveKB = view.findViewById(R.id.btn_save_kb);
        btnAbsmove = view.findViewById(R.id.btn_absmove);
        tvCustom = view.findViewById(R.id.tv_custom);
        etCustom = view.findViewById(R.id.et_custom);
        btnCustom = view.findViewById(R.id.btn_custom);
        tvSn = view.findViewById(R.id.tv_sn);
        etSn = view.findViewById(R.id.et_sn);
        btnSn = view.findViewById(R.id.btn_sn);
        spBrand = view.findViewById(R.id.sp_brand);
        btnLogo = view.findViewById(R.id.btn_logo);

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the pager's first page. The click listeners dereference testFragment, so that page
        // must already exist when a button is pressed.
        testFragment = (TestFragment) (getActivity()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + 0);


        //归零
        btnAbsmove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the zeroing command directly, with the edit text negated. For example,
                // typing 120 sends "PAGEX&1ABSMOVE -120\r". The distance is not stored here; only
                // btnSave writes DISTANCE_ABSMOVE.
                testFragment.saveMessageList.offer("PAGEX&1ABSMOVE -"+etAbsmove.getText().toString()+"\r");
            }
        });

        //发送扫码调试
        btnScanDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offer only appends to TestFragment's queue and does not go through testHandler.
                // When and how the string is sent depends on whatever drains saveMessageList.
                testFragment.saveMessageList.offer("&1SCANDEBUG 0\r");
            }
        });

        // Every settings read and update in this class targets the one settingTable row keyed by
        // this fixed FIXED_UUID. The result of moveToFirst is not checked, so the row has to be
        // present for the getString calls to succeed.
        Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null);
        try {
            cursor.moveToFirst();
            distanceAbsmove =cursor.getString(cursor.getColumnIndex("DISTANCE_ABSMOVE"));
            distanceFluostStart =cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_FIRST"));
            distanceFluostEnd =cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_SECOND"));
            speedLow =cursor.getString(cursor.getColumnIndex("SPEED_LOW"));
            speedHigh =cursor.getString(cursor.getColumnIndex("SPEED_HIGH"));
            valueK =cursor.getString(cursor.getColumnIndex("VALUE_K"));
            valueB =cursor.getString(cursor.getColumnIndex("VALUE_B"));
            valueVersion = cursor.getString(cursor.getColumnIndex("KEY_VERSION"));
            customNumber = cursor.getString(cursor.getColumnIndex("KEY_CUSTOM"));
        } finally {
            cursor.close();
        }

        // The serial number lives in its own table, again as a single row keyed by a fixed
        // SN_UUID, and is read the same way.
        cursor = db.rawQuery("select * from snTable where SN_UUID=='42bbda9f92e44b1b80286a4f41d6bd68'",null);
        cursor.moveToFirst();
        snNumber = cursor.getString(cursor.getColumnIndex("SN_NUMBER"));
        cursor.close();
        tvSn.setText(snNumber);

        tvCustom.setText(customNumber);

        etAbsmove.setText(distanceAbsmove);
        // The fluorescence start and end distances are shown in TextViews, not EditTexts. They
        // cannot be edited on this page and change only when debugHandler case 0 or case 1
        // re-reads them.
        tvFluStart.setText(distanceFluostStart);
        tvFluEnd.setText(distanceFluostEnd);
        etSpeedLow.setText(speedLow);
        etSpeedHigh.setText(speedHigh);
        etValueK.setText(valueK);
        etValueB.setText(valueB);

        tvVersion.setText(valueVersion);

        // The brand name comes from the single qrcodeTable row keyed by QR_UUID, and the spinner
        // listener writes it back to that same row.
        cursor = db.rawQuery("select * from qrcodeTable where QR_UUID=='24ace00f19ec77134a555fb1afda9467'",null);
        try {
            cursor.moveToFirst();
            brand = cursor.getString(cursor.getColumnIndex("BRAND_NAME"));
        } finally {
            cursor.close();
        }
        // Maps the stored brand name to a spinner position. The eight recognised names take
        // positions 1 to 8 in this order, and any other name falls to position 0. For example, a
        // stored "MP" selects position 6. These positions only line up if the spinner's entries
        // are in the same order.
        if (brand.equals("Acro")) {
            spBrand.setSelection(1);
        } else if(brand.equals("Citest")) {
            spBrand.setSelection(2);
        } else if(brand.equals("Generic")) {
            spBrand.setSelection(3);
        } else if(brand.equals("Rapidlabs")) {
            spBrand.setSelection(4);
        } else if(brand.equals("Rapidbiotec")) {
            spBrand.setSelection(5);
        } else if(brand.equals("MP")) {
            spBrand.setSelection(6);
        } else if(brand.equals("CROWN")) {
            spBrand.setSelection(7);
        } else if(brand.equals("Novatrend Pro")) {
            spBrand.setSelection(8);
        } else{
            spBrand.setSelection(0);
        }
        // Each selection stores the chosen item's text as BRAND_NAME, then posts the position to
        // debugHandler, whose case 4 forwards it to SettingPage1.
        spBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put("BRAND_NAME",spBrand.getSelectedItem().toString());
                db.update("qrcodeTable",values,"QR_UUID = ?",new String[]{"24ace00f19ec77134a555fb1afda9467"});
                Message message = new Message();
                message.what = 4;
                // position is boxed as an Integer here, and case 4 turns it back into an int
                // through toString and Integer.valueOf.
                message.obj = position;
                debugHandler.sendMessage(message);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats both null and "" as empty, so either result leads to
                // the error dialog asking for a USB drive.
                String usbpath = FileToolsUtil.getStoragePaths(getContext());
                if(TextUtils.isEmpty(usbpath)) {
                    showPopErrorWindowDialog(getContext(),"请插入U盘");
                }
                else {
                    Toast.makeText(getContext(), usbpath, Toast.LENGTH_SHORT).show();
                    Log.i("usbpath",usbpath);
                    try {
                        // Copies bootlogo.bmp from the root of the drive to two bootloader paths
                        // by spawning cp. The arguments are passed as separate array elements, so
                        // no shell parses the path.
                        Process cpLogo = Runtime.getRuntime().exec(new String[]{"cp", usbpath + "/bootlogo.bmp", "/bootloader/bootlogo.bmp"});
                        Process cpBatLogo = Runtime.getRuntime().exec(new String[]{"cp", usbpath + "/bootlogo.bmp", "/bootloader/bat/bootlogo.bmp"});
                        // exec starts each cp without waiting for it. Both are waited for, and
                        // success is shown only when both copies end with exit code 0.
                        if (cpLogo.waitFor() == 0 && cpBatLogo.waitFor() == 0) {
                            showPopGoodWindowDialog(getContext(),"修改开机动画成功");
                        } else {
                            showPopErrorWindowDialog(getContext(),"修改开机动画失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showPopErrorWindowDialog(getContext(),"修改开机动画失败");
                    } catch (InterruptedException e) {
                        showPopErrorWindowDialog(getContext(),"修改开机动画失败");
                    }
                }
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 10;
                // Builds the same ABSMOVE command as btnAbsmove, but with a PAGE5 prefix. Instead
                // of being queued directly, it is handed to testHandler as message 10 in obj.
                message.obj = "PAGE5&1ABSMOVE -"+etAbsmove.getText().toString()+"\r";
                testFragment.testHandler.sendMessage(message);
            }
        });

        btnFluost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                // Message 11 carries no obj; testHandler decides from what alone.
                message.what = 11;
                testFragment.testHandler.sendMessage(message);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only DISTANCE_ABSMOVE is written to the settings row, and only after the write
                // does testHandler get empty message 12.
                ContentValues values = new ContentValues();
                values.put("DISTANCE_ABSMOVE", etAbsmove.getText().toString());
                db.update("settingTable",values,"FIXED_UUID = ?",new String[]{"b22fe51c91b54f1abc071804dce21b18"});
                testFragment.testHandler.sendEmptyMessage(12);
            }
        });

        btnSaveKB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // K and B go into the row in one update, stored exactly as typed; nothing here
                // checks that they are numbers.
                ContentValues values = new ContentValues();
                values.put("VALUE_K", etValueK.getText().toString());
                values.put("VALUE_B", etValueB.getText().toString());
                db.update("settingTable",values,"FIXED_UUID = ?",new String[]{"b22fe51c91b54f1abc071804dce21b18"});
            }
        });

        btnOpenRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open and close buttons differ only in what (21 or 22) and the command text
                // in obj; testHandler receives both.
                Message message = new Message();
                message.what = 21;
                message.obj = "&1AIMLED 1\r";
                testFragment.testHandler.sendMessage(message);
            }
        });

        btnCloseRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = 22;
                message.obj = "&1AIMLED 0\r";
                testFragment.testHandler.sendMessage(message);
            }
        });

        btnSearchVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only queues the query. tvVersion changes only when debugHandler case 1
                // re-reads KEY_VERSION from the settings row.
                testFragment.saveMessageList.offer("&1VER\r");
            }
        });

        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the customNumber field, which is left unchanged. tvCustom is
                // refreshed from the database by case 2, so it shows the stored value rather than
                // the typed one.
                String customNumber = etCustom.getText().toString();
                ContentValues values = new ContentValues();
                values.put("KEY_CUSTOM", customNumber);
                db.update("settingTable",values,"FIXED_UUID = ?",new String[]{"b22fe51c91b54f1abc071804dce21b18"});
                debugHandler.sendEmptyMessage(2);
            }
        });

        btnSn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the snNumber field. Case 3 reloads SN_NUMBER from snTable and
                // shows it in tvSn.
                String snNumber = etSn.getText().toString();
                ContentValues values = new ContentValues();
                values.put("SN_NUMBER", snNumber);
                db.update("snTable",values,"SN_UUID = ?",new String[]{"42bbda9f92e44b1b80286a4f41d6bd68"});
                debugHandler.sendEmptyMessage(3);
            }
        });

        return view;
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment.
     * Because it is public, other classes can post to it as well. Cases 0 to 3 re-query the
     * database and refresh views, so they need onCreateView to have assigned db and the views
     * first. Unknown what values are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler debugHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // try-with-resources closes the cursor. This case refreshes only the two
                    // fluorescence distances.
                    try (Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null)) {
                        cursor.moveToFirst();
                        distanceFluostStart = cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_FIRST"));
                        distanceFluostEnd = cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_SECOND"));
                        tvFluStart.setText(distanceFluostStart);
                        tvFluEnd.setText(distanceFluostEnd);
                    }
                    break;
                case 1:
                    // Reloads every settings column except KEY_CUSTOM, overwriting any unsaved
                    // text in the edit fields with the stored values.
                    try (Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null)) {
                        cursor.moveToFirst();
                        distanceAbsmove = cursor.getString(cursor.getColumnIndex("DISTANCE_ABSMOVE"));
                        distanceFluostStart = cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_FIRST"));
                        distanceFluostEnd = cursor.getString(cursor.getColumnIndex("DISTANCE_FLUOST_SECOND"));
                        speedLow = cursor.getString(cursor.getColumnIndex("SPEED_LOW"));
                        speedHigh = cursor.getString(cursor.getColumnIndex("SPEED_HIGH"));
                        valueK = cursor.getString(cursor.getColumnIndex("VALUE_K"));
                        valueB = cursor.getString(cursor.getColumnIndex("VALUE_B"));
                        valueVersion = cursor.getString(cursor.getColumnIndex("KEY_VERSION"));
                        etAbsmove.setText(distanceAbsmove);
                        tvFluStart.setText(distanceFluostStart);
                        tvFluEnd.setText(distanceFluostEnd);
                        etSpeedLow.setText(speedLow);
                        etSpeedHigh.setText(speedHigh);
                        etValueK.setText(valueK);
                        etValueB.setText(valueB);
                        tvVersion.setText(valueVersion);
                    }
                    break;
                case 2:
                    // A switch body is one scope, so the cursor declared here is also the variable
                    // case 3 reassigns.
                    Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null);
                    cursor.moveToFirst();
                    String customNumber = cursor.getString(cursor.getColumnIndex("KEY_CUSTOM"));
                    cursor.close();
                    tvCustom.setText(customNumber);
                    break;
                case 3:
                    cursor = db.rawQuery("select * from snTable where SN_UUID=='42bbda9f92e44b1b80286a4f41d6bd68'",null);
                    cursor.moveToFirst();
                    String snNumber = cursor.getString(cursor.getColumnIndex("SN_NUMBER"));
                    cursor.close();
                    tvSn.setText(snNumber);
                    break;
                case 4:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Goes two levels deep: SettingFragment is position 3 of viewPaper in
                    // the activity, and SettingPage1 is position 0 of setting_view_paper inside
                    // its child manager. Both must already be instantiated when message 4 arrives.
                    SettingFragment settingFragment = (SettingFragment) fm.findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + 3);
                    SettingPage1 settingPage1 = (SettingPage1) settingFragment.getChildFragmentManager()
                            .findFragmentByTag("android:switcher:" + R.id.setting_view_paper + ":" + 0);
                    // The Integer position becomes page1Handler's message what. For example,
                    // selecting spinner position 6 posts empty message 6 to SettingPage1.
                    settingPage1.page1Handler.sendEmptyMessage(Integer.valueOf(msg.obj.toString()));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a non-cancelable dialog built from pop_good_window with the given text. Its OK button
     * is the only way to dismiss it, because back-press cancel is turned off.
     */
    public void showPopGoodWindowDialog(Context context, String string) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(
                context, R.style.CustomDialog);
        View layout = inflater.inflate(
                R.layout.pop_good_window, null);

        SuperEllipseImageButton btn = layout.findViewById(R.id.btn_ok);
        btn.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn.setSize(24f);
        btn.setColor(Color.WHITE);

        ((TextView)layout.findViewById(R.id.message)).setText(string);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same construction as showPopGoodWindowDialog, but using the pop_warning_window layout. This
     * file uses it for a missing USB drive and for a failed logo copy.
     */
    public void showPopErrorWindowDialog(Context context, String string) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(
                context, R.style.CustomDialog);
        View layout = inflater.inflate(
                R.layout.pop_warning_window, null);

        SuperEllipseImageButton btn = layout.findViewById(R.id.btn_ok);
        btn.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn.setSize(24f);
        btn.setColor(Color.WHITE);

        ((TextView)layout.findViewById(R.id.message)).setText(string);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }

}
