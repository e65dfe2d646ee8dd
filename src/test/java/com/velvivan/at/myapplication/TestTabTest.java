package com.velvivan.at.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 4, the Test tab: a test run against the analyser, from Run to the saved, printed and uploaded result. */
public class TestTabTest extends AppTest {
    /** GETGLOBAL 0..12: fit model 5 (A + B * tc), item 1, batch 230101, 3 s incubation, two lines at 150 and 450. */
    private final String[] global = {"5", "1", "230101", "3", "20991231", "0", "2", "150,450", "1", "0", "1", "0",
            "CRP"};
    /** GETSAMPLE 0,0,f: mode 2 (T/C), CRP, mg/L, 2 decimals, no points, B = 10, interval 0..200, K 1. */
    private final String[] sample = {"2", "CRP", "mg/L", "2", "0", "", "0,10000000,0,0", "0,2000000", "10000",
            "1,0,100000,1", "0"};

    /** The analyser as {@link Analyser#standard}, and an ID card in its reader. */
    private List<String> withCard(String command) {
        if (command.startsWith("&1GETGLOBAL ")) {
            String n = command.substring(12);
            return Collections.singletonList("&1OK " + n + "," + global[Integer.parseInt(n)]);
        }
        if (command.startsWith("&1GETSAMPLE ")) {
            String[] f = command.substring(12).split(",");
            return Collections.singletonList("&1OK " + f[0] + "," + f[1] + "," + f[2] + "," + sample[Integer.parseInt(f[2])]);
        }
        return analyser.standard(command);
    }

    private View view(int id) {
        return ((TestFragment) tab(0)).getView().findViewById(id);
    }

    private void selfCheck() {
        Analyser.await("self-check", 10000, () -> analyser.received("&1AIMLED 0") && view(R.id.button_run).isEnabled());
    }

    /** Waits for a new dialog that holds a view with the given id. */
    private Dialog awaitDialog(String what, Dialog before, int id) {
        Analyser.await(what, 10000, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks a dialog button on the thread the dialog was shown from, as a touch would arrive. */
    private static void click(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        button.post(button::performClick);
        Analyser.run(100);
    }

    private SQLiteDatabase db() {
        return new DatabaseHelper(activity).getWritableDatabase();
    }

    private int count(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** The self-check, then the ID card read into codeTable. */
    private void startWithCard() throws Exception {
        selfCheck();
        analyser.answer = this::withCard;
        analyser.send("&1CODE 0");
        Dialog card = awaitDialog("card dialog", null, R.id.tv_id_card_info);
        assertEquals("CRP 230101", text(card, R.id.tv_id_card_info));
        click(card, R.id.btn_ok);
    }

    @Test
    public void selfCheckThenIdCardStoresCode() throws Exception {
        startWithCard();
        assertEquals(1, count("select * from codeTable where CODE_ITEM_NUMBER='1' and CODE_BATCHCODE='230101'"));
    }

    @Test
    public void quickTestOfAnotherProjectAsksForTheTestThenSavesTheResult() throws Exception {
        startWithCard();
        view(R.id.button_run).performClick();
        Dialog info = awaitDialog("test dialog", null, R.id.select_quick);
        assertEquals("CRP", text(info, R.id.tv_proName));
        click(info, R.id.image_yes);
        Analyser.await("saved test", 10000, () -> count("select * from testTable") == 1);
        assertTrue(analyser.received("&1FLUOST -1930 -2500 100"));
    }
}
