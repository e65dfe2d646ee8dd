/*
 * Shows one test result in a dialog where the sample id, name, sex and age can be edited and
 * written back to testTable, and from which the result can be uploaded over HL7 or ASTM or queued
 * for printing. A second dialog plots the raw curve, scaled by the VALUE_K and VALUE_B settings,
 * and is reachable only when the settings row's custom key is AT88888. The formatting, upload and
 * chart code each read the one settingTable row with the fixed id through the shared db handle.
 * Uploads run on new threads that read the fields filled by the first dialog. Printing pushes text
 * lines and "Underline"/"Blank" markers into MainActivity's printMessageList, so the context
 * passed in must be a MainActivity.
 */
package com.velvivan.at.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v24.message.ORU_R01;

import com.alibaba.fastjson.JSON;
import com.velvivan.at.myapplication.Base.ReferenceDTO;
import com.velvivan.at.myapplication.Base.ValueDTO;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds the result dialogs for one HistoryItem. The first dialog shows and edits the sample
 * fields and offers save, upload and print. The second draws the curve. db, language, oru_r01 and
 * astmHistoryItem are set in showFirstDialog (oru_r01 again at each HL7 upload), so every other
 * method here depends on that having run first.
 */
public class ShowResultDialog {

    /**
     * Its drawable's level marks the sex: level 1 for male and level 2 for female, set both from
     * the stored sex and from the spinner listener.
     */
    private ImageView head;
    private EditText sample_id;
    private EditText sample_name;
    /**
     * Position 0 is female and position 1 is male, matching selectSex and the drawable level
     * chosen in the spinner listener.
     */
    private Spinner sample_sex;
    /**
     * Positions 0, 1 and 2 are year, month and day, matching selectAge and the stored age-unit
     * codes "0", "1" and "2".
     */
    private Spinner spinner_sample_age;
    private EditText edit_sample_age;
    private TextView program_name;
    private TextView sample_type;
    private TextView operator;
    private TextView number;
    private TextView resultText;
    private TextView timeUp;
    private TextView timeBottom;
    private SuperDialogImageButton saveButton;
    private SuperDialogImageButton uploadButton;
    private SuperDialogImageButton printButton;
    private ImageButton closeButton;

    /**
     * Assigned in showSecondDialog just before setLineChart runs, so it stays null until the chart
     * dialog has been opened once.
     */
    private LineChart lineChart;
    /**
     * Rebuilt from scratch by each setData call and then handed to the data set in setLineChart.
     */
    private List<Entry> entries;
    private List<String> xdata;

    private LinearLayout clickToNext;
    private ImageButton beforeDialogButton;

    /**
     * Read from KEY_LANGUAGE in showFirstDialog; saveMessageToPrintList uses it to pick a
     * 32-character print width when it is "0" and 48 otherwise.
     */
    private String language;

    /**
     * Obtained by showFirstDialog and used by every query here, including the ones run on the
     * upload threads.
     */
    public SQLiteDatabase db;
    public DatabaseHelper databaseHelper;

    /**
     * Built from the item in showFirstDialog and again at each HL7 upload click; testHL7's thread
     * sends whatever this field holds when it reaches the send call.
     */
    private ORU_R01 oru_r01 = null;
    /**
     * Same object as the item passed to showFirstDialog, so edits the save button applies through
     * its setters are seen by the ASTM send.
     */
    private HistoryItem astmHistoryItem;
    /**
     * Last context passed to showFirstDialog; testASTM casts it to MainActivity to post its
     * failure toast, so it must be an activity of that type.
     */
    private Context newContext;

