/*
 * Drives MainActivity, as set up by AppTest, through its four bottom-navigation tabs, saving a PNG
 * of each. It also checks that the print thread prints a queued line and then ends once the
 * activity is destroyed.
 */
package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The start: MainActivity, its four tabs by the bottom navigation, and a screenshot of each under target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {
    private static final int[] ITEMS = {R.id.navigation_test, R.id.navigation_history, R.id.navigation_control,
            R.id.navigation_setting};
    private static final Class<?>[] TABS = {TestFragment.class, HistoryFragment.class, ControlFragment.class,
            SettingFragment.class};

    @Test
    public void startsAndShowsFourTabs() throws Exception {
        // Navigation starts only after the analyser has received the "&1AIMLED 0" command.
        Analyser.await("self-check", 10000, () -> analyser.received("&1AIMLED 0"));
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        MyViewPager pager = activity.findViewById(R.id.viewPaper);
        // ITEMS and TABS are parallel arrays: menu item i must move the pager to page i, which
        // must hold a TABS[i] fragment.
        for (int i = 0; i < 4; i++) {
            navigation.setSelectedItemId(ITEMS[i]);
            Analyser.run(200);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(TABS[i].isInstance(tab(i)));
            // FileOutputStream throws when target/ does not exist, so the directory must be there
            // before the run.
            screenshot(activity.getWindow().getDecorView(), new File("target/tab" + i + ".png"));
        }
    }

    @Test
    public void printThreadPrintsWhatIsQueuedThenEndsWithTheActivity() throws Exception {
        // The static thread is fetched before destroy so it can be joined afterwards.
        Thread print = ReflectionHelpers.getStaticField(MainActivity.class, "printThread");
        // A line queued just before the activity is torn down; the test expects a dashed line in
        // the printed text even so.
        activity.printMessageList.offer("Underline");
        controller.pause().stop().destroy();
        print.join(5000);
        assertFalse(print.isAlive());
        Analyser.await("queued line printed", 5000, () -> analyser.printedText().contains("----------"));
    }

    private static void screenshot(View view, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
