/*
 * Builds and shows a modal dialog where the user picks quick or standard test mode and a sample
 * type for a TestDTO, then writes the choices back into that DTO and passes it to
 * MainActivity.test_to_test. The two mode buttons act as a radio pair and keep the chosen mode
 * string in strTestWay, which the confirm handler copies into the DTO. The flag argument picks
 * what is reported: with 0, confirm sends code 0; with 1, confirm sends 1 for quick or 2 for
 * standard, and cancel sends 3. getSampleTypeNameText turns the DTO's integer sample type codes
 * into the names shown in the spinner.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvivan.at.myapplication.Base.TestDTO;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;

/**
 * The handlers read these fields rather than locals, so one instance should back one open dialog
 * at a time.
 */
public class ShowTestInfoEditDialog {
    private SuperTestImageButton btn_quick;
    private SuperTestImageButton btn_standard;
    private SuperEllipseImageButton btn_yes;
    private SuperEllipseImageButton btn_cancel;
    private TextView tv_proName;
    private TextView tv_sample_type;
    private TextView tv_test_way;
    private TextView tv_hint;
    /**
     * Mode string for this dialog: it starts as the DTO's test way, the mode buttons overwrite it,
     * and it reaches the DTO only on confirm.
     */
    private String strTestWay;
    private Spinner spinner_sample_type;
    /**
     * The context must be a MainActivity, because the confirm and cancel handlers cast it before
     * calling test_to_test.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showTestInfoEditDialog(final Context context,final TestDTO testDTO,final int flag)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        // Inflated with no parent, so the width and height come from the LayoutParams passed to
        // addContentView below.
        View layout = inflater.inflate(R.layout.test_info_edit_dialog,null);

        spinner_sample_type = layout.findViewById(R.id.spinner_sample_type);
        btn_quick = layout.findViewById(R.id.select_quick);
        // All four buttons get the same styling: a resource label drawn in black at size 24.
        btn_quick.setText(context.getResources().getString(R.string.testMode_quickTest_abbreviations));
        btn_quick.setSize(24f);
        btn_quick.setColor(Color.parseColor("#000000"));
        btn_standard = layout.findViewById(R.id.select_standard);
        btn_standard.setText(context.getResources().getString(R.string.testMode_standardTest_abbreviations));
        btn_standard.setSize(24f);
        btn_standard.setColor(Color.parseColor("#000000"));
        btn_yes = layout.findViewById(R.id.image_yes);
        btn_yes.setText(context.getResources().getString(R.string.superImageBtn_yes));
        btn_yes.setSize(24f);
        btn_yes.setColor(Color.parseColor("#000000"));
        btn_cancel = layout.findViewById(R.id.image_cancle);
        btn_cancel.setText(context.getResources().getString(R.string.superImageBtn_cancel));
        btn_cancel.setSize(24f);
        btn_cancel.setColor(Color.parseColor("#000000"));
        tv_proName= layout.findViewById(R.id.tv_proName);
        tv_sample_type= layout.findViewById(R.id.tv_sample_type);
        tv_test_way= layout.findViewById(R.id.tv_test_way);
        tv_hint= layout.findViewById(R.id.tv_hint);

        // StringUtils.isEmpty is true for both null and "", and both fall back to the default
        // project-name resource.
        if (!StringUtils.isEmpty(testDTO.getProName())){
            tv_proName.setText(testDTO.getProName());
        }else {
            tv_proName.setText(context.getResources().getString(R.string.testFragment_tv_proName));
        }

        strTestWay=testDTO.getTestWay();
        // Only an exact match with the standard-mode string preselects standard; any other value
        // shows quick. strTestWay still keeps the original value until a mode button is pressed.
        if (strTestWay.equals(context.getResources().getString(R.string.testMode_standardTest))) {
            btn_quick.setSelected(false);
            btn_standard.setSelected(true);
        }
        else {
            btn_quick.setSelected(true);
            btn_standard.setSelected(false);
        }

        btn_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_quick.setSelected(true);
                btn_standard.setSelected(false);
                // Stores the same localized resource string that the flag 1 branch compares
                // against to choose code 1 or 2.
                strTestWay = context.getResources().getString(R.string.testMode_quickTest);
            }
        });
        btn_standard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_quick.setSelected(false);
                btn_standard.setSelected(true);
                strTestWay = context.getResources().getString(R.string.testMode_standardTest);
            }
        });

        // With an empty list the spinner gets no adapter, getSelectedItem returns null, and
        // confirm leaves the DTO's sample type as it was. Otherwise the spinner starts on the
        // DTO's stored sample type, or on the first entry when that is not in the list.
        if (testDTO.getSampleTypeList().size()!=0){
            // Names are built in list order, so spinner position i matches
            // getSampleTypeList().get(i).
            String list[] = new String[testDTO.getSampleTypeList().size()];
            for (int i=0;i<testDTO.getSampleTypeList().size();i++){
                list[i] = getSampleTypeNameText(testDTO.getSampleTypeList().get(i).getSampleType());
            }
            ArrayAdapter adapter = new ArrayAdapter(context,R.layout.spinner,R.id.row,list);
            spinner_sample_type.setAdapter(adapter);
            // The DTO's sample type is compared as a display name, since confirm stores
            // getSelectedItem().toString(). For example, stored "Serum" in ["Whole blood","Serum"]
            // gives index 1, and a missing name gives -1, which Math.max turns into 0.
            spinner_sample_type.setSelection(Math.max(0, Arrays.asList(list).indexOf(testDTO.getSampleType())));
        }
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag 0, code 0 is sent whichever mode is chosen.
                if (flag == 0){
                    testDTO.setTestWay(strTestWay);
                    if (spinner_sample_type.getSelectedItem()!=null){
                        testDTO.setSampleType(spinner_sample_type.getSelectedItem().toString());
                    }
                    ((MainActivity)context).test_to_test(testDTO,0);
                    dialog.dismiss();
                }

                if (flag == 1){
                    testDTO.setTestWay(strTestWay);
                    if (spinner_sample_type.getSelectedItem()!=null){
                        testDTO.setSampleType(spinner_sample_type.getSelectedItem().toString());
                    }
                    MainActivity mainActivity = (MainActivity)context;
                    // Tests the value just copied from strTestWay. Anything other than the quick
                    // string, including the standard string, is reported as code 2.
                    if (testDTO.getTestWay().equals(context.getResources().getString(R.string.testMode_quickTest))){
                        // 通知设置快速模式
                        mainActivity.test_to_test(testDTO,1);
                    }
                    else {
                        // 通知设置标准模式
                        mainActivity.test_to_test(testDTO,2);
                    }
                    dialog.dismiss();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flag 1 reports a cancel, with code 3. In every case the DTO is left
                // unchanged.
                if (flag == 1)
                    ((MainActivity)context).test_to_test(testDTO,3);
                dialog.cancel();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A touch anywhere on the dialog window hides the soft keyboard. Returning true consumes
        // the touch.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });
        dialog.setContentView(layout);
        // With cancelable off, the back key and outside touches leave the dialog open, so only yes
        // and cancel close it.
        dialog.setCancelable(false);//禁止自动取消
        dialog.show();
    }




    /**
     * Maps codes 0 to 12 to fixed English names, and any other code, such as -1 or 13, to "Other".
     * For example, 7 gives "Serum". These are not resource strings, so they look the same in every
     * locale, and they are the text saved as the sample type.
     */
    private String getSampleTypeNameText(int sampleType) {
        String str="";
        switch (sampleType){
            case 0://WB
                str = "Whole blood";
                break;
            case 1: //S/P
                str = "S/P";
                break;
            case 2:// plasma
                str = "Plasma";
                break;
            case 3:
                str = "Urine";
                break;
            case 4:
                str = "Feces";
                break;
            case 5:
                str = "Swab";
                break;
            case 6:
                str = "Saliva";
                break;
            case 7:
                str = "Serum";
                break;
            case 8:
                str = "Hair";
                break;
            case 9:
                str = "Secretions";
                break;
            case 10:
                str = "WB/S/P";
                break;
            case 11:
                str = "WB/P";
                break;
            case 12:
                str = "WB/S";
                break;
            default:
                str = "Other";
                break;
        }
        return str;
    }

}
