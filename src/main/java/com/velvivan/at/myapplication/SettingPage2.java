/*
 * Presents a settings page that loads saved choices from shared preferences and from one row of
 * settingTable, shows them on paired on/off buttons and a language spinner, and writes each change
 * back as the user taps. Brightness moves in steps of 1 to 5, and each step is multiplied by 51 to
 * get the value passed to BrightnessControlUtil. Export runs in two phases. collectData first
 * fills outCsvDTOList on the UI thread. startUsbExport then writes that list to a CSV file on a
 * worker thread and reports the outcome in a dialog; the dialog's OK button posts message 0 to
 * page2Handler, which makes the export button usable again. Picking a language goes through
 * changeLanguage, which restarts the app when the locale really changes.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.velvivan.at.myapplication.Base.LISDTO;
import com.velvivan.at.myapplication.Base.OutCsvDTO;
import com.velvivan.at.myapplication.Base.ValueDTO;
import com.hjq.language.MultiLanguages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one database handle, opened in onCreateView and closed in onDestroyView. Every
 * settingTable read and the language update target the same single row, chosen by a fixed
 * FIXED_UUID value.
 */
public class SettingPage2 extends Fragment {

    private Spinner sp_select_language;
    private SuperTestImageButton page2_btn_open_print;
    private SuperTestImageButton page2_btn_close_print;
    private ImageButton page2_btn_brightness_increased;
    private ImageButton page2_btn_brightness_reduce;
    private SuperTestImageButton page2_btn_open_voice;
    private SuperTestImageButton page2_btn_close_voice;
    private SuperTestImageButton page2_btn_u_disk_export;
    private SuperTestImageButton page2_btn_lis;

    private TextView page2_tv_language;
    private TextView page2_tv_auto_print;
    private TextView page2_tv_auto_brightness;
    private TextView page2_tv_voice;
    private TextView page2_tv_data_out;
    private TextView page2_tv_lis;

    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    private String language;
    /**
     * Zero means auto print is off and any other value means on. It mirrors the "is_auto_print"
     * preference and is updated together with it by the two print buttons.
     */
    public int isAutoPrint;
    /**
     * Zero means voice is off and any other value means on. It mirrors the "is_open_voice"
     * preference, which the two voice buttons update.
     */
    public int isOpenVoice;
    /**
     * Each click handler reassigns this field to a fresh editor and commits right away, so no edit
     * is ever left pending between clicks.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    /**
     * The starting value comes from brightnessLevel. The increase button never raises it past 5
     * and the decrease button never lowers it below 1, so a button press always sends a value
     * between 51 and 255.
     */
    private int brightnessStep;

    /**
     * collectData replaces this list, and the export thread reads it afterwards. Its first element
     * is always the header row, followed by one element for each sub-item of each test.
     */
    private List<OutCsvDTO> outCsvDTOList = new ArrayList<>();
    /**
     * Rebuilt from settingTable on every LIS button click and passed to the LIS edit dialog.
     */
    private LISDTO lisdto;

    @SuppressLint("HandlerLeak")
    public Handler page2Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             // Only what == 0 is acted on; it undoes the disabled and selected state that the
             // export click set. Other message codes are ignored.
             if(msg.what == 0){
                 page2_btn_u_disk_export.setClickable(true);
                 page2_btn_u_disk_export.setSelected(false);
             }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view lookup, query and listener below runs each time the view is created, so the
        // page always reflects the stored state at that moment.
        View view = inflater.inflate(R.layout.setting_page2,container,false);
        sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The default of 0 means both features show as off when the preference has never been
        // saved.
        isAutoPrint = sharedPreferences.getInt("is_auto_print", 0);
        isOpenVoice = sharedPreferences.getInt("is_open_voice", 0);

        //数据库
        databaseHelper = new DatabaseHelper(getActivity());
        // A writable handle is needed because the spinner listener updates settingTable through
        // this same db object.
        db = databaseHelper.getWritableDatabase();

//          初始化控件

