/*
 * Runs the analyzer's single screen: it opens the printer serial port, reads the language setting
 * from settingTable, turns Wi-Fi off, goes full screen and shows four fragments in a swipeable
 * pager kept in step with a bottom navigation bar. The fragments never call each other directly.
 * They go through the public methods here, which look each fragment up by its pager tag and post a
 * Message to that fragment's handler. A background thread started at the end of onCreate drains
 * printMessageList to the printer until onDestroy clears printOpen and the queue is empty.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextClock;

import com.velvivan.at.myapplication.Base.TestDTO;
import com.hjq.language.MultiLanguages;
import com.welreno.dp_nserialportlist.Serialport_Factory;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The annotation silences lint for the library-internal BottomNavigationMenuView that
 * adjustNavigationIconSize reaches into.
 */
@SuppressLint("RestrictedApi")
public class MainActivity extends AppCompatActivity{

    private MyViewPager viewPager;//页面横向滑动容器
    private FragmentPagerAdapter fragmentPagerAdapter;//适配器
    private ArrayList<Fragment> fragmentArrayList;//页面片段管理容器
    /**
     * Lines waiting to be printed, taken in order by the thread started in printData; a concurrent
     * queue, so entries can be added from any thread while that thread polls it.
     */
    public ConcurrentLinkedQueue<String> printMessageList = new ConcurrentLinkedQueue<>();//待打印列表
    public Serialport_Factory serialport_factory;//串口工厂
    private static Thread printThread;//打印线程
    /**
     * volatile so the print thread sees the false written in onDestroy; the thread's loop keeps
     * going while this is true or the queue still holds entries.
     */
    private volatile boolean printOpen = true;//打印开关
    private TextClock textClock;//显示时间
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;
    /**
     * KEY_LANGUAGE from settingTable, read once in onCreate; the print thread sends text as plain
     * text when it is "0" and as a rendered image for any other value.
     */
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //打开打印机串口
        serialport_factory = Serialport_Factory.getSerialport_Factory(MainActivity.this);
        // Opened before printData starts the thread that prints through this factory.
        serialport_factory.OpenPort("ttyS7", "9600");

        // 初始化数据库
        databaseHelper = new DatabaseHelper(MainActivity.this);
        db = databaseHelper.getWritableDatabase();
        // 查询语句
        String sql = "select * from settingTable where FIXED_UUID=='b22fe51c91b54f1abc071804dce21b18'";
        // try-with-resources closes the cursor even if reading the column throws; moveToFirst
        // places it on the settings row with the fixed key before KEY_LANGUAGE is read.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            language = cursor.getString(cursor.getColumnIndex("KEY_LANGUAGE"));
        }
        WifiUtil wifiUtil = new WifiUtil(this);
        // 关闭无线
        wifiUtil.closeWifi();
        //实例化控件
        //移除显示时间栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, so the title removal and the
        // full-screen flag are applied before the layout is loaded.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //加载页面
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPaper);
        textClock = findViewById(R.id.show_time);
        // Raised above its siblings so the clock stays visible over the pager.
        textClock.bringToFront();
        //底部导航
        final BottomNavigationView navigation = findViewById(R.id.navigation);
        //根据分辨率调整底部导航的图标大小
        adjustNavigationIconSize(navigation);
        // A null tint list lets the icons keep their own colours instead of the checked and
        // unchecked tint.
        navigation.setItemIconTintList(null);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions 0 to 3 match the menu item order, so a swipe moves the
                // navigation highlight; mOnNavigationItemSelectedListener maps the other way.
                navigation.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //初始化fragment管理容器
        fragmentArrayList = new ArrayList<>(4);
        fragmentArrayList.add(new TestFragment());
        fragmentArrayList.add(new HistoryFragment());
        fragmentArrayList.add(new ControlFragment());
        // This order fixes each page's position, which the "android:switcher" tag lookups below
        // depend on: 0 test, 1 history, 2 control, 3 setting.
        fragmentArrayList.add(new SettingFragment());
        //该适配器重写的两个方法将决定 ViewPager 显示页面数量以及具体显示哪个页面（Fragment）
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentArrayList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentArrayList.size();
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        // With four pages, a limit of 3 keeps every page loaded whichever one is shown.
        viewPager.setOffscreenPageLimit(3);//设置缓存的view个数
        // Started last, once the port and the language value are ready.
        printData();
    }

    /**
     * 点击EditText控件外部时清除焦点并关闭软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down triggers the check, and the event is always passed on afterwards, so
        // the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                // getGlobalVisibleRect gives screen coordinates, matching getRawX and getRawY; a
                // touch at (10, 10) with a field spanning (100, 200)-(500, 260) lies outside, so
                // focus is cleared and the keyboard hidden.
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void refreshHistory(){
        // 非常重要的获取fragment对象的方式
        HistoryFragment fragment = (HistoryFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":1");
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so position 1 finds the HistoryFragment; what 0 with obj "all" is queued on its
        // listViewHandler.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = "all";
        fragment.listViewHandler.sendMessage(msg);
    }

//    点击dialog 把数据传递给history
    public void dateSelectDialog_to_history(String str){
        // 非常重要的获取fragment对象的方式
        HistoryFragment fragment = (HistoryFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":1");
        // Same route as refreshHistory, but obj carries the string from the dialog instead of
        // "all".
        Message msg = new Message();
        msg.what = 0;
        msg.obj = str;
        fragment.listViewHandler.sendMessage(msg);
    }

//    从用户页面传递数据给test页面
    public void user_to_test(TestDTO testDTO){
        TestFragment fragment = (TestFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":0");
        // Position 0 is the TestFragment; its handler gets what 3 with the DTO flattened by
        // toString.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = testDTO.toString();
        fragment.testHandler.sendMessage(msg);
    }

//    从操作页面传递校准编号给test
    public void control_to_test(){
        TestFragment fragment = (TestFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":0");
        Message msg = new Message();
        // what 16 carries no object.
        msg.what = 16;
        fragment.testHandler.sendMessage(msg);
    }

//    从测试页面更新数据,传递数据给control,并摁住控制按钮
    public void test_to_control_un_click(){
        ControlFragment fragment = (ControlFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":2");
        Message msg = new Message();
        // what 1 here and what 0 in test_to_control are the two cases the control handler tells
        // apart; neither carries an object.
        msg.what = 1;
        fragment.controlHandler.sendMessage(msg);
    }

//    从测试页面更新数据,传递数据给control，并松开控制按钮
    public void test_to_control(){
        ControlFragment fragment = (ControlFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":2");
        Message msg = new Message();
        msg.what = 0;
        fragment.controlHandler.sendMessage(msg);
    }

    //    从各个fragment中传递数据给test页面，各个fragment表示正在测试的模式
    public void test_to_test(TestDTO testDTO, int type){
        TestFragment fragment = (TestFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":0");
        // Each type picks one handler code: 0 sends what 4, 1 sends 9, 2 sends 13 and 3 sends 2,
        // each with the DTO's toString; any other type sends nothing.
        if (type == 0){
            Message msg = new Message();
            msg.what = 4;
            msg.obj = testDTO.toString();
            fragment.testHandler.sendMessage(msg);
        }
        if (type == 1){
            Message msg = new Message();
            msg.what = 9;
            msg.obj = testDTO.toString();
            fragment.testHandler.sendMessage(msg);
        }
        if (type == 2){
            Message msg = new Message();
            msg.what = 13;
            msg.obj = testDTO.toString();
            fragment.testHandler.sendMessage(msg);
        }
        if (type == 3){
            Message msg = new Message();
            msg.what = 2;
            msg.obj = testDTO.toString();
            fragment.testHandler.sendMessage(msg);
        }
    }

    /**
     * 将底部导航的图标大小设置为40dp
     */
    private void adjustNavigationIconSize(BottomNavigationView bnv) {
        // Relies on the navigation view's first child being the menu view with one child per item,
        // each holding an R.id.icon view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bnv.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View iconView = menuView.getChildAt(i).findViewById(R.id.icon);
            ViewGroup.LayoutParams iconViewLp = iconView.getLayoutParams();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // applyDimension multiplies by the screen density and the cast truncates: at density
            // 1.5, 40dp becomes 60 px for both sides.
            iconViewLp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
            iconViewLp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
            iconView.setLayoutParams(iconViewLp);
        }
    }

    //    传递给操作页面相关消息
    public void settingPage4_to_control(){
        ControlFragment fragment = (ControlFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":2");
        // Pops the back stack of the ControlFragment's own fragmentManager, only when that
        // fragment has set it.
        if (fragment.fragmentManager != null) {
            fragment.fragmentManager.popBackStack();
        }
    }

