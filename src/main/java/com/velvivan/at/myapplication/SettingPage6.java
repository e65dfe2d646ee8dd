/*
 * Page with a single quality-control button. A click disables the button, sets TestFragment's
 * qcFlag, gives it an empty qcCheckPrintList and queues a scan-debug command. The button stays
 * disabled until some code posts message 0 to qcHandler.
 */
package com.velvivan.at.myapplication;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

public class SettingPage6 extends Fragment {
    private View view;
    private TestFragment testFragment;
    private Button btnQc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_page6, container, false);

        testFragment = (TestFragment) (getActivity()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPaper + ":" + 0);

        btnQc = view.findViewById(R.id.btn_qc);
        btnQc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnQc.setEnabled(false);
                btnQc.setClickable(false);
                // qcFlag and the new list are assigned before the command is queued, and the fresh
                // list drops any entries left from an earlier run.
                testFragment.qcFlag = true;
                testFragment.qcCheckPrintList = new ArrayList<>();
                testFragment.saveMessageList.offer("&1SCANDEBUG 0\r");
            }
        });
        return view;
    }

    @SuppressLint("HandlerLeak")
    public Handler qcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btnQc.setEnabled(true);
                    btnQc.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };
}