    /**
     * The first call opens the helper and database, later calls reuse them. Each call rebuilds the
     * HL7 message from historyItem as it is now. The chart dialog's back button comes through here
     * again too.
     */
    public void showFirstDialog(final HistoryItem historyItem, final Context context) throws IOException, HL7Exception {

        // The helper is created once per instance; the database handle is fetched again on every
        // call.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }
        newContext = context;
        db = databaseHelper.getReadableDatabase();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new dialog and layout are made on every call, so returning from the chart dialog
        // builds fresh views rather than reusing the old ones.
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View view = inflater.inflate(R.layout.result_dialog_first,null);

        //创建HL7消息
        oru_r01 = (ORU_R01) AdtMessageFactory.createMessage("R01", historyItem);

        //创建ASTM需要数据
        astmHistoryItem = historyItem;

        // The view fields are rebound to the newly inflated layout on each call, so the listeners
        // and the fill code below act on the dialog being shown now.
        head = view.findViewById(R.id.sample_icon);
        sample_id = view.findViewById(R.id.dialog_editText_sample_id);
        sample_name = view.findViewById(R.id.dialog_editText_sample_name);
        sample_sex = view.findViewById(R.id.dialog_spinner_sample_sex);
        edit_sample_age = view.findViewById(R.id.dialog_editText_sample_age);
        spinner_sample_age = view.findViewById(R.id.dialog_spinner_sample_age);
        program_name = view.findViewById(R.id.show_dialog_textView_program_name);
        sample_type = view.findViewById(R.id.show_dialog_textView_sample_type);
        operator = view.findViewById(R.id.show_dialog_textView_operator);
        timeUp = view.findViewById(R.id.time_up);
        timeBottom = view.findViewById(R.id.time_bottom);
        resultText = view.findViewById(R.id.whatYouWant);
        number = view.findViewById(R.id.result_tv_number);

        //填充内容到对话框
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        clickToNext = view.findViewById(R.id.clickToNext);

        //查询设置表
        Cursor findCursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null);
        // Assumes the settings row with this fixed id exists; on an empty cursor the column reads
        // that follow would throw.
        findCursor.moveToFirst();

        String key_custom = findCursor.getString(findCursor.getColumnIndex("KEY_CUSTOM"));
        language = findCursor.getString(findCursor.getColumnIndex("KEY_LANGUAGE"));
        findCursor.close();

