/*
 * Shows a modal dialog for editing a TestDTO's sample ID, name, sex, age with its unit and
 * operator, next to a read-only number. On confirm, the text fields and age go into the DTO, which
 * is then passed to MainActivity.user_to_test. The sex buttons write "1" or "0" to the DTO as soon
 * as they are clicked, so that choice stays even after cancel. Age is kept in the DTO as "number
 * unit": it is split into the ageNumber and ageSuffix fields when the dialog opens, the unit
 * buttons update ageSuffix, and confirm joins the two again.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivan.at.myapplication.Base.TestDTO;

import java.util.Arrays;
import java.util.List;

/**
 * ageNumber and ageSuffix are fields, so a later call on the same instance starts from the
 * previous dialog's values.
 */
public class ShowUserInfoEditDialog {
    private SuperTestImageButton btn_man;
    private SuperTestImageButton btn_female;
    private SuperTestImageButton btn_year;
    private SuperTestImageButton btn_month;
    private SuperTestImageButton btn_day;
    private SuperEllipseImageButton btn_yes;
    private SuperEllipseImageButton btn_cancel;
    private EditText editText_sample_id;//录入标本序号
    private EditText editText_name;//录入名称
    private EditText editText_age;//录入年龄
    private TextView textView_number;//录入编号
    private EditText editText_operator;//录入操作员
    /**
     * Shown in the age box when the DTO has no age, for example "0" on an instance's first use.
     */
    private String ageNumber = "0";
    /**
     * Unit label text. Before confirm it always has a value, taken from the parsed age, from the
     * year default, or from a unit button.
     */
    private String ageSuffix = "";
    /**
     * The context must be a MainActivity, because confirm casts it to call user_to_test.
     */
    public void showUserInfoEditDialog(final Context context,final TestDTO testDTO){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View layout = inflater.inflate(R.layout.uesr_info_edit_dialog,null);
        btn_man = layout.findViewById(R.id.select_man);
        btn_man.setText(context.getResources().getString(R.string.sex_male));
        btn_man.setSize(24f);
        btn_man.setColor(Color.parseColor("#000000"));
        btn_female = layout.findViewById(R.id.select_female);
        btn_female.setText(context.getResources().getString(R.string.sex_female));
        btn_female.setSize(24f);
        btn_female.setColor(Color.parseColor("#000000"));
        btn_year = layout.findViewById(R.id.year);
        btn_year.setText(context.getResources().getString(R.string.userDialog_imgBtn_year));
        btn_year.setSize(24f);
        btn_year.setColor(Color.parseColor("#000000"));
        btn_month = layout.findViewById(R.id.month);
        btn_month.setText(context.getResources().getString(R.string.userDialog_imgBtn_month));
        btn_month.setSize(24f);
        btn_month.setColor(Color.parseColor("#000000"));
        btn_day = layout.findViewById(R.id.day);
        btn_day.setText(context.getResources().getString(R.string.userDialog_imgBtn_day));
        btn_day.setSize(24f);
        btn_day.setColor(Color.parseColor("#000000"));
        btn_yes = layout.findViewById(R.id.image_yes);
        btn_yes.setText(context.getResources().getString(R.string.superImageBtn_yes));
        btn_yes.setSize(24f);
        btn_yes.setColor(Color.parseColor("#000000"));
        btn_cancel = layout.findViewById(R.id.image_cancle);
        btn_cancel.setText(context.getResources().getString(R.string.superImageBtn_cancel));
        btn_cancel.setSize(24f);
        btn_cancel.setColor(Color.parseColor("#000000"));
        editText_sample_id = layout.findViewById(R.id.editText_sample_id);
        editText_name = layout.findViewById(R.id.editText_name);
        editText_age = layout.findViewById(R.id.editText_age);
        textView_number = layout.findViewById(R.id.textView_number);
        editText_operator = layout.findViewById(R.id.editText_operator);

        editText_operator.setText(testDTO.getOperator());
        editText_sample_id.setText(testDTO.getSampleId());
        editText_name.setText(testDTO.getName());
        // Only "1" shows male. Any other value shows female, but the DTO's sex changes only when a
        // sex button is clicked.
        if (testDTO.getSex().equals("1")) {
            btn_man.setSelected(true);
            btn_female.setSelected(false);
        }
        else {
            btn_man.setSelected(false);
            btn_female.setSelected(true);
        }

        String ageText = testDTO.getAge();
        if(ageText.length() != 0){// 有数据，分割
            // Splits on single spaces. The first token is the number, the second is the unit
            // label, and any further tokens are ignored.
            List<String> list = Arrays.asList(ageText.split(" "));
            ageNumber = list.get(0).toString();
            ageSuffix = list.get(1).toString();
            editText_age.setText(ageNumber);
            // The suffix is matched against the same label resources that the unit buttons store,
            // so a saved month or day unit is selected again. Any other suffix shows year, yet
            // ageSuffix keeps the parsed text, and confirm writes it back unchanged unless a unit
            // button is pressed.
            if (ageSuffix.equals(context.getResources().getString(R.string.userDialog_imgBtn_month))) {
                btn_year.setSelected(false);
                btn_month.setSelected(true);
                btn_day.setSelected(false);
            }
            else if (ageSuffix.equals(context.getResources().getString(R.string.userDialog_imgBtn_day))){
                btn_year.setSelected(false);
                btn_month.setSelected(false);
                btn_day.setSelected(true);
            }
            else {//默认为year单位
                btn_year.setSelected(true);
                btn_month.setSelected(false);
                btn_day.setSelected(false);
            }
        }
        else {
            // With no stored age, the box shows the current ageNumber and the unit defaults to the
            // year label.
            editText_age.setText(ageNumber);
            ageSuffix = context.getResources().getString(R.string.userDialog_imgBtn_year);
            btn_year.setSelected(true);
            btn_month.setSelected(false);
            btn_day.setSelected(false);
        }
        // Display only: the number is never read back or written to the DTO.
        textView_number.setText(testDTO.getNumber());

        btn_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_man.setSelected(true);
                btn_female.setSelected(false);
                // Written to the DTO right away, not on confirm, so cancelling does not undo it.
                testDTO.setSex("1");
            }
        });
        btn_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_man.setSelected(false);
                btn_female.setSelected(true);
                testDTO.setSex("0");
            }
        });
        btn_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_year.setSelected(true);
                btn_month.setSelected(false);
                btn_day.setSelected(false);
                // Stores the label text itself, in the same form that the opening parse compares
                // against.
                ageSuffix = context.getResources().getString(R.string.userDialog_imgBtn_year);
            }
        });
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_year.setSelected(false);
                btn_month.setSelected(true);
                btn_day.setSelected(false);
                ageSuffix = context.getResources().getString(R.string.userDialog_imgBtn_month);
            }
        });
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_year.setSelected(false);
                btn_month.setSelected(false);
                btn_day.setSelected(true);
                ageSuffix = context.getResources().getString(R.string.userDialog_imgBtn_day);
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testDTO.setSampleId(editText_sample_id.getText().toString());
                testDTO.setName(editText_name.getText().toString());
                ageNumber = editText_age.getText().toString();
                // Rebuilds the "number unit" form that the opening split expects. For example,
                // typing 3 with the month button selected gives "3 " plus the month label.
                testDTO.setAge(ageNumber+" "+ageSuffix);
                testDTO.setOperator(editText_operator.getText().toString());
                MainActivity mainActivity = (MainActivity) context;
                // Passes the same DTO instance that the dialog changed.
                mainActivity.user_to_test(testDTO);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the text and age fields of the DTO unchanged, but any sex click already
                // made stays in effect.
                dialog.cancel();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A touch on the dialog window hides the soft keyboard, and returning true consumes it.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });
        dialog.setContentView(layout);
        // The back key and outside touches do not close the dialog, so only yes and cancel do.
        dialog.setCancelable(false);//禁止自动取消
        dialog.show();
    }
}
