/*
 * Abstract base activity that wraps the incoming context with MultiLanguages.attach before passing
 * it to AppCompatActivity, so subclasses share one language setup.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.hjq.language.MultiLanguages;

public  abstract class BaseActivity  extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // 绑定语种
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }
}