        // Only when the custom key equals AT88888 does the result area open the chart; for any
        // other key clickToNext gets no listener.
        if("AT88888".equals(key_custom)){
            clickToNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before the chart opens so only one of the two dialogs is on
                    // screen; the chart's back button rebuilds this dialog through
                    // showFirstDialog.
                    dialog.dismiss();
                    showSecondDialog(historyItem, context);
                }
            });

        }

        sample_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position 0 is female, shown as drawable level 2; any other position
                // shows level 1, the male image.
                if (i == 0){
                    head.getDrawable().setLevel(2);
                }else {
                    head.getDrawable().setLevel(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //保存按钮
        saveButton = view.findViewById(R.id.dialog_imageButton_save);
        // The three action buttons get the same 20.0 text size and black text; only their labels
        // and click handlers differ.
        saveButton.setText(context.getResources().getString(R.string.resultDilaog_btn_save));
        saveButton.setSize(20.0F);
        saveButton.setColor(Color.BLACK);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //获取性别
                if(sample_sex.getSelectedItem().toString().equals(context.getResources().getString(R.string.sex_male))){
                    // Sex is stored as "1" for the male label and "0" for anything else, the same
                    // codes the fill code below reads back.
                    historyItem.setSex("1");
                }else {
                    historyItem.setSex("0");
                }

                //获取年龄
                String age_unit;
                // The unit code comes from matching the selected label against the localized
                // strings: year gives "0", month "1", and anything else, the day label, "2".
                if(spinner_sample_age.getSelectedItem().toString().equals(context.getResources().getString(R.string.userDialog_imgBtn_year))){
                    age_unit = "0";
                }else if(spinner_sample_age.getSelectedItem().toString().equals(context.getResources().getString(R.string.userDialog_imgBtn_month))){
                    age_unit = "1";
                }else {
                    age_unit = "2";
                }

                // Age is written as the typed number, one space, then the unit code; typing 25
                // with month selected stores "25 1", the form both the split in the fill code and
                // the last-character read in the print code expect.
                ContentValues values = new ContentValues();
                values.put("KEY_SAMPLE_ID", sample_id.getText().toString());
                values.put("KEY_NAME", sample_name.getText().toString());
                values.put("KEY_SEX",historyItem.getSex());
                values.put("KEY_AGE",edit_sample_age.getText().toString()+" "+age_unit);
                // Only the row whose KEY_UUID matches the item changes; the in-memory item is then
                // updated so later uploads and prints use the new values without reloading.
                db.update("testTable", values, "KEY_UUID = ?", new String[]{historyItem.getUuid()});

                //更新历史记录
                historyItem.setSampleId(sample_id.getText().toString());
                historyItem.setName(sample_name.getText().toString());
                historyItem.setAge(edit_sample_age.getText().toString() + " " + age_unit);

                //更改历史记录中的内容
                MainActivity ma = (MainActivity) (context);
                ma.refreshHistory();
                Toast.makeText(context, context.getResources().getString(R.string.resultDialog_save_success), Toast.LENGTH_SHORT).show();
            }
        });

        //上传按钮
        uploadButton = view.findViewById(R.id.dialog_imageButton_upload);
        uploadButton.setText(context.getResources().getString(R.string.resultDilaog_btn_upload));
        uploadButton.setSize(20.0F);
        uploadButton.setColor(Color.BLACK);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @SneakyThrows
            @Override
            public void onClick(View view) {

                //查询设置表
                String hl7OrAstm;
                // The protocol is read at click time, so a changed setting takes effect on the
                // next upload without reopening the dialog.
                try (Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null)) {
                    cursor.moveToFirst();
                    hl7OrAstm = cursor.getString(cursor.getColumnIndex("KEY_HL7_OR_ASTM"));
                }

                // Only "0" selects HL7; every other value goes to the ASTM branch.
                if (hl7OrAstm.equals("0")) {//HL7

                    // Built again here, so fields saved since the dialog opened are sent.
                    oru_r01 = (ORU_R01) AdtMessageFactory.createMessage("R01", historyItem);
                    // The send runs on its own thread, so this handler returns at once without
                    // waiting for the outcome.
                    testHL7();

                } else {//ASTM

                    testASTM();

                }

            }
        });

        //打印按钮
        printButton = view.findViewById(R.id.dialog_imageButton_print);
        printButton.setText(context.getResources().getString(R.string.resultDilaog_btn_print));
        printButton.setSize(20.0F);
        printButton.setColor(Color.BLACK);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only fills MainActivity's print queue; nothing in this method talks to a printer
                // directly.
                saveMessageToPrintList(historyItem, context);
            }
        });

        //关闭按钮
        closeButton = view.findViewById(R.id.dialog_imageButton_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each edit field's window token is passed so the keyboard is hidden whichever
                // field had focus.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sample_id.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                imm.hideSoftInputFromWindow(sample_name.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                imm.hideSoftInputFromWindow(edit_sample_age.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();
            }
        });

        if (historyItem != null) {

            // Same sex codes as the save handler: "1" gives the male image and spinner entry,
            // anything else the female ones.
            if (historyItem.getSex().equals("1")){
                head.getDrawable().setLevel(1);
            }else {
                head.getDrawable().setLevel(2);
            }
            number.setText(context.getResources().getString(R.string.userDialog_tv_number) + historyItem.getNumber());
            sample_id.setText(historyItem.getSampleId());
            sample_name.setText(historyItem.getName());

            String sexString;
            if (historyItem.getSex().equals("1")){
                sexString = context.getResources().getString(R.string.sex_male);
            }else {
                sexString = context.getResources().getString(R.string.sex_female);
            }
            sample_sex.setSelection(selectSex(context,sexString));

            // Age is expected as "value unit", e.g. "25 0" splits to "25" and "0" and selects the
            // year entry; a stored age with no space makes get(1) throw.
            List<String> sampleAge = Arrays.asList(historyItem.getAge().split(" "));
            String ageStr = sampleAge.get(0);
            String ageUnit = sampleAge.get(1);
            edit_sample_age.setText(ageStr);

            String ageUnitStr;
            if(ageUnit.equals("0")){
                ageUnitStr = context.getResources().getString(R.string.userDialog_imgBtn_year);
            }else if(ageUnit.equals("1")){
                ageUnitStr = context.getResources().getString(R.string.userDialog_imgBtn_month);
            }else {
                ageUnitStr = context.getResources().getString(R.string.userDialog_imgBtn_day);
            }
            spinner_sample_age.setSelection(selectAge(context,ageUnitStr));
            sample_type.setText(historyItem.getSampleType());
            program_name.setText(historyItem.getProName());
            operator.setText(historyItem.getOperator());
            // getValue reads the settings row again to choose its layout, so the text shown
            // follows the current custom key.
            resultText.setText(getValue(historyItem.getTestResult()));
            // The test time is taken as epoch milliseconds and shown as a date line and a time
            // line in the device's default time zone.
            Date date=new Date(historyItem.getTestTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");

            timeUp.setText(simpleDateFormat.format(date));
            timeBottom.setText(simpleDateFormat2.format(date));

        }

        dialog.setContentView(view);

        //点击空白处进行关闭键盘
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            // Touches that reach the decor view hide the keyboard; returning true consumes them.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager im = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });
        // Not cancelable, so back presses and outside touches do not close it; the close button
        // and, for the AT88888 key, the chart link are the only ways out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Settings are read on the worker thread at send time, so the current IP and port are used.
     * The message sent is the one built at the last upload click.
     */
    public void testHL7() {

        // The thread is not kept anywhere, so repeated clicks start independent sends that may
        // overlap.
        new Thread() {
            @SneakyThrows
            @Override
            public void run() {

                //查询设置表
                String KEY_IP;
                int KEY_PORT;
                try (Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null)) {
                    cursor.moveToFirst();
                    KEY_IP = cursor.getString(cursor.getColumnIndex("KEY_IP"));
                    KEY_PORT = cursor.getInt(cursor.getColumnIndex("KEY_PORT"));
                }

                Log.i("ip", KEY_IP);
                Log.i("port", String.valueOf(KEY_PORT));

                // A new connection object per send, given the context saved by showFirstDialog;
                // checked exceptions from send leave run through @SneakyThrows instead of being
                // caught here.
                HapiConnection hapiConnection = new HapiConnection();
                hapiConnection.setContext(newContext);
                hapiConnection.send(KEY_IP, KEY_PORT, oru_r01);


            }
        }.start();

    }

    /**
     * Same settings lookup as testHL7. An IOException from the send (host unreachable, connection
     * lost) shows the upload-failed toast; an InterruptedException is only printed.
     */
    public void testASTM() {

        new Thread(){
            @SneakyThrows
            @Override
            public void run() {

                //查询设置表
                String KEY_IP;
                int KEY_PORT;
                try (Cursor cursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null)) {
                    cursor.moveToFirst();
                    KEY_IP = cursor.getString(cursor.getColumnIndex("KEY_IP"));
                    KEY_PORT = cursor.getInt(cursor.getColumnIndex("KEY_PORT"));
                }

                Log.i("ip",KEY_IP);
                Log.i("port",String.valueOf(KEY_PORT));

                // Sends the object held in astmHistoryItem, so fields saved through the dialog are
                // included without any rebuild, unlike the HL7 path.
                AstmHandler astmHandler = new AstmHandler();
                try {
                    astmHandler.send(KEY_IP,KEY_PORT,astmHistoryItem);
                } catch (IOException e) {
                    // The toast is posted through runOnUiThread because this code runs on the
                    // worker thread.
                    e.printStackTrace();
                    ((MainActivity) newContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(newContext, newContext.getResources().getString(R.string.resultDialog_upload_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Builds the result text, one CRLF-ended line per result: name, size value, arrow, unit and
     * reference range. Only the AT88888 branch also puts the measured value after the size field
     * and appends the Ct and Ct-point numbers.
     */
    private String getValue(List<ValueDTO> testResult) {

        // An empty result list gives an empty string, since neither loop body runs.
        String listValue = "";

        Cursor findCustom = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null);

        findCustom.moveToFirst();
        String custom = findCustom.getString(findCustom.getColumnIndex("KEY_CUSTOM"));
        findCustom.close();

        if("AT88888".equals(custom)) {
            for (int i = 0;i < testResult.size();i++){
                ValueDTO valueDTO = testResult.get(i);
                listValue = listValue + valueDTO.getName()+"  "+valueDTO.getLargeOrSmall()+"  ";
                listValue =listValue+valueDTO.getValue();
                // The arrow marks a low or high result; any other arrow value, including "equal",
                // pads with spaces so the unit stays in its column.
                if(valueDTO.getArrow().equals("low")){
                    listValue = listValue+"  ↓  ";
                }else if(valueDTO.getArrow().equals("high")){
                    listValue = listValue+"  ↑  ";
                }else{
                    listValue = listValue+"     ";
                }
                listValue = listValue+valueDTO.getUnit()+"  ";
                // An "equal" arrow prints no reference range at all; otherwise the range is built
                // from the doubleList.
                if(!valueDTO.getArrow().equals("equal")){
                    if(valueDTO.getDoubleList().size() == 0){
                        listValue = listValue+"";
                    }else {
                        // Two entries are a plain lower-upper pair, e.g. 3.5 and 5.5 print as
                        // "(3.5-5.5)".
                        if(valueDTO.getDoubleList().size() == 2){
                            listValue = listValue+"("+valueDTO.getDoubleList().get(0)+"-"+valueDTO.getDoubleList().get(1)+")";
                        }else {
                            // Otherwise entry 0 is the lower-bound flag, 1 the lower bound, 2 the
                            // upper bound and 3 the upper-bound flag, with "-1.0" marking an
                            // absent bound; a flag of "0" gives an open bracket, e.g. "1", "0.5",
                            // "2.0", "0" prints "[0.5,2.0)".
                            if(!valueDTO.getDoubleList().get(1).equals("-1.0") && !valueDTO.getDoubleList().get(2).equals("-1.0")){
                                if(valueDTO.getDoubleList().get(0).equals("0")){
                                    listValue = listValue+"(";
                                }else {
                                    listValue = listValue +"[";
                                }
                                listValue = listValue +valueDTO.getDoubleList().get(1) + "," + valueDTO.getDoubleList().get(2);
                                if(valueDTO.getDoubleList().get(3).equals("0")){
                                    listValue = listValue+")";
                                }else {
                                    listValue = listValue+"]";
                                }
                            }else{
                                // Only one bound is present: with no lower bound the upper one
                                // prints after "<" or "<=" chosen by entry 3, e.g. "0", "-1.0",
                                // "5.0", "1" gives "<=5.0"; with no upper bound entry 0 picks ">"
                                // or ">=".
                                if(valueDTO.getDoubleList().get(1).equals("-1.0")){
                                    if(valueDTO.getDoubleList().get(3).equals("0")){
                                        listValue = listValue + "<" + valueDTO.getDoubleList().get(2);
                                    }else {
                                        listValue = listValue + "<=" + valueDTO.getDoubleList().get(2);
                                    }
                                }else {
                                    if(valueDTO.getDoubleList().get(0).equals("0")){
                                        listValue = listValue + ">" + valueDTO.getDoubleList().get(1);
                                    }else {
                                        listValue = listValue + ">=" + valueDTO.getDoubleList().get(1);
                                    }
                                }

                            }
                        }
                    }
                }
                // Ct values are cut to whole numbers by the int cast, which truncates toward zero,
                // e.g. 23.7 prints as "23 ".
                for (int j = 0; j<valueDTO.getcTList().size(); j++){
                    listValue = listValue + (String.valueOf((int)valueDTO.getcTList().get(j).doubleValue()) + " ");
                }
                // Ct points get the same truncation and follow the Ct values on the same line,
                // each with a trailing space.
                for (int j = 0; j<valueDTO.getCtPointList().size(); j++){
                    listValue = listValue + (String.valueOf((int)valueDTO.getCtPointList().get(j).doubleValue()) + " ");
                }
                listValue = listValue+"\r\n";
            }
        }else {
            for (int i = 0;i < testResult.size();i++){
                ValueDTO valueDTO = testResult.get(i);
                // Here the size value is followed directly by the arrow, with no separate
                // measured-value field.
                listValue = listValue + valueDTO.getName()+"  "+valueDTO.getLargeOrSmall()+"  ";
                if(valueDTO.getArrow().equals("low")){
                    listValue = listValue+"  ↓  ";
                }else if(valueDTO.getArrow().equals("high")){
                    listValue = listValue+"  ↑  ";
                }else{
                    listValue = listValue+"     ";
                }
                listValue = listValue+valueDTO.getUnit()+"  ";
                if(!valueDTO.getArrow().equals("equal")){
                    if(valueDTO.getDoubleList().size() == 0){
                        listValue = listValue+"";
                    }else {
                        if(valueDTO.getDoubleList().size() == 2){
                            listValue = listValue+"("+valueDTO.getDoubleList().get(0)+"-"+valueDTO.getDoubleList().get(1)+")";
                        }else {
                            // Same range rules and flag meanings as the AT88888 branch above.
                            if(!valueDTO.getDoubleList().get(1).equals("-1.0") && !valueDTO.getDoubleList().get(2).equals("-1.0")){
                                if(valueDTO.getDoubleList().get(0).equals("0")){
                                    listValue = listValue+"(";
                                }else {
                                    listValue = listValue +"[";
                                }
                                listValue = listValue +valueDTO.getDoubleList().get(1) + "," + valueDTO.getDoubleList().get(2);
                                if(valueDTO.getDoubleList().get(3).equals("0")){
                                    listValue = listValue+")";
                                }else {
                                    listValue = listValue+"]";
                                }
                            }else{
                                if(valueDTO.getDoubleList().get(1).equals("-1.0")){
                                    if(valueDTO.getDoubleList().get(3).equals("0")){
                                        listValue = listValue + "<" + valueDTO.getDoubleList().get(2);
                                    }else {
                                        listValue = listValue + "<=" + valueDTO.getDoubleList().get(2);
                                    }
                                }else {
                                    if(valueDTO.getDoubleList().get(0).equals("0")){
                                        listValue = listValue + ">" + valueDTO.getDoubleList().get(1);
                                    }else {
                                        listValue = listValue + ">=" + valueDTO.getDoubleList().get(1);
                                    }
                                }

                            }
                        }
                    }
                }
                listValue = listValue+"\r\n";
            }
        }

        return listValue;
    }

    /**
     * Maps a localized sex label to a spinner position: the female label gives 0 and any other
     * text gives 1, so an unknown label selects male.
     */
    private int selectSex(Context context,String sex){
        int sex_position = 0;
        if (context.getResources().getString(R.string.sex_female).equals(sex)){
            sex_position = 0;
        }else {
            sex_position = 1;
        }
        return sex_position;
    }

    /**
     * Maps a localized unit label to position 0 for year, 1 for month and 2 for anything else, the
     * inverse of the code-to-label lookup in the fill code.
     */
    private int selectAge(Context context,String age){
        int age_position = 0;
        if (context.getResources().getString(R.string.userDialog_imgBtn_year).equals(age)){
            age_position = 0;
        }else if (context.getResources().getString(R.string.userDialog_imgBtn_month).equals(age)){
            age_position = 1;
        }else {
            age_position = 2;
        }
        return age_position;
    }

    /**
     * Shows the item's curve in its own non-cancelable dialog whose only way out is the back
     * button, which reopens the result dialog.
     */
    public void showSecondDialog(final HistoryItem historyItem, final Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View view = inflater.inflate(R.layout.result_dialog_second,null);

        //填充内容到对话框
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lineChart = view.findViewById(R.id.linechart);
        // lineChart must be assigned before this call, since setLineChart configures it and loads
        // the entries setData builds from getDataResult.
        setLineChart(historyItem.getDataResult());

        beforeDialogButton = view.findViewById(R.id.dialog_imageButton_before_dialog);
        beforeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showFirstDialog rebuilds the HL7 message and rereads the settings; an exception
                // from it is only printed, and the result dialog is not shown.
                dialog.dismiss();
                try {
                    showFirstDialog(historyItem,context);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HL7Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Turns the JSON array in data into chart points: each raw number x becomes (int)(x*k + b),
     * with k and b read as text from VALUE_K and VALUE_B, e.g. x 100, k 1.5, b 2 gives 152; the
     * index in the array is the point's x position.
     */
    @SneakyThrows
    private void setData(String data){
        String k;
        String b;
        try (Cursor findCursor = db.rawQuery("select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'",null)) {
            findCursor.moveToFirst();

            k =  findCursor.getString(findCursor.getColumnIndex("VALUE_K"));
            b =  findCursor.getString(findCursor.getColumnIndex("VALUE_B"));
        }

        // Each parsed element is turned back into text and parsed as a double, so both JSON
        // numbers and numeric strings are accepted.
        LinkedList<Object> listData = JSON.parseObject(data,LinkedList.class);

        // A fresh list on each call, so reopening the chart does not keep earlier points.
        entries = new ArrayList<>();

        for (int i = 0; i < listData.size();i++){
            // The int cast truncates toward zero after scaling, e.g. 10.7 becomes 10 and -0.9
            // becomes 0.
            int value = (int)(Double.valueOf(listData.get(i).toString())*Double.valueOf(k)+Double.valueOf(b));
            entries.add(new Entry(i,value));
        }

    }

    /**
     * setData must run first because it is what fills entries; the styling below applies only to
     * the one data set built from them.
     */
    private void  setLineChart(String data){

        setData(data);

        // The label "Date" is the text the legend shows next to its line symbol.
        LineDataSet lineDataSet = new LineDataSet(entries,"Date");
        lineDataSet.setColor(Color.parseColor("#e10b2b"));
        lineDataSet.setCircleColor(Color.parseColor("#e10b2b"));
        lineDataSet.setCircleRadius(2.0F);
        lineDataSet.setCircleHoleRadius(1.0F);
        lineDataSet.setLineWidth(1.5F);
        lineDataSet.setValueTextColor(Color.parseColor("#000000"));
        lineDataSet.setValueTextSize(17.0F);

        //线的弧形模式
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        //线下面是否填充颜色
        lineDataSet.setDrawFilled(true);
        //填充的颜色
        lineDataSet.setFillColor(Color.parseColor("#ff4757"));


        // Keeps the right Y axis drawn alongside the left one.
        lineChart.getAxisRight().setEnabled(true);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(Color.RED);
        xAxis.setTextSize(15.0F);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(15.0F);
        legend.setFormSize(15.0F);
        legend.setTextColor(Color.BLUE);

        Description description = lineChart.getDescription();
        description.setEnabled(false);

        // Runs a three-second horizontal animation when the data is drawn.
        lineChart.animateX(3000);
        lineChart.setTouchEnabled(true);

        // Data is set and the chart invalidated last, so it draws with all the axis, legend and
        // data-set settings above already in place.
        LineData lineData = new LineData(lineDataSet);
        lineChart.setData(lineData);

        //刷新图表
        lineChart.invalidate();
    }

    /**
     * 通过遍历加入队列
     *
     * @param historyItem
     * @param context
     */
    //历史记录遍历
    public void saveMessageToPrintList(HistoryItem historyItem, Context context) {
        /*第一部分*/
        MainActivity mainActivity = (MainActivity) context;
        //新建数据中获取需要打印的值
        List<ReferenceDTO> referenceDTOList = new ArrayList<>();

        // Loads every reference row into memory, then the loop below picks the one whose
        // REFERENCE_PRO_ID equals the item's program number.
        Cursor findPro = db.rawQuery("select * from referenceTable", null);
        findPro.moveToFirst();

        while(!findPro.isAfterLast()) {
            ReferenceDTO referenceDTO = new ReferenceDTO();
            referenceDTO.setReferenceId(findPro.getString(findPro.getColumnIndex("REFERENCE_PRO_ID")));
            referenceDTO.setProName(findPro.getString(findPro.getColumnIndex("REFERENCE_PRO_NAME")));
            referenceDTO.setReferenceContent(findPro.getString(findPro.getColumnIndex("REFERENCE_CONTENT")));
            referenceDTOList.add(referenceDTO);

            findPro.moveToNext();
        }


        findPro.close();

        // The queue is filled bottom-up: reference text, results, sample details and finally the
        // report title, with each section's own lines reversed too, so the report's last line is
        // queued first. "Underline" and "Blank" are marker entries between text lines.
        mainActivity.printMessageList.offer("Underline");

        for (int i = 0; i < referenceDTOList.size(); i++) {
            // Only the first matching reference row is used, as the break below ends the scan;
            // with no match nothing is queued between the first two markers.
            if(referenceDTOList.get(i).getReferenceId().equals(historyItem.getProNameNumber())){

                 String[] reference = referenceDTOList.get(i).getReferenceContent().split("\n");

                //整体逆向
                ArrayUtils.reverse(reference);

                // The lines were reversed above, so they are queued last line first.
                for(int line = 0; line < reference.length; line++){

                    // Lines over 30 characters are split once at character 30, e.g. a 70-character
                    // line gives a 30-character head and a 40-character tail; the tail is queued
                    // before the head to keep the reversed order and is not split further.
                    int lineLength = reference[line].length();

                    //判断一行多少字数的情况
                    if(lineLength <= 30){
                        mainActivity.printMessageList.offer(reference[line]);
                    }else{
                        String reference_first = reference[line].substring(0,30);
                        String reference_second = reference[line].substring(30,lineLength);
                        //单行逆向
                        mainActivity.printMessageList.offer(reference_second);
                        mainActivity.printMessageList.offer(reference_first);
                    }
                }
                break;
            }
        }

        mainActivity.printMessageList.offer("Underline");

        //检测结果部分
        for(int i = historyItem.getTestResult().size() - 1; i >= 0; i--){
            // Results are walked from last to first, and for each one the reference line, then the
            // result line, then the project line are offered, the reverse of their reading order.
            ValueDTO valueDTO = historyItem.getTestResult().get(i);
            String result = "";
            String reference = "";
            String sign = "";

            // The reference line is queued only when the arrow is not "equal"; the range follows
            // the same doubleList rules as getValue.
            if(!valueDTO.getArrow().equals("equal")){
                if(valueDTO.getDoubleList().size() == 0){

                }else {
                    if(valueDTO.getDoubleList().size() == 2){
                        reference = "(" + valueDTO.getDoubleList().get(0) + "-" + valueDTO.getDoubleList().get(1) + ")";
                    }else {
                        if(!valueDTO.getDoubleList().get(1).equals("-1.0") && !valueDTO.getDoubleList().get(2).equals("-1.0")){
                            if(valueDTO.getDoubleList().get(0).equals("0")){
                                reference = reference + "(";
                            }else {
                                reference = reference +"[";
                            }
                            reference = reference + valueDTO.getDoubleList().get(1) + "," + valueDTO.getDoubleList().get(2);
                            if(valueDTO.getDoubleList().get(3).equals("0")){
                                reference = reference + ")";
                            }else {
                                reference = reference + "]";
                            }
                        }else{
                            if(valueDTO.getDoubleList().get(1).equals("-1.0")){
                                if(valueDTO.getDoubleList().get(3).equals("0")){
                                    reference = "<" + valueDTO.getDoubleList().get(2);
                                }else {
                                    reference = "<=" + valueDTO.getDoubleList().get(2);
                                }
                            }else {
                                if(valueDTO.getDoubleList().get(0).equals("0")){
                                    reference = ">" + valueDTO.getDoubleList().get(1);
                                }else {
                                    reference = ">=" + valueDTO.getDoubleList().get(1);
                                }
                            }

                        }
                    }
                }
                // The label and unit are queued even when doubleList is empty and reference stays
                // blank.
                result = context.getResources().getString(R.string.resultDialog_reference_value)
                        + reference + valueDTO.getUnit();
                mainActivity.printMessageList.offer(result);
            }

            //结果和项目
            if(valueDTO.getArrow().equals("low")){
                sign = sign + "↓";
            }else if(valueDTO.getArrow().equals("high")){
                sign = sign + "↑";
            }
            // The printed result is the size value, the unit and a ↓ or ↑ for low or high; any
            // other arrow leaves the sign empty.
            result = context.getResources().getString(R.string.resultDialog_result)
                    + valueDTO.getLargeOrSmall() + valueDTO.getUnit() + " " + sign;
            mainActivity.printMessageList.offer(result);

            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_project)
                    + valueDTO.getName());

        }

        //第二部分
        mainActivity.printMessageList.offer("Underline");

        // An empty or null operator prints only the label.
        if(StringUtils.isEmpty(historyItem.getOperator())){
            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_operator));
        }else {
            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_operator)
                    + historyItem.getOperator());
        }

        // The test time is formatted from epoch milliseconds in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_time)
                + simpleDateFormat.format(historyItem.getTestTime()));

        String ageUnit;
        // The last character of the stored age is its unit code; the rest, e.g. "25 " from "25 0",
        // is printed before the unit label, so its trailing space separates the two.
        if(historyItem.getAge().substring(historyItem.getAge().length()-1,historyItem.getAge().length()).equals("0")){
            ageUnit =context.getResources().getString(R.string.userDialog_imgBtn_year);
        }else if(historyItem.getAge().substring(historyItem.getAge().length()-1,historyItem.getAge().length()).equals("1")){
            ageUnit = context.getResources().getString(R.string.userDialog_imgBtn_month);
        }else {
            ageUnit = context.getResources().getString(R.string.userDialog_imgBtn_day);
        }
        mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_age)
                + historyItem.getAge().substring(0,historyItem.getAge().length()-1) + ageUnit);

        String sex;
        // Same sex codes as the save handler: "1" is male, anything else female.
        if(historyItem.getSex().equals("1")){
            sex = context.getResources().getString(R.string.sex_male);
        }else {
            sex = context.getResources().getString(R.string.sex_female);
        }
        mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_sex) + sex);

        if(StringUtils.isEmpty(historyItem.getName())){
            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_name));
        }else {
            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_name)
                    + historyItem.getName());
        }

        if(StringUtils.isEmpty(historyItem.getSampleId())){
            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_sample_id));
        }else {
            mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_sample_id)
                    + historyItem.getSampleId());
        }

        mainActivity.printMessageList.offer(context.getResources().getString(R.string.resultDialog_number)
                + historyItem.getNumber());

        mainActivity.printMessageList.offer("Underline");

        //第三部分
        int lineWidth = 48;
        // The title line is centred in a row of dashes 32 characters wide when language is "0" and
        // 48 otherwise.
        if(language.equals("0")){
            lineWidth = 32;
        }
        // Each side gets half the spare width in dashes, and an odd spare adds one more dash at
        // the end, e.g. a 5-character title in 48 gives 21 dashes, the title, 21 dashes and one
        // extra, 48 in all.
        int length = (lineWidth - context.getResources().getString(R.string.resultDialog_test_report).length())/2;
        int remainder = (lineWidth - context.getResources().getString(R.string.resultDialog_test_report).length())%2;

        String head = "";
        String tail = "";
        for (int i = 0; i < length; i++) {
            head = head + "-";
        }
        if(remainder > 0){
            tail = "-";
        }
        mainActivity.printMessageList.offer(head + context.getResources().getString(R.string.resultDialog_test_report) + head + tail);
        // The two blank markers are the last entries offered, so they follow the title in the
        // queue.
        mainActivity.printMessageList.offer("Blank");
        mainActivity.printMessageList.offer("Blank");
    }

}
