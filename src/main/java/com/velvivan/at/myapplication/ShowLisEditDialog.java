/*
 * Shows a modal dialog for editing LIS connection settings from a LISDTO: IP, port, an HL7 or ASTM
 * choice and an auto or manual choice. Radio clicks write their flag straight into the passed
 * LISDTO, while IP and port are read from the text fields only when Yes is pressed. Yes writes all
 * four values to settingTable and closes the database, and Cancel only closes it. A writable
 * database is opened each time the dialog is shown.
 */
package com.velvivan.at.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvivan.at.myapplication.Base.LISDTO;

public class ShowLisEditDialog {
    private TextView tv_lis;
    private TextView tv_ip;
    private TextView tv_port;
    private EditText et_ip;
    private EditText et_port;
    private RadioGroup rg_lis;
    private RadioButton rb_hl7;
    private RadioButton rb_astm;
    private RadioGroup rg;
    private RadioButton rb_auto;
    private RadioButton rb_manual;
    private SuperEllipseImageButton img_yes;
    private SuperEllipseImageButton img_cancle;

    /**
     * Opened in showLisEditDialog and closed by whichever button ends the dialog.
     * setCancelable(false) keeps the back button from closing the dialog without running one of
     * them.
     */
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    public void showLisEditDialog(final Context context, final LISDTO lisdto){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.setting_lis_edit_dialog,null);
        databaseHelper = new DatabaseHelper(context);
        db = databaseHelper.getWritableDatabase();
        tv_lis = view.findViewById(R.id.tv_lis);
        tv_ip = view.findViewById(R.id.tv_ip);
        tv_port = view.findViewById(R.id.tv_port);

        et_ip = view.findViewById(R.id.et_ip);
        et_port = view.findViewById(R.id.et_port);

        rg_lis = view.findViewById(R.id.rg_lis);
        rb_hl7 = view.findViewById(R.id.rb_hl7);
        rb_astm = view.findViewById(R.id.rb_astm);

        rg = view.findViewById(R.id.rg);
        rb_auto = view.findViewById(R.id.rb_auto);
        rb_manual = view.findViewById(R.id.rb_manual);

        // The flags are strings: "0" selects HL7 and manual, and any other value selects ASTM and
        // auto.
        if(lisdto.getIsHl7OrAstm().equals("0")){
            rg_lis.check(rb_hl7.getId());
        }else{
            rg_lis.check(rb_astm.getId());
        }
        if(lisdto.getIsAuto().equals("0")){
            rg.check(rb_manual.getId());
        }else {
            rg.check(rb_auto.getId());
        }
        et_ip.setText(lisdto.getIp());
        et_port.setText(lisdto.getPort());

        img_yes = view.findViewById(R.id.img_yes);
        img_yes.setText(context.getResources().getString(R.string.superImageBtn_yes));
        img_yes.setSize(24);
        img_yes.setColor(Color.BLACK);
        img_cancle = view.findViewById(R.id.img_cancle);
        img_cancle.setText(context.getResources().getString(R.string.superImageBtn_cancel));
        img_cancle.setSize(24);
        img_cancle.setColor(Color.BLACK);

        // These clicks change the caller's lisdto at once, so the choice stays on that object even
        // if Cancel is pressed.
        rb_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisdto.setIsAuto("1");
            }
        });
        rb_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisdto.setIsAuto("0");
            }
        });
        rb_hl7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisdto.setIsHl7OrAstm("0");
            }
        });
        rb_astm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lisdto.setIsHl7OrAstm("1");
            }
        });

        img_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                cv.put("KEY_IP", et_ip.getText().toString());
                cv.put("KEY_PORT",et_port.getText().toString());
                cv.put("KEY_HL7_OR_ASTM",lisdto.getIsHl7OrAstm());
                cv.put("KEY_IS_AUTO",lisdto.getIsAuto());
                // Only the row whose FIXED_UUID equals the fixed key is updated. No row is
                // inserted, so if no row has that key nothing is saved.
                db.update("settingTable", cv, "FIXED_UUID = ?",
                        new String[] { "b22fe51c91b54f1abc071804dce21b18"});
                // The database is closed here and is opened again on the next showLisEditDialog
                // call.
                db.close();
                dialog.cancel();
            }
        });
        img_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.close();
                dialog.cancel();
            }
        });
        dialog.addContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        // Touches on the dialog's window hide the soft keyboard and are consumed by returning
        // true.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }
}