        sp_select_language = view.findViewById(R.id.sp_select_language);
        page2_btn_open_print = view.findViewById(R.id.page2_btn_open_print);
        // Button labels come from resources when the view is built, so they follow whichever
        // locale is active at that moment.
        page2_btn_open_print.setText(getContext().getResources().getString(R.string.page2_btn_language_open));
        page2_btn_open_print.setSize(24) ;
        page2_btn_open_print.setColor(Color.BLACK);

        page2_btn_close_print = view.findViewById(R.id.page2_btn_close_print);
        page2_btn_close_print.setText(getContext().getResources().getString(R.string.page2_btn_language_close));
        page2_btn_close_print.setSize(24);
        page2_btn_close_print.setColor(Color.BLACK);

        page2_btn_brightness_increased = view.findViewById(R.id.page2_btn_brightness_increased);
        page2_btn_brightness_reduce = view.findViewById(R.id.page2_btn_brightness_reduce);

        page2_btn_open_voice = view.findViewById(R.id.page2_btn_open_voice);
        page2_btn_open_voice.setText(getContext().getResources().getString(R.string.page2_btn_language_open));
        page2_btn_open_voice.setSize(24);
        page2_btn_open_voice.setColor(Color.BLACK);

        page2_btn_close_voice = view.findViewById(R.id.page2_btn_close_voice);
        page2_btn_close_voice.setText(getContext().getResources().getString(R.string.page2_btn_language_close));
        page2_btn_close_voice.setSize(24);
        page2_btn_close_voice.setColor(Color.BLACK);

        page2_btn_u_disk_export = view.findViewById(R.id.page2_btn_u_disk_export);
        page2_btn_u_disk_export.setText(getContext().getResources().getString(R.string.page2_btn_u_disk));
        page2_btn_u_disk_export.setSize(24);
        page2_btn_u_disk_export.setColor(Color.BLACK);

        page2_btn_lis = view.findViewById(R.id.page2_btn_lis);
        page2_btn_lis.setText(getContext().getResources().getString(R.string.page2_btn_lis));
        page2_btn_lis.setSize(24);
        page2_btn_lis.setColor(Color.BLACK);

        page2_tv_language = view.findViewById(R.id.page2_tv_language);
        page2_tv_auto_print =view.findViewById(R.id.page2_tv_auto_print);
        page2_tv_auto_brightness =view.findViewById(R.id.page2_tv_auto_brightness);
        page2_tv_voice = view.findViewById(R.id.page2_tv_voice);
        page2_tv_data_out = view.findViewById(R.id.page2_tv_data_out);
        page2_tv_lis = view.findViewById(R.id.page2_tv_lis);
//        初始化控件

        Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null);
        try {
            cursor.moveToFirst();
            language = cursor.getString(cursor.getColumnIndex("KEY_LANGUAGE"));
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }

        Log.i("language",language);

        // KEY_LANGUAGE holds the spinner position as text, "0" to "8". The spinner entries, this
        // chain and the locale chain in changeLanguage must stay in the same order. Any other
        // stored value falls back to position 0.
        if(language.equals("0")){
            sp_select_language.setSelection(0);
        }
        else if(language.equals("1")){
            sp_select_language.setSelection(1);
        }
        else if(language.equals("2")){
            sp_select_language.setSelection(2);
        }
        else if(language.equals("3")){
            sp_select_language.setSelection(3);
        }
        else if(language.equals("4")){
            sp_select_language.setSelection(4);
        }
        else if(language.equals("5")){
            sp_select_language.setSelection(5);
        }
        else if(language.equals("6")){
            sp_select_language.setSelection(6);
        }
        else if(language.equals("7")){
            sp_select_language.setSelection(7);
        }
        else if(language.equals("8")){
            sp_select_language.setSelection(8);
        }
        else{
            sp_select_language.setSelection(0);
        }

//        自动打印
        if(isAutoPrint == 0){
            page2_btn_close_print.setSelected(true);
            page2_btn_open_print.setSelected(false);
        }
        else{
            page2_btn_close_print.setSelected(false);
            page2_btn_open_print.setSelected(true);
        }