//    传递给测试页面相关提示信息
    public void settingPage4_to_test(){
        TestFragment fragment = (TestFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":0");
        Message msg = new Message();
        // what 24 carries no object.
        msg.what = 24;
        fragment.testHandler.sendMessage(msg);
    }

//    传递数据给测试页面刷新检测项目
    public void history_to_test_refresh_btn_tun(){
        TestFragment fragment = (TestFragment) getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + R.id.viewPaper + ":0");
        // Nothing is sent while the test fragment's type is 13; otherwise what 1 with no object.
        if (fragment.type != 13) {
            Message msg = new Message();
            msg.what = 1;
            fragment.testHandler.sendMessage(msg);
        }
    }

    //底部导航栏导航事件
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Item ids map to pages 0 to 3; returning true marks the item as selected, while an
            // unknown id returns false and leaves the selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_test:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_history:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_control:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_setting:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        // Only signals the print thread; it is not joined here, so queued lines may still be
        // printing after the activity is gone.
        printOpen = false;
        super.onDestroy();
    }

//    多语言支持
    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so resources load in the language chosen through MultiLanguages;
        // this runs before onCreate.
        super.attachBaseContext(MultiLanguages.attach(context));
    }

    public void printData() {
        // The reference is static, so a later activity instance overwrites it, but each thread
        // reads only the flag, queue and port of the activity that created it.
        printThread = new Thread() {
            @Override
            public void run() {
                // After onDestroy the thread prints what is still queued and then ends.
                while (printOpen || printMessageList.size() > 0) {
                    if (printMessageList.size() > 0) {
                        String str = printMessageList.poll();
                        // "Blank" and "Underline" are marker entries: a space printed with its own
                        // parameters and a dashed rule; every other string goes through the
                        // language branch.
                        if (str.equals("Blank")) {
                            serialport_factory.PrintText(" ", 1,4,10);
                        } else if (str.equals("Underline")) {
                            serialport_factory.PrintText("------------------------------", 1,1,1);
                        } else {
                            if (language.equals("0")){
                                serialport_factory.PrintText(str, 1,1,1);
                            }else {
                                serialport_factory.PrintTextImage(str,384,25,1,180);
                            }
                        }
                    } else {
                        try {
                            // Sleeps 100 ms when the queue is empty so the loop does not spin; an
                            // interrupt only ends the pause early.
                            sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        };
        printThread.start();
    }
}
