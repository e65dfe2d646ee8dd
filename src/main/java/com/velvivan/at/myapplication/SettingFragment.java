/*
 * Shows the settings screen: a column of five menu buttons beside a pager of ten child pages.
 * initLayout wires the buttons and fills mFragments, then onCreateView hands that list to a pager
 * adapter, so initLayout must run first. Clicking one of the first four buttons makes it the only
 * selected one and moves the pager to index 0 to 3. The debug button instead opens a code dialog.
 * A matching code selects the debug button and jumps to one of indices 4 to 9, while any other
 * entry closes the dialog and opens an error dialog.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click listener for its own menu buttons, so a single onClick handles all
 * five and tells them apart by the clicked view's id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{
    /**********************button*******************************/
    private SuperEllipseImageButton btn_about_this_mac;

    private SuperTestImageButton  btn_sys_setting;
    /**
     * Assigned in initLayout, so it stays null until onCreateView has run.
     */
    public SettingViewPager mPager;

    private SuperTestImageButton btn_time_setting;

    private SuperTestImageButton btn_factory_reset;

    private SuperEllipseImageButton btn_debug;

    /**
     * Root of the inflated layout, kept so initLayout can look up views. showPasswordVerifyDialog
     * uses its own local of the same name for the dialog layout.
     */
    private View view;
    /**
     * Points at the input field of the most recently opened code dialog. The Yes and Cancel
     * listeners read it through this field rather than through a local.
     */
    private EditText input_password;
    /**********************List*******************************/
    public List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;
    /*************************************************************
     * Function     onCreate
     *************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /*************************************************************
     * Function     onCreateView
     *************************************************************
     * Description: Set View...
     *************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Must come before the adapter setup, because it assigns mPager and fills mFragments. With
        // mPager still null, setAdapter below would fail.
        initLayout();
        // Built on the child fragment manager so the pages are nested in this fragment and follow
        // its lifecycle. FragmentPagerAdapter calls getItem only for a position it has not already
        // added, so each list instance is used when its page is first built.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager())
        {

            @Override
            public int getCount()
            {
                // Read on every call, so the count is 10 once initLayout has filled the list.
                return mFragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        mPager.setAdapter(mAdapter);
        // This listener only records the selected index in its own field. Button selection is
        // changed solely by onClick and the code dialog, never by a page change.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            private int currentIndex;

            @Override
            public void onPageSelected(int position)
            {
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        return view;
    }
    /*************************************************************
     * Function     initLayout
     *************************************************************
     * Description: Set layout...
     *************************************************************/
    private void initLayout(){
        /******************Setting*********************/
        btn_about_this_mac = view.findViewById(R.id.btn_about_this_mac);
        // getContext() is non-null here because onCreateView runs while the fragment is attached.
        btn_about_this_mac.setText(getContext().getResources().getString(R.string.settingFragment_menu_about));
        btn_about_this_mac.setColor(Color.BLACK);
        btn_about_this_mac.setSize(30);

        btn_sys_setting = view.findViewById(R.id.btn_sys_setting);
        btn_sys_setting.setText(getContext().getResources().getString(R.string.settingFragment_menu_system));
        btn_sys_setting.setColor(Color.BLACK);
        btn_sys_setting.setSize(30);

        btn_time_setting = view.findViewById(R.id.btn_time_setting);
        btn_time_setting.setText(getContext().getResources().getString(R.string.settingFragment_menu_time));
        btn_time_setting.setColor(Color.BLACK);
        btn_time_setting.setSize(30);

        btn_factory_reset = view.findViewById(R.id.btn_factory_reset);
        btn_factory_reset.setText(getContext().getResources().getString(R.string.settingFragment_menu_reset));
        btn_factory_reset.setColor(Color.BLACK);
        btn_factory_reset.setSize(30);

        btn_debug = view.findViewById(R.id.btn_debug);
        btn_debug.setText(getContext().getResources().getString(R.string.settingFragment_menu_debug));
        btn_debug.setColor(Color.BLACK);
        btn_debug.setSize(30);

        // Starts with the about button selected, which matches the pager's first item, index 0.
        btn_about_this_mac.setSelected(true);
        btn_sys_setting.setSelected(false);
        btn_time_setting.setSelected(false);
        btn_factory_reset.setSelected(false);
        btn_debug.setSelected(false);

        mPager = view.findViewById(R.id.setting_view_paper);
        /*********************button listener******************************/
        btn_about_this_mac.setOnClickListener(this);
        btn_sys_setting.setOnClickListener(this);
        btn_time_setting.setOnClickListener(this);
        btn_factory_reset.setOnClickListener(this);
        btn_debug.setOnClickListener(this);
        /*******************viewpaper**********************************/
        SettingPage1 settingPage1 = new SettingPage1();
        SettingPage2 settingPage2 = new SettingPage2();
        SettingPage3 settingPage3 = new SettingPage3();
        SettingPage4 settingPage4 = new SettingPage4();
        SettingPage5 settingPage5 = new SettingPage5();
        SettingPage6 settingPage6 = new SettingPage6();
        SettingPageWifi settingPageWifi = new SettingPageWifi();
        SettingPage7 settingPage7 = new SettingPage7();
        SettingPage8 settingPage8 = new SettingPage8();
        SettingPage9 settingPage9 = new SettingPage9();

        // A fragment's position in this list is the page index passed to setCurrentItem. The order
        // is 0 SettingPage1, 1 SettingPage2, 2 SettingPage3, 3 SettingPage4, and 4 to 9 are the
        // pages reached only through the debug codes. Reordering these adds changes what every
        // menu button and code opens. The list is emptied first, since a recreated view runs this
        // again on the same fragment.
        mFragments.clear();
        mFragments.add(settingPage1);
        mFragments.add(settingPage2);
        mFragments.add(settingPage3);
        mFragments.add(settingPage4);
        mFragments.add(settingPage5);
        mFragments.add(settingPage6);
        mFragments.add(settingPageWifi);
        mFragments.add(settingPage7);
        mFragments.add(settingPage8);
        mFragments.add(settingPage9);
    }
    /*************************************************************
     * Function     onClick
     *************************************************************
     * Description: select a menu button and show its page...
     *************************************************************/
    @Override
    public void onClick(View v) {
        // Each of the first four cases deselects the other four buttons and selects its own, so at
        // most one is selected at a time. The debug case leaves the selection unchanged. Only a
        // matching code in the dialog moves it to the debug button, so Cancel or a wrong code
        // keeps the previous selection.
        switch (v.getId())
        {
            /**********************Setting*******************/
            case R.id.btn_about_this_mac:
                // set button Selected
                btn_about_this_mac.setSelected(true);
                btn_sys_setting.setSelected(false);
                btn_time_setting.setSelected(false);
                btn_factory_reset.setSelected(false);
                btn_debug.setSelected(false);
                mPager.setCurrentItem(0);
                break;
            case R.id.btn_sys_setting:
                // set button Selected
                btn_about_this_mac.setSelected(false);
                btn_sys_setting.setSelected(true);
                btn_time_setting.setSelected(false);
                btn_factory_reset.setSelected(false);
                btn_debug.setSelected(false);
                mPager.setCurrentItem(1);
                break;
            case R.id.btn_time_setting:
                // set button Selected
                btn_about_this_mac.setSelected(false);
                btn_sys_setting.setSelected(false);
                btn_time_setting.setSelected(true);
                btn_factory_reset.setSelected(false);
                btn_debug.setSelected(false);
                mPager.setCurrentItem(2);
                break;
            case R.id.btn_factory_reset:
                // set button Selected
                btn_about_this_mac.setSelected(false);
                btn_sys_setting.setSelected(false);
                btn_time_setting.setSelected(false);
                btn_factory_reset.setSelected(true);
                btn_debug.setSelected(false);
                mPager.setCurrentItem(3);
                break;
            case R.id.btn_debug:
                showPasswordVerifyDialog(getContext());
                break;
        }
    }
    /******************************show Dialog*************************************/
    /*************************************************************
     * Subprogram           showPasswordVerifyDialog
     *************************************************************
     * Description:         show Password Verify Dialog.
     *************************************************************/
    public void showPasswordVerifyDialog(Context context){
        // A new dialog and layout are built on every call, so nothing from an earlier attempt,
        // such as typed text, carries over.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        // Inflated with a null parent because the dialog supplies the container when the view is
        // added below.
        View view = inflater.inflate(R.layout.verify_password_dialog, null);
        SuperTestImageButton btn_yes = view.findViewById(R.id.btn_yes);
        btn_yes.setColor(Color.BLACK);
        btn_yes.setText(context.getResources().getString(R.string.superImageBtn_yes));
        btn_yes.setSize(20);

        SuperImageDeButton btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setColor(Color.BLACK);
        btn_cancel.setText(context.getResources().getString(R.string.superImageBtn_cancel));
        btn_cancel.setSize(20);

        // Overwrites the shared field so the listeners below read this dialog's input and not an
        // older one.
        input_password = view.findViewById(R.id.input_password);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before the dialog closes so it does not stay on screen
                // over the settings page. The call goes through getActivity(), so the fragment
                // must still be attached when Yes is tapped.
                InputMethodManager  imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The concatenation turns the Editable into a String. With empty input code stays ""
                // and falls through to the error branch.
                String code = "";
                if (input_password.getText() != null) {
                    code = code + input_password.getText();
                }

                // each code opens its own debug page
                if (code.equals("101020")){
                    btn_about_this_mac.setSelected(false);
                    btn_sys_setting.setSelected(false);
                    btn_time_setting.setSelected(false);
                    btn_factory_reset.setSelected(false);
                    btn_debug.setSelected(true);
                    mPager.setCurrentItem(4);
                    dialog.dismiss();
                } else if (code.equals("010102")){
                    btn_about_this_mac.setSelected(false);
                    btn_sys_setting.setSelected(false);
                    btn_time_setting.setSelected(false);
                    btn_factory_reset.setSelected(false);
                    btn_debug.setSelected(true);
                    mPager.setCurrentItem(5);
                    dialog.dismiss();
                } else if (code.equals("271271")){
                    btn_about_this_mac.setSelected(false);
                    btn_sys_setting.setSelected(false);
                    btn_time_setting.setSelected(false);
                    btn_factory_reset.setSelected(false);
                    btn_debug.setSelected(true);
                    mPager.setCurrentItem(6);
                    dialog.dismiss();
                } else if (code.equals("596596")){
                    btn_about_this_mac.setSelected(false);
                    btn_sys_setting.setSelected(false);
                    btn_time_setting.setSelected(false);
                    btn_factory_reset.setSelected(false);
                    btn_debug.setSelected(true);
                    mPager.setCurrentItem(7);
                    dialog.dismiss();
                } else if (code.equals("510510")){
                    btn_about_this_mac.setSelected(false);
                    btn_sys_setting.setSelected(false);
                    btn_time_setting.setSelected(false);
                    btn_factory_reset.setSelected(false);
                    btn_debug.setSelected(true);
                    mPager.setCurrentItem(8);
                    dialog.dismiss();
                } else if (code.equals("240115")){
                    btn_about_this_mac.setSelected(false);
                    btn_sys_setting.setSelected(false);
                    btn_time_setting.setSelected(false);
                    btn_factory_reset.setSelected(false);
                    btn_debug.setSelected(true);
                    mPager.setCurrentItem(9);
                    dialog.dismiss();
                } else {
                    // The error dialog opens before this one is dismissed. The typed code is lost,
                    // so the user has to tap the debug button again to retry.
                    showErrorPasswordDialog(getContext());
                    dialog.dismiss();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only hides the keyboard and closes the dialog. The button selection and
                // the pager page stay as they were.
                InputMethodManager  imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Touches that no child view takes reach the decor view. There this listener hides the
        // keyboard and returns true to consume the event, so tapping empty dialog space closes the
        // keyboard.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager  imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });

        dialog.setContentView(view);
        // Not cancelable, so Back and outside taps do nothing and only Yes or Cancel close it.
        dialog.setCancelable(false);
        dialog.show();
    }
    /******************************show Dialog*************************************/
    /*************************************************************
     * Subprogram           showErrorPasswordDialog
     *************************************************************
     * Description:         show Error Password Dialog.
     *************************************************************/
    public void showErrorPasswordDialog(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built fresh for each wrong entry, like the code dialog, with one OK button that only
        // dismisses it.
        final DialogTemplate dialog = new DialogTemplate(context, R.style.CustomDialog);

        View view = inflater.inflate(R.layout.error_password_dialog, null);
        SuperEllipseImageButton btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setText(context.getResources().getString(R.string.superImageBtn_ok));
        btn_ok.setSize(24);
        btn_ok.setColor(Color.WHITE);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.addContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(view);
        // Not cancelable, so OK is the only way out. Afterwards the settings page still shows
        // whatever was selected before the debug button was tapped.
        dialog.setCancelable(false);
        dialog.show();
    }
}
