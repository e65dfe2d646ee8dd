/*
 * Lets the user turn Wi-Fi on, scan for networks and connect to one picked from a list. A scan
 * click builds two lists: wifiList keeps one ScanResult per SSID (the strongest), and wifiDTOList
 * holds one row model per name in the same order. Each scan and each successful connection posts
 * message 0 to pageWifiHandler, which binds a new WifiAdapter to wifiDTOList. Tapping a row
 * connects at once when WifiUtil reports type 1 and otherwise opens a password dialog. After a
 * successful connection, refreshWifiList marks that row and moves it to the top.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.at.myapplication.Base.WifiDTO;

import java.util.ArrayList;
import java.util.List;

public class SettingPageWifi extends Fragment{
    private Button btnScan;
    private Button btnOpen;
    ListView listView;
    /**
     * Scan results after duplicate SSIDs are merged. Rows find their entry here by SSID, because
     * wifiDTOList can be reordered while this list is not.
     */
    List<ScanResult> wifiList = new ArrayList<>();
    /**
     * Row models shown by the list. A new ArrayList replaces this on every scan, so an adapter
     * built earlier still points at the old list.
     */
    List<WifiDTO> wifiDTOList = new ArrayList<>();
    /**
     * Rebuilt by pageWifiHandler each time wifiDTOList may have changed.
     */
    WifiAdapter adapter;
    WifiUtil wifiUtil;
    WifiManager wifiManager;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_page_wifi,container, false);
        btnOpen = view.findViewById(R.id.btn_open_wifi);
        btnScan = view.findViewById(R.id.btn_get_wifi_info);
        listView = view.findViewById(R.id.lv_wifi);//利用listView来显示选定的wifi的名字，点击加密的需要输入密码，不加密点击直接进入。
        wifiUtil = new WifiUtil(this.getContext());
        wifiManager=(WifiManager) this.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The adapter starts with the empty wifiDTOList and shows no rows until the first scan
        // posts message 0.
        adapter=new WifiAdapter(wifiDTOList, this.getContext());
        listView.setAdapter(adapter);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用工具类打开wifi
                wifiUtil.openWifi();
            }
        });
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lists are replaced rather than cleared, which is why the handler must build
                // a new adapter instead of only notifying the old one.
                wifiDTOList = new ArrayList<>();
                wifiList=new ArrayList<>();
                wifiUtil.startScan();//调用scan方法
                wifiList = wifiUtil.getWifiList();
                Log.i("size",String.valueOf(wifiList.size()));//筛选结果，相同ssid只保留一个
                // Duplicates are removed in place, and the returned reference is the same list
                // that was passed in.
                wifiList=refreshScanResultList(wifiList);
                Log.i("refreshSize",String.valueOf(wifiList.size()));
                for(ScanResult scanResult:wifiList){
                    Log.i("wifi",scanResult.SSID);
                    WifiDTO wifiDTO=new WifiDTO();
                    wifiDTO.setWifiName(scanResult.SSID);
                    wifiDTOList.add(wifiDTO);
                }
                // The list is redrawn through the handler with what = 0, the only value
                // handleMessage reacts to.
                Message message=new Message();
                message.what=0;
                pageWifiHandler.sendMessage(message);
            }
        });
        return view;
    }
    /**
    有多个相同的SSID的情况下，取rssi最好的保留下来
     */
    private List<ScanResult> refreshScanResultList(final List<ScanResult> scanResultList) {
        // For each i, every later entry with the same SSID is merged into slot i: a stronger level
        // replaces slot i, and the duplicate is removed either way. j runs down from the end, so a
        // removal never shifts an index that is still to be checked. Example: [A -70, B -50, A
        // -40] becomes [A -40, B -50].
        for(int i=0;i<scanResultList.size();i++){
            for(int j=scanResultList.size()-1;j>i;j--){
                if(scanResultList.get(j).SSID.equals(scanResultList.get(i).SSID)){
                    if(scanResultList.get(j).level>scanResultList.get(i).level){
                        scanResultList.set(i,scanResultList.get(j));
                    }
                    scanResultList.remove(j);
                }
            }
        }
        return scanResultList;
    }
    /**
     * Sets state 1 on every row named wifiName and 0 on the rest, then swaps the first state-1 row
     * with row 0. Example: [X, Y, Z] with Z connected becomes [Z, Y, X], so X takes Z's old slot
     * instead of shifting down. Callers post message 0 afterwards so the new order and icons are
     * drawn.
     */
    private void refreshWifiList (String wifiName) {
        for(int i = 0 ; i < wifiDTOList.size() ; i ++){
            if(wifiDTOList.get(i).getWifiName().equals(wifiName)){
                wifiDTOList.get(i).setState(1);
            }else{
                wifiDTOList.get(i).setState(0);
            }
        }
        //循环找state为1的，将他放到最上面
        for(int j = 0 ; j < wifiDTOList.size() ; j ++){
            if(wifiDTOList.get(j).getState() == 1){
                if(j != 0){
                    WifiDTO connectedWifi = wifiDTOList.get(j);
                    WifiDTO firstWifi = wifiDTOList.get(0);
                    wifiDTOList.set(0,connectedWifi);
                    wifiDTOList.set(j,firstWifi);
                }
                // Stopping at the first match keeps a second row with the same name from swapping
                // the moved row out of slot 0 again.
                break;
            }
        }

    }
    /**
    需要处理两个点击事件，一是列表项的点击事件，二是在弹出的dialog中处理
     */
    class WifiAdapter extends BaseAdapter {

        private List<WifiDTO> ssidItemList;
        private LayoutInflater inflater;
        public WifiAdapter() {
            super();
        }

        public WifiAdapter(List<WifiDTO> ssidItemList, Context context) {
            super();
            this.ssidItemList = ssidItemList;
            inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list, as left by the no-argument constructor, shows as zero rows.
            return ssidItemList == null ? 0 :ssidItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return ssidItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {//一排的名字
            final String wifiName = ssidItemList.get(position).getWifiName();
            // A new row is inflated on every call, and each row gets its own click listener bound
            // to its position and name.
            convertView=inflater.inflate(R.layout.wifi_item, null);
            TextView tv_wifiName=convertView.findViewById(R.id.tv_wifi_name);
            tv_wifiName.setText(wifiName);
            final ImageView imageView = convertView.findViewById(R.id.iv_check);
            // State 0 shows the not-connected icon, and any other state set by refreshWifiList
            // shows the connected one.
            if (ssidItemList.get(position).getState() == 0) {
                imageView.setImageResource(R.drawable.wifi_connect_no);
            } else {
                imageView.setImageResource(R.drawable.wifi_connect_right);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position lookup is only a starting value, and the loop below replaces it
                    // with the result whose SSID matches this row's name.
                    ScanResult scanResult = wifiList.get(position);//点哪一项，得到哪一项的内容
                    // 列表顺序可能已被调整，按名字找到对应的扫描结果
                    for (ScanResult item : wifiList) {
                        if (item.SSID.equals(wifiName)) {
                            scanResult = item;
                            break;
                        }
                    }
                    final String ssid=scanResult.SSID;
                    final  int type=wifiUtil.getType(scanResult.capabilities);
                    WifiConfiguration wifiConfiguration;
                    // Type 1 connects at once with an empty password. Every other type goes
                    // through the password dialog, which repeats the same connect, refresh and
                    // redraw steps.
                    if (type==1){
                        wifiConfiguration= wifiUtil.createWifiInfo(ssid,"",type);
                        if (wifiUtil.addNetwork(wifiConfiguration)) {
                            // The list is reordered before the message is posted, so the handler
                            // binds the new order.
                            refreshWifiList(ssid);
                            Toast.makeText(getContext(),getContext().getResources().getString(R.string.pagewifi_wifi_connect_success),Toast.LENGTH_SHORT).show();
                            Message message=new Message();
                            message.what=0;
                            pageWifiHandler.sendMessage(message);
                        } else {
                            Toast.makeText(getContext(),getContext().getResources().getString(R.string.pagewifi_wifi_connect_fail),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        showPasswordVerifyDialog(getContext(),ssid,type);
                    }
                }
            });

            return convertView;
        }
    }
    @SuppressLint("HandlerLeak")
    public Handler pageWifiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter = new WifiAdapter(wifiDTOList, getContext());
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Builds a modal password dialog for ssid and type. Confirm hides the keyboard, tries the
     * connection with the entered text, shows a success or failure toast and dismisses the dialog
     * in either case. Cancel only hides the keyboard and dismisses.
     */
    public void showPasswordVerifyDialog(Context context, final String ssid,final int type) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DialogTemplate dialog = new DialogTemplate(context,
                R.style.CustomDialog);

        View layout = inflater.inflate(R.layout.wifi_pw_page,null);
        SuperTestImageButton btn_yes = layout.findViewById(R.id.pageWifi_btn_yes);
        btn_yes.setColor(Color.BLACK);
        btn_yes.setText(context.getResources().getString(R.string.superImageBtn_yes));
        btn_yes.setSize(20);
        SuperImageDeButton btn_cancel = layout.findViewById(R.id.pageWifi_btn_cancel);
        btn_cancel.setColor(Color.BLACK);
        btn_cancel.setText(context.getResources().getString(R.string.superImageBtn_cancel));
        btn_cancel.setSize(20);
        final EditText input_password= layout.findViewById(R.id.pageWifi_input_password);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) dialog
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide the soft-keybord
                inputMethodManager.hideSoftInputFromWindow(dialog
                        .getWindow().getDecorView().getWindowToken(), 0);
                // Only a null result is skipped, so an empty password still goes to
                // createWifiInfo.
                if(input_password.getText() != null){
                    WifiConfiguration wifiConfiguration= wifiUtil.createWifiInfo(ssid,input_password.getText().toString(),type);
                    boolean isSuccess=wifiUtil.addNetwork(wifiConfiguration);
                    if (isSuccess==true){
                        Toast.makeText(getContext(),getContext().getResources().getString(R.string.pagewifi_wifi_connect_success),Toast.LENGTH_SHORT).show();
                        refreshWifiList(ssid);
                        Message message=new Message();
                        message.what=0;
                        pageWifiHandler.sendMessage(message);
                    }else {
                        Toast.makeText(getContext(),getContext().getResources().getString(R.string.pagewifi_wifi_connect_fail),Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) dialog
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide the soft-keybord
                inputMethodManager.hideSoftInputFromWindow(dialog
                        .getWindow().getDecorView().getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Touches on the dialog's window hide the soft keyboard and are consumed by returning
        // true.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) dialog
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                //hide the soft-keybord
                inputMethodManager.hideSoftInputFromWindow(dialog
                        .getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
        });
        dialog.setContentView(layout);
        dialog.setCancelable(false);// set the dialog can't canceled by pressing the ESC/BACK button
        dialog.show();
    }

}
