/*
 * Shows the quality-control menu with three styled buttons: start a test, open the record list, or
 * print the newest record. The test button goes black and unclickable when pressed, and its state
 * changes only through controlHandler: message 0 restores it and message 1 marks it busy. onCreate
 * opens the database used by the print button, and onDestroy closes its helper. The record button
 * swaps this fragment's container for ControlRecord on the back stack. The print button reads
 * recordTable and sends lines through MainActivity's serial-port printer.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ControlFragment extends Fragment {

    public FragmentManager fragmentManager;
    private SuperEllipseImageButton btn_qc_test, btn_control_record, btn_print;

    public DatabaseHelper databaseHelper;
    public SQLiteDatabase db;


    private View view;

    /**
     * Message 0 is the only path in this file that makes the test button clickable again after a
     * press. Message 1 puts it into the same busy look that a click gives.
     */
    @SuppressLint("HandlerLeak")
    public Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btn_qc_test.setClickable(true);
                    btn_qc_test.setSelected(false);
                    btn_qc_test.setColor(Color.WHITE);
                    break;
                case 1://测试
                    btn_qc_test.setClickable(false);
                    btn_qc_test.setSelected(true);
                    btn_qc_test.setColor(Color.BLACK);
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The readable database is opened once here and reused by every print click until
        // onDestroy.
        databaseHelper = new DatabaseHelper(getActivity());
        db = databaseHelper.getReadableDatabase();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The cast requires the host context to be MainActivity. The print listener captures this
        // final reference to reach serialport_factory.
        final MainActivity mainActivity = (MainActivity) (this.getContext());
        view = inflater.inflate(R.layout.fragment_control, container, false);


        btn_qc_test = view.findViewById(R.id.btn_qc_test);
        btn_qc_test.setColor(Color.WHITE);
        btn_qc_test.setSize(30);
        btn_qc_test.setText(this.getContext().getResources().getString(R.string.controlFragment_btn_1));//质控测试
        btn_qc_test.isBold(true);

        btn_control_record = view.findViewById(R.id.btn_control_record);
        btn_control_record.setColor(Color.WHITE);
        btn_control_record.setSize(30);
        btn_control_record.setText(this.getContext().getResources().getString(R.string.controlFragment_btn_2));//质控记录
        btn_control_record.isBold(true);

        btn_print = view.findViewById(R.id.btn_print);
        btn_print.setColor(Color.WHITE);
        btn_print.setSize(30);
        btn_print.setText(this.getContext().getResources().getString(R.string.controlFragment_btn_3));//打印
        btn_print.isBold(true);

        btn_qc_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The button is locked before control is handed to MainActivity, so a second tap
                // cannot start another test while one is running.
                btn_qc_test.setClickable(false);
                btn_qc_test.setSelected(true);
                btn_qc_test.setColor(Color.BLACK);

                MainActivity mainActivity = (MainActivity) ControlFragment.this.getContext();
                mainActivity.control_to_test();
            }
        });

        btn_control_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragmentManager = getFragmentManager();
                // The back-stack entry lets ControlRecord's back button pop back to this menu.
                fragmentManager.beginTransaction().replace(R.id.fragment_control, new ControlRecord()).addToBackStack(null).commit();

            }
        });

        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows come newest first by TIME, so the first row is the latest record, and it is
                // the only one printed.
                Cursor cursor = db.rawQuery("select * from recordTable order by TIME desc", null);
                cursor.moveToFirst();

                // On an empty table moveToFirst finds no row, the count is 0, and nothing is
                // printed. The cursor is still closed below.
                if (cursor.getCount() != 0) {

                    RecordItem item = new RecordItem();
                    item.setUuid(cursor.getString(cursor.getColumnIndex("RECORD_UUID")));
                    item.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
                    item.setState(cursor.getString(cursor.getColumnIndex("STATE")));

                    // The blank lines before and after use the same arguments, so the report is
                    // set apart on the paper.
                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);
                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);

                    int length = (30 - (ControlFragment.this.getContext().getResources().getString(R.string.record_qc_report)).length()) / 2;
                    int r = (30 - (ControlFragment.this.getContext().getResources().getString(R.string.record_qc_report)).length()) % 2;

                    String dashes = "", extraDash = "";
                    for (int i = 0; i < length; i++) {
                        dashes += "-";
                    }
                    if (r > 0) {
                        extraDash = "-";
                    }

                    mainActivity.serialport_factory.PrintText(ControlFragment.this.getContext().getResources().getString(R.string.resultDialog_result) + item.getState(), 1, 1, 1);
                    mainActivity.serialport_factory.PrintText(ControlFragment.this.getContext().getResources().getString(R.string.record_date) + item.getTime(), 1, 1, 1);
                    // The dashed title line is sent after the result and date lines.
                    mainActivity.serialport_factory.PrintText(dashes + ControlFragment.this.getContext().getResources().getString(R.string.record_qc_report) + dashes + extraDash, 1, 1, 1);


                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);
                    mainActivity.serialport_factory.PrintText(" ", 1, 4, 10);


                }
                cursor.close();


            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper opened in onCreate is released with the fragment.
        databaseHelper.close();
    }
}