//        语音提醒
        if(isOpenVoice == 0){
            page2_btn_close_voice.setSelected(true);
            page2_btn_open_voice.setSelected(false);
        }
        else{
            page2_btn_close_voice.setSelected(false);
            page2_btn_open_voice.setSelected(true);
        }
        //      亮度初始化
        brightnessStep = brightnessLevel(BrightnessControlUtil.getScreenBrightness(getContext()));
        // The current brightness is read into brightnessStep before manual mode is forced, so the
        // starting step matches what the screen showed.
        BrightnessControlUtil.setScreenManualMode(getActivity());
//        添加管理页面监听事件

        sp_select_language.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            // The position is stored as an integer, and onCreateView reads it back as its text
            // form through getString. A spinner also reports its first selection once it is laid
            // out, so this runs on every page load. That is harmless because changeLanguage
            // restarts the app only when setAppLanguage returns true.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put("KEY_LANGUAGE", position);
                db.update("settingTable", values, "FIXED_UUID = ?", new String[] { "b22fe51c91b54f1abc071804dce21b18" });
                Log.i("asda",sp_select_language.getSelectedItem().toString());
                changeLanguage(getContext(),position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        page2_btn_open_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field, the button pair and the preference are all updated in one click, and
                // commit writes the preference to storage before the handler returns.
                isAutoPrint = 1;
                page2_btn_open_print.setSelected(true);
                page2_btn_close_print.setSelected(false);
                editor = sharedPreferences.edit();
                editor.putInt("is_auto_print", isAutoPrint);
                editor.commit();
            }
        });

        page2_btn_close_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the open-print handler but stores 0.
                isAutoPrint = 0;
                page2_btn_open_print.setSelected(false);
                page2_btn_close_print.setSelected(true);
                editor = sharedPreferences.edit();
                editor.putInt("is_auto_print", isAutoPrint);
                editor.commit();
            }
        });

        page2_btn_open_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three updates as the print buttons, applied to the voice flag.
                isOpenVoice = 1;
                page2_btn_open_voice.setSelected(true);
                page2_btn_close_voice.setSelected(false);
                editor = sharedPreferences.edit();
                editor.putInt("is_open_voice", isOpenVoice);
                editor.commit();
            }
        });

        page2_btn_close_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the open-voice handler but stores 0.
                isOpenVoice = 0;
                page2_btn_open_voice.setSelected(false);
                page2_btn_close_voice.setSelected(true);
                editor = sharedPreferences.edit();
                editor.putInt("is_open_voice", isOpenVoice);
                editor.commit();
            }
        });

        page2_btn_brightness_increased.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step of 3 becomes 4 and sends 204; a step of 5 stays at 5 and sends 255 again.
                if(brightnessStep < 5){
                    brightnessStep = brightnessStep + 1;
                }
                // The same value is both applied and saved, so later reads through
                // getScreenBrightness agree with the step.
                BrightnessControlUtil.setBrightness(getActivity(), brightnessStep * 51);
                BrightnessControlUtil.saveScreenBrightness(getActivity(), brightnessStep * 51);
            }
        });

        page2_btn_brightness_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step of 2 becomes 1 and sends 51; a step of 1 stays at 1, so brightness is
                // never pushed to 0 from this page.
                if(brightnessStep > 1){
                    brightnessStep = brightnessStep - 1;
                }
                BrightnessControlUtil.setBrightness(getActivity(), brightnessStep * 51);
                BrightnessControlUtil.saveScreenBrightness(getActivity(), brightnessStep * 51);
            }
        });

        page2_btn_u_disk_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled and highlighted until a result dialog's OK posts
                // message 0, which stops a second export from starting while one is running.
                page2_btn_u_disk_export.setClickable(false);
                page2_btn_u_disk_export.setSelected(true);
                // collectData finishes on the UI thread before the worker thread starts, so the
                // list is complete by the time startUsbExport reads it.
                collectData();
                startUsbExport();
            }
        });

        page2_btn_lis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LIS fields are read again on every click, so the dialog always opens with
                // the values stored most recently.
                Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null);
                try {
                    cursor.moveToFirst();
                    lisdto = new LISDTO();
                    lisdto.setIp(cursor.getString(cursor.getColumnIndex("KEY_IP")));
                    lisdto.setPort(cursor.getString(cursor.getColumnIndex("KEY_PORT")));
                    lisdto.setIsHl7OrAstm(cursor.getString(cursor.getColumnIndex("KEY_HL7_OR_ASTM")));
                    lisdto.setIsAuto(cursor.getString(cursor.getColumnIndex("KEY_IS_AUTO")));
                } finally {
                    if (cursor!=null) {
                        cursor.close();
                    }
                }

                ShowLisEditDialog showLisEditDialog = new ShowLisEditDialog();
                showLisEditDialog.showLisEditDialog(getContext(),lisdto);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper also closes the db handle, so the listeners must not query after the
        // view is destroyed.
        databaseHelper.close();
    }

    /**
     * Positions 0 to 8 map to locales in the same order as the spinner entries. A position outside
     * that range leaves changeOver false, so there is no restart.
     */
    public void changeLanguage(Context context, int position) {
        boolean changeOver = false;
        if (position == 0) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.US);
        }
        if (position == 1) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.GERMANY);
        }
        if (position == 2){
            changeOver = MultiLanguages.setAppLanguage(context, Locale.JAPAN);
        }
        if (position == 3) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.CANADA);
        }
        if (position == 4) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.FRANCE);
        }
        if (position == 5) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.ITALY);
        }
        if (position == 6) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.SIMPLIFIED_CHINESE);
        }
        if (position == 7) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.UK);
        }
        if (position == 8) {
            changeOver = MultiLanguages.setAppLanguage(context, Locale.KOREA);
        }
        // Keeps the spinner on the chosen entry when the locale did not change and no restart
        // follows.
        sp_select_language.setSelection(position);

        // 语种发生改变的时候，重新启动 Activity
        if (changeOver) {
            // This tag is the one FragmentPagerAdapter gives page 0 of the viewPaper pager. Its
            // saved message list and the serial flag are reset before the app restarts.
            TestFragment testFragment = (TestFragment)getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + 0);
            //清空存储list
            testFragment.saveMessageList.clear();

            TestFragment.isFlagSerial = false;

            // A new MainActivity is started with a fade transition, and then the process exits, so
            // the whole app comes back up in the new locale.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
            System.exit(0);
            getActivity().finish();
        }
    }

    /**
     * Builds the export rows. The first row is the header, followed by one row for each ValueDTO
     * of each testTable record. For example, three tests with two sub-items each give seven
     * entries.
     */
    private void collectData() {

        String customType = null;

        Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null);
        cursor.moveToFirst();
        // Read once here to decide whether the header and rows get the seven extra columns;
        // startUsbExport reads the same column again and must reach the same answer.
        customType = cursor.getString(cursor.getColumnIndex("KEY_CUSTOM"));
        cursor.close();

        // A new list is made on each call, so repeated exports never carry rows over from an
        // earlier export.
        outCsvDTOList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        OutCsvDTO oTitle = new OutCsvDTO();
        oTitle.setNumber("No.");
        oTitle.setSampleId("sample ID");
        oTitle.setName("Name");
        oTitle.setSex("Sex");
        oTitle.setAge("Age");
        oTitle.setTestTime("Date");
        oTitle.setOperator("Operator");
        oTitle.setProjectName("Item");
        oTitle.setSubItem("Sub-item");
        oTitle.setTestResult("Result");
        oTitle.setRange("Ref-Range");
        // The extra header cells exist only for this custom type value, which keeps the header the
        // same width as the rows that setC and the following setters fill below.
        if("AT88888".equals(customType)){
            oTitle.setC("Value-C");
            oTitle.setT("Value-T1");
            oTitle.setT2("Value-T2");
            oTitle.setT3("Value-T3");
            oTitle.setT4("Value-T4");
            oTitle.setPos("Pos");
            oTitle.setData("Data");
        }
        outCsvDTOList.add(oTitle);


        // Rows come out ordered by test time, oldest first, and each test is expanded into its
        // sub-items in the order the stored JSON lists them.
        Cursor testCursor = db.rawQuery("select * from testTable order by KEY_TEST_TIME asc", null);
        for (testCursor.moveToFirst(); !testCursor.isAfterLast(); testCursor.moveToNext()) {
            // KEY_TEST_RESULT holds a JSON array of ValueDTO, and each element becomes one CSV row
            // that repeats the test's patient fields.
            List<ValueDTO> valueDTOList = parseValueDTOList(testCursor.getString(testCursor.getColumnIndex("KEY_TEST_RESULT")));

            for (int i = 0; i < valueDTOList.size(); i++) {
                ValueDTO valueDTO = valueDTOList.get(i);
                OutCsvDTO outDTO = new OutCsvDTO();
                outDTO.setNumber(testCursor.getString(testCursor.getColumnIndex("KEY_NUMBER")));
                outDTO.setSampleId(testCursor.getString(testCursor.getColumnIndex("KEY_SAMPLE_ID")));
                outDTO.setName(testCursor.getString(testCursor.getColumnIndex("KEY_NAME")));
                outDTO.setSex(testCursor.getString(testCursor.getColumnIndex("KEY_SEX")));

                /********************************** 出csv，把0，1，2处理 ***************************************************/
                List<String> ageList = Arrays.asList(testCursor.getString(testCursor.getColumnIndex("KEY_AGE")).split(" "));
                String age = ageList.get(0);
                String ageUnit = ageList.get(1);
                StringBuilder stringBuilder = new StringBuilder();
                // Unit codes "0", "1" and "2" become the localized year, month and day strings, so
                // the exported age follows the current app language.
                if (ageUnit.equals("0")) {
                    ageUnit = getContext().getResources().getString(R.string.userDialog_imgBtn_year);
                } else if (ageUnit.equals("1")) {
                    ageUnit = getContext().getResources().getString(R.string.userDialog_imgBtn_month);
                } else if (ageUnit.equals("2")) {
                    ageUnit = getContext().getResources().getString(R.string.userDialog_imgBtn_day);
                } else {
                    ageUnit = null;
                }
                stringBuilder.append(age);
                stringBuilder.append(ageUnit);
                outDTO.setAge(stringBuilder.toString());
                /********************************** 出csv，把0，1，2处理结束 ***************************************************/
                outDTO.setTestTime(sdf.format(new Date(testCursor.getLong(testCursor.getColumnIndex("KEY_TEST_TIME")))));
                outDTO.setOperator(testCursor.getString(testCursor.getColumnIndex("KEY_OPERATOR")));
                outDTO.setProjectName(testCursor.getString(testCursor.getColumnIndex("KEY_PRO_NAME")));

                outDTO.setSubItem(valueDTO.getName());

                String arrow = "";

                // For example, a value of "12.5", a unit of "mg/L" and an arrow of "high" give
                // "12.5mg/L ↑"; a normal result ends in a single space instead.
                if (valueDTO.getArrow().equals("low")) {
                    arrow += " ↓";
                } else if (valueDTO.getArrow().equals("high")) {
                    arrow += " ↑";
                } else {
                    arrow += " ";
                }
                outDTO.setTestResult(valueDTO.getLargeOrSmall() + valueDTO.getUnit() + arrow);

                String rangeResult = "";
                // A two-element list is printed as a plain interval, for example 1.0 and 5.0 give
                // "(1.0-5.0)". Otherwise elements 0 and 3 are inclusion flags and elements 1 and 2
                // are the lower and upper bounds, where "-1.0" means a bound is absent.
                if (valueDTO.getDoubleList().size() == 2) {
                    rangeResult = "(" + valueDTO.getDoubleList().get(0) + "-" + valueDTO.getDoubleList().get(1) + ")";
                } else {
                    // Both bounds present: a flag of "0" gives an open bracket and any other flag
                    // a closed one, so "1", "2.0", "8.0", "0" gives "[2.0,8.0)".
                    if (!valueDTO.getDoubleList().get(1).equals("-1.0") && !valueDTO.getDoubleList().get(2).equals("-1.0")) {
                        if (valueDTO.getDoubleList().get(0).equals("0")) {
                            rangeResult += "(";
                        } else {
                            rangeResult += "[";
                        }
                        rangeResult += valueDTO.getDoubleList().get(1) + "," + valueDTO.getDoubleList().get(2);

                        if (valueDTO.getDoubleList().get(3).equals("0")) {
                            rangeResult += ")";
                        } else {
                            rangeResult += "]";
                        }
                    } else {
                        // Only one bound present. With no lower bound, element 3 chooses "<" or
                        // "<=", so "0", "-1.0", "8.0", "1" gives "<=8.0". With no upper bound,
                        // element 0 chooses ">" or ">=".
                        if (valueDTO.getDoubleList().get(1).equals("-1.0")) {
                            if (valueDTO.getDoubleList().get(3).equals("0")) {
                                rangeResult += "<" + valueDTO.getDoubleList().get(2);
                            } else {
                                rangeResult += "<=" + valueDTO.getDoubleList().get(2);
                            }
                        } else {
                            if (valueDTO.getDoubleList().get(0).equals("0")) {
                                rangeResult += ">" + valueDTO.getDoubleList().get(1);
                            } else {
                                rangeResult += ">=" + valueDTO.getDoubleList().get(1);
                            }
                        }
                    }
                }
                outDTO.setRange(rangeResult);
                if("AT88888".equals(customType)){
                    // Each of the five raw values is divided by 10000, for example 12345 becomes
                    // "1.2345", so the list must hold at least five entries.
                    outDTO.setC(String.valueOf(valueDTO.getcTList().get(0) / 10000d));
                    outDTO.setT(String.valueOf(valueDTO.getcTList().get(1) / 10000d));
                    outDTO.setT2(String.valueOf(valueDTO.getcTList().get(2) / 10000d));
                    outDTO.setT3(String.valueOf(valueDTO.getcTList().get(3) / 10000d));
                    outDTO.setT4(String.valueOf(valueDTO.getcTList().get(4) / 10000d));
                    // Commas in the list text become "、" so that the position list does not split
                    // into several CSV columns.
                    String pos = !StringUtils.isEmpty(valueDTO.getcTPosList().toString())?valueDTO.getcTPosList().toString():null ;
                    pos = pos.replace(",","、");
                    outDTO.setPos(pos);
                    String data = testCursor.getString(testCursor.getColumnIndex("KEY_DATA_RESULT"));
                    // Only the square brackets are removed from KEY_DATA_RESULT; the rest of the
                    // stored text is written as it is.
                    data = data.replace("[","").replace("]","");
                    outDTO.setData(data);
                }
                outCsvDTOList.add(outDTO);
            }
        }
        testCursor.close();

    }

    /**
     * Runs on a new thread so that the file write and the ten-second wait do not block the UI. It
     * reads outCsvDTOList as collectData last left it.
     */
    public void startUsbExport() {
        new Thread() {
            @Override
            public void run() {
                //储存路径
                String path = FileToolsUtil.getStoragePaths(getContext());
                Log.i("usbpath",path);
                if(TextUtils.isEmpty(path)){
                    // Looper.prepare gives this worker thread a message loop, which building and
                    // showing a dialog from it requires. Looper.loop then keeps the thread serving
                    // that dialog.
                    Looper.prepare();
                    showPopErrorWindowDialog(getContext(),getContext().getResources().getString(R.string.page2_u_disk_error));
                    Looper.loop();
                } else {
                    try {
                        Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'", null);
                        cursor.moveToFirst();

                        String customType = cursor.getString(cursor.getColumnIndex("KEY_CUSTOM"));
                        cursor.close();

                        long curTime = System.currentTimeMillis();
                        Date date = new Date(curTime);
                        // 指定保存的文件
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                        String time = sdf.format(date);
                        String fileName = "data" + "_" + time + ".csv";

                        File file = new File(path, fileName);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        // UTF-8 keeps the arrows and the "、" separators that collectData adds
                        // readable in the file.
                        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                        try (BufferedWriter bw = new BufferedWriter(osw)) {
                            for (int i = 0; i < outCsvDTOList.size(); i++) {
                                OutCsvDTO outCsvDTO = outCsvDTOList.get(i);
                                // Every field, including the last one, is followed by a comma, so
                                // each line ends with a trailing comma before the newline.
                                bw.write(outCsvDTO.getNumber() + ",");
                                bw.write(outCsvDTO.getSampleId() + ",");
                                bw.write(outCsvDTO.getName() + ",");
                                bw.write(outCsvDTO.getSex() + ",");
                                bw.write(outCsvDTO.getAge() + ",");
                                bw.write(outCsvDTO.getTestTime() + ",");
                                bw.write(outCsvDTO.getOperator() + ",");
                                bw.write(outCsvDTO.getProjectName() + ",");
                                bw.write(outCsvDTO.getSubItem() + ",");
                                bw.write(outCsvDTO.getTestResult() + ",");
                                bw.write(outCsvDTO.getRange() + ",");
                                // The customType read at the start of this method decides whether
                                // the extra columns are written, which keeps the writer in step
                                // with the header collectData built.
                                if("AT88888".equals(customType)){
                                    bw.write(outCsvDTO.getC() + ",");
                                    bw.write(outCsvDTO.getT() + ",");
                                    bw.write(outCsvDTO.getT2() + ",");
                                    bw.write(outCsvDTO.getT3() + ",");
                                    bw.write(outCsvDTO.getT4() + ",");
                                    bw.write(outCsvDTO.getPos() + ",");
                                    bw.write(outCsvDTO.getData() + ",");
                                }
                                bw.newLine();
                            }
                            bw.flush();
                            bw.close();
                            osw.close();
                            fos.close();
                        }
                        try {
                            // 暂停十秒钟
                            Thread.sleep(10000);
                            if (file.exists() && file.length() > 0) {
                                Looper.prepare();
                                showPopGoodWindowDialog(getContext(),getContext().getResources().getString(R.string.page2_u_disk_success));
                                Looper.loop();
                                Log.i("SettingPage2","备份成功!");
                            } else {
                                Looper.prepare();
                                showPopErrorWindowDialog(getContext(),getContext().getResources().getString(R.string.page2_u_disk_failed));
                                Looper.loop();
                                Log.i("SettingPage2","备份失败!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // A failed export shows the failure dialog, whose OK re-enables the
                        // export button.
                        e.printStackTrace();
                        Looper.prepare();
                        showPopErrorWindowDialog(getContext(),getContext().getResources().getString(R.string.page2_u_disk_failed));
                        Looper.loop();
                    }
                }
            }
        }.start();
    }


    /**
     * Integer division by 51 turns brightness into a step, with 0 raised to 1. For example, 30
     * gives 1, 128 gives 2 and 255 gives 5.
     */
    private int brightnessLevel(int brightness) {
        int level= brightness/51;
        Log.i("level", String.valueOf(level));
        if(level == 0){
            level = level + 1;
        }
        return level;
    }

    private List<ValueDTO> parseValueDTOList(String resultJson) {
        // The anonymous TypeReference keeps the generic element type, so fastjson builds ValueDTO
        // objects instead of plain maps.
        return JSON.parseObject(resultJson, new TypeReference<List<ValueDTO>>() {
        });
    }

    /**
     * Used for a missing storage path and for write failures. Its OK is the path that sends
     * message 0 and so re-enables the export button.
     */
    public void showPopErrorWindowDialog(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View layout = inflater.inflate(R.layout.pop_warning_window, null);

        SuperEllipseImageButton btn_ok = layout.findViewById(R.id.btn_ok);
        btn_ok.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_ok.setSize(24);
        btn_ok.setColor(Color.WHITE);

        TextView tv_message = layout.findViewById(R.id.message);
        tv_message.setText(message);

        // Dismissing and posting what == 0 happen together, so the button is re-enabled exactly
        // when the user acknowledges the result.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Message msg = new Message();
                msg.what = 0;

                page2Handler.sendMessage(msg);

            }
        });
        //按返回键不能取消
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // With cancel turned off, OK is the only way to close the dialog, which guarantees that
        // message 0 is sent once the dialog has been shown.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Built the same way as the error dialog but from the success layout, and its OK also posts
     * message 0 so the export button becomes usable again.
     */
    public void showPopGoodWindowDialog(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View layout = inflater.inflate(R.layout.pop_good_window, null);

        SuperEllipseImageButton btn_ok = layout.findViewById(R.id.btn_ok);
        btn_ok.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_ok.setSize(24);
        btn_ok.setColor(Color.WHITE);

        TextView tv_message = layout.findViewById(R.id.message);
        tv_message.setText(message);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Message msg = new Message();
                msg.what = 0;

                page2Handler.sendMessage(msg);

            }
        });
        //按返回键不能取消
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }
}
