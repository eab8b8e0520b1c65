/*
 * Drives each plug-in job once against one started Main, the way a Unity script would. It goes
 * through Game's helpers, which pump the main looper and answer the screens that jobs start.
 */
package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

import kairo.android.plugin.util.AsyncThread;
import kairo.android.plugin.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import plugin.Config;
import plugin.Game;
import plugin.Utility;

/**
 * The start: Android starts main.Main, then a game's script calls each job and prints what comes
 * back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }

    /**
     * Shows a packed result as its items for printing.
     */
    private static String unpacked(String packed) {
        return Arrays.toString(StringUtil.getStrArray(packed));
    }

    @Test
    public void runEachJob() throws Throwable {
        // Sends android.util.Log output, including the analytics stub's dispatch, to standard
        // output beside the printed results.
        ShadowLog.stream = System.out;
        Main main = Game.start();
        Config.init(0, true, "license key");

        // Items and subscriptions go in as two packed arrays. The result is packed twice, one row
        // per SKU, so each row is unpacked again below.
        String rows = Game.await(main, Utility.queryInventoryAsync(true, StringUtil.getString(new String[] {"coin_pack", "gem_pack"}), StringUtil.getString(new String[] {"monthly_on_pass"})), 0, null);
        for (String row : StringUtil.getStrArray(rows)) {
            print("queryInventory", unpacked(row));
        }

        try {
            // The buy screen is answered with RESULT_CANCELED and no data, so the store stub
            // reports a cancel and await rethrows it.
            print("launchPurchaseFlow", Game.await(main, Utility.launchPurchaseFlowAsync("coin_pack"), Activity.RESULT_CANCELED, screen -> null));
        } catch (Exception e) {
            print("launchPurchaseFlow", "cancelled by the user, " + e);
        }

        print("consumeItem", Game.await(main, Utility.consumeItemAsync("inapp", "{\"productId\":\"coin_pack\"}", "signature"), 0, null));
        print("launchBonusFlow", unpacked(Game.await(main, Utility.launchBonusFlowAsync("international", 2000), 0, null)));

        Utility.launchMailer("Support", "Hello");
        print("launchMailer", shadowOf(main).getNextStartedActivity());

        // showPurchaseLog blocks until a button is pressed, so it runs on its own thread while
        // this thread waits for the dialog and clicks it.
        AsyncThread logThread = new AsyncThread(null);
        logThread.execute(data -> String.valueOf(Utility.showPurchaseLog("coin_pack", 1, StringUtil.getString(new String[] {"2026-12-01 bought"}), false)));
        AlertDialog dialog = Game.awaitDialog(null);
        print("showPurchaseLog shows", shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is already closed here, so await only collects the thread's result,
        // BUTTON_POSITIVE as a string.
        print("showPurchaseLog", Game.await(main, logThread, 0, null));

        Utility.trackPageView(true, "/title", null);
        Utility.dispatchPageView();

        Config.finish();
        print("Config.finish", "done");
    }
}
