/*
 * Loads every row of referenceTable into a list of reference records, drops later records whose
 * reference id repeats, and lists the remaining project names in a spinner. Choosing an entry
 * shows its content in the text box and records its index in pos. The save button writes the box's
 * text back to the rows with that id and to the in-memory record. It then disables itself and
 * posts message 1 to page8Handler, which shows a success dialog. The dialog's OK sends message 0
 * to re-enable the button.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvivan.at.myapplication.Base.ReferenceDTO;

import java.util.ArrayList;
import java.util.List;

public class SettingPage8 extends Fragment {
    private Button btnSave;
    private Spinner spinnerProList;
    private EditText etContent;
    /**
     * Spinner positions index this list directly, because the adapter's names are copied from it
     * in the same order after duplicates are removed. If the view is created again, the rows are
     * appended a second time, and the duplicate pass then keeps the earlier record for each id.
     */
    private List<ReferenceDTO> referenceDTOList = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    /**
     * Shared between the selection listener and the save button. It stays 0 until the spinner
     * reports a selection.
     */
    private int pos = 0;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_page8, container, false);
        //***********************初始化页面控件***************************//
        btnSave = view.findViewById(R.id.page8_btn_save);
        spinnerProList = view.findViewById(R.id.page8_spinner_pro_list);
        etContent = view.findViewById(R.id.page8_et_content);


        //初始化数据库
        databaseHelper = new DatabaseHelper(getActivity());
        // A writable handle is needed because the save button updates referenceTable through this
        // same db.
        db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from referenceTable", null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReferenceDTO referenceDTO = new ReferenceDTO();
            referenceDTO.setReferenceId(cursor.getString(cursor.getColumnIndex("REFERENCE_PRO_ID")));
            referenceDTO.setProName(cursor.getString(cursor.getColumnIndex("REFERENCE_PRO_NAME")));
            referenceDTO.setReferenceContent(cursor.getString(cursor.getColumnIndex("REFERENCE_CONTENT")));
            referenceDTOList.add(referenceDTO);
            cursor.moveToNext();
        }
        cursor.close();
        // The returned list is ignored; the method removes items from the list it is given.
        removeDuplicateReferences(referenceDTOList);
        //**********************内容与下拉选择***********************************//
        if (referenceDTOList.size() != 0) {
            // proList[i] is the name of referenceDTOList.get(i), so the index the spinner reports
            // can be used directly on the list.
            String[] proList = new String[referenceDTOList.size()];
            for (int i = 0; i < referenceDTOList.size(); i++) {
                proList[i] = referenceDTOList.get(i).getProName();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner, R.id.row, proList);
            spinnerProList.setAdapter(adapter);

        } else {
            // With no records the adapter is empty, so no item is selected and pos stays 0. The
            // save handler returns early in this case.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner, R.id.row);
            spinnerProList.setAdapter(adapter);
        }

        spinnerProList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ReferenceDTO referenceDTO = referenceDTOList.get(position);
                String content = referenceDTO.getReferenceContent();
                // Remembered so the save button writes to the record that is shown now.
                pos = position;
                etContent.setText(content);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //**********************保存数据**************************************//
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有项目时无可保存
                if (referenceDTOList.isEmpty()) {
                    return;
                }
                // The button stays unclickable and selected until message 0 arrives. That message
                // is sent only by the OK of the success dialog.
                btnSave.setClickable(false);
                btnSave.setSelected(true);
                ContentValues values = new ContentValues();
                values.put("REFERENCE_PRO_ID", referenceDTOList.get(pos).getReferenceId());
                values.put("REFERENCE_PRO_NAME", referenceDTOList.get(pos).getProName());
                values.put("REFERENCE_CONTENT", etContent.getText().toString());
                // The WHERE clause matches by id, so every row with this id gets the new name and
                // content. This includes rows whose duplicates were dropped from the list.
                db.update("referenceTable", values, "REFERENCE_PRO_ID = ?",
                        new String[]{referenceDTOList.get(pos).getReferenceId()});
                // Keeps the cached record equal to the saved row, so selecting it again shows the
                // saved text without reloading the table.
                referenceDTOList.get(pos).setReferenceContent(etContent.getText().toString());
                Log.i("save", "save_ok");
                Message message = new Message();
                message.what = 1;
                // page8Handler runs on the looper of the thread that built the fragment, so the
                // dialog is shown from its message handling.
                page8Handler.sendMessage(message);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper opened in onCreateView is closed with the view; the next view opens its own.
        databaseHelper.close();
    }

    /**
     * 去除referenceDTOList重复数据
     */
    private List<ReferenceDTO> removeDuplicateReferences(List<ReferenceDTO> referenceDTOList) {
        // Example with ids [A,B,A,C,B]: for i=0, j walks down from 4 and removes index 2, giving
        // [A,B,C,B]. For i=1, j removes index 3, giving [A,B,C]. The first occurrence of each id
        // always survives.
        for (int i = 0; i < referenceDTOList.size(); i++) {
            // j runs backwards so a removal at j shifts only items that have already been checked.
            for (int j = referenceDTOList.size() - 1; j > i; j--) {
                if (referenceDTOList.get(j).getReferenceId().equals(referenceDTOList.get(i).getReferenceId())) {
                    referenceDTOList.remove(j);
                }
            }
        }
        return referenceDTOList;
    }

    /****************************************主线程消息处理****************************************/
    @SuppressLint("HandlerLeak")
    public Handler page8Handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    btnSave.setClickable(true);
                    btnSave.setSelected(false);
                    break;
                case 1:
                    showPopGoodWindowDialog(getContext(),
                            getContext().getResources().getString(R.string.resultDialog_save_success));
                    break;
                default:
                    break;
            }
        }
    };


    /*****************************封装提示弹窗*****************************************/

    public void showPopErrorWindowDialog(Context context, String content) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View popErrorWindow = factory.inflate(R.layout.pop_warning_window, null);
        SuperEllipseImageButton btnOk = popErrorWindow.findViewById(R.id.btn_ok);
        btnOk.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btnOk.setSize(24);
        btnOk.setColor(Color.WHITE);
        TextView message = popErrorWindow.findViewById(R.id.message);
        message.setText(content);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message message = new Message();
                message.what = 0;
                page8Handler.sendMessage(message);
            }
        });


        dialog.addContentView(popErrorWindow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(popErrorWindow);
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows a modal success message whose OK dismisses it and sends message 0 to re-enable the
     * save button.
     */
    public void showPopGoodWindowDialog(Context context, String content) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View goodWindow = factory.inflate(R.layout.pop_good_window, null);
        SuperEllipseImageButton btn_ok = goodWindow.findViewById(R.id.btn_ok);
        btn_ok.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_ok.setSize(24);
        btn_ok.setColor(Color.WHITE);
        TextView tv_messageContent = goodWindow.findViewById(R.id.message);
        tv_messageContent.setText(content);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message message = new Message();
                message.what = 0;
                page8Handler.sendMessage(message);
            }
        });
        dialog.addContentView(goodWindow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(goodWindow);
        // Not cancelable, so the dialog can close only through OK. That is the path that sends
        // message 0, so the save button is always restored when the dialog goes away.
        dialog.setCancelable(false);
        dialog.show();


    }


}
