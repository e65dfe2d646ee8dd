package com.velvivan.at.myapplication;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

/** Starts MainActivity as Android does, with the analyser, printer and db9 ports played by {@link Analyser}. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class AppTest {
    protected Analyser analyser;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private SecurityManager savedSecurityManager;
    private boolean exitTrapped;

    /** Thrown in place of System.exit while the exit is trapped. */
    protected static class ExitTrapped extends SecurityException {
    }

    @Before
    public void startApp() throws Exception {
        analyser = new Analyser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() throws InterruptedException {
        TestFragment.isFlagSerial = false;
        TestFragment.db9IsFlagSerial = false;
        ReflectionHelpers.setStaticField(TestFragment.class, "isScan", true);
        analyser.close();
        if (exitTrapped) {
            System.setSecurityManager(savedSecurityManager);
        }
        // App threads that show a dialog call Looper.prepare() and then loop for good: end them with the test,
        // since Robolectric's reset waits on every live looper.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().getName().startsWith("Thread-")) {
                looper.quit();
                looper.getThread().join(2000);
            }
        }
    }

    /** Language change, factory reset and the USB update end the process: until the test ends, exit throws. */
    protected void trapExit() {
        savedSecurityManager = System.getSecurityManager();
        exitTrapped = true;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
    }

    /** A finger drag upwards on a list, as a user scrolls it; the caller lets the next frame lay it out. */
    protected static void drag(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    /** The tab fragment at position n, found by the tag FragmentPagerAdapter gives it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(int n) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:2131296683:" + n);
    }
}
