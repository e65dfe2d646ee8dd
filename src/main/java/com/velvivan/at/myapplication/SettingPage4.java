/*
 * A settings page that puts a factory reset behind a confirmation dialog. The view setup opens a
 * writable database and styles the reset button. Tapping the button calls showDialog. Its confirm
 * handler clears three tables and resets fields of the settings row. It then has the hosting
 * activity refresh its history, control and test views, clears the test page's saved messages, and
 * starts MainActivity again before ending the process. Cancel only dismisses the dialog.
 */
package com.velvivan.at.myapplication;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingPage4 extends Fragment {

    private SuperEllipseImageButton page4_factory_reset ;
    private SQLiteDatabase db;
    private DatabaseHelper databaseHelper ;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        databaseHelper = new DatabaseHelper(getActivity()) ;
        // Kept open for the dialog's confirm handler, which writes through this same handle, and
        // closed with the view.
        db = databaseHelper.getWritableDatabase() ;
        View view = inflater.inflate(R.layout.setting_page4, container, false) ;
        page4_factory_reset = view.findViewById(R.id.page4_factory_reset) ;
        page4_factory_reset.setSize(30);
        page4_factory_reset.setColor(Color.BLACK);
        page4_factory_reset.setText(getContext().getResources().getString(R.string.page4_btn_factory_data_reset));
        page4_factory_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip text is read from resources here, and showDialog displays whatever
                // message it is given.
                SettingPage4.this.showDialog(getContext()
                        , getContext().getResources().getString(R.string.page4_confrim_reset_tip));
            }
        });
        return view ;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        databaseHelper.close();
    }

    /**
     * Builds a dialog from the pop_factory_reset_window layout. The context passed in must be the
     * hosting MainActivity, because the confirm handler casts it. The fragment must also still be
     * attached, since the handler calls getContext() and getActivity().
     */
    public void showDialog(final Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);
        View layout = inflater.inflate(R.layout.pop_factory_reset_window, null);
        // set the custom dialog components - text and buttons
        SuperEllipseImageButton ok_button = layout.findViewById(R.id.btn_reset_yes);
        SuperEllipseImageButton cancel_button = layout.findViewById(R.id.btn_reset_cancel);
        ok_button.setColor(Color.WHITE);
        ok_button.setSize(24);
        ok_button.setText(getContext().getResources().getString(R.string.btn_confirm));
        cancel_button.setColor(Color.WHITE);
        cancel_button.setSize(24);
        cancel_button.setText(getContext().getResources().getString(R.string.superImageBtn_cancel));
        TextView text = layout.findViewById(R.id.message);
        text.setText(message);

        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The three deletes below pass a null where clause, which removes every row of
                // each table rather than a subset.
                ContentValues cv;
                // 删除测试信息
                db.delete("testTable",null,null);
                // 删除校准信息
                db.delete("codeTable",null,null);
                // 删除测试结果个数
                db.delete("recordTable",null,null);
                // 更新测试参数
                cv = new ContentValues();
                cv.put("AUTO_NUMBER","1");
                cv.put("KEY_OPERATOR","");
                cv.put("KEY_VERSION","0");
                cv.put("KEY_IP","0.0.0.0");
                cv.put("KEY_PORT","0");
                cv.put("KEY_HL7_OR_ASTM","0");
                cv.put("KEY_IS_AUTO","0");
                // Only rows whose FIXED_UUID equals this value are changed. The row is updated in
                // place, not deleted, so it still exists afterwards holding these values.
                db.update("settingTable",cv,"FIXED_UUID = ?",new String[]{"b22fe51c91b54f1abc071804dce21b18"});
                // 清空控制面板
                MainActivity mainActivity = (MainActivity)context;
                // These MainActivity calls run before the dialog is dismissed, while the current
                // screens are still live.
                mainActivity.refreshHistory();
                mainActivity.settingPage4_to_control();
                mainActivity.settingPage4_to_test();
                // 消除提示框
                dialog.dismiss();
                // The tag has the form FragmentPagerAdapter gives its pages, here position 0 of
                // the viewPaper pager. That page must be an added TestFragment, or the cast or the
                // clear call below fails.
                TestFragment testFragment = (TestFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + 0);
                testFragment.saveMessageList.clear();
                // isFlagSerial is static, so this clears it for the whole class rather than for
                // one instance.
                TestFragment.isFlagSerial = false;
                // restart the app
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
                // The MainActivity intent has already been handed to the system before the process
                // ends. Ending the process drops all in-memory state, including the static flag
                // cleared above.
                System.exit(0);
                getActivity().finish();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Back presses and taps outside cannot close the dialog, so it closes only through its two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
