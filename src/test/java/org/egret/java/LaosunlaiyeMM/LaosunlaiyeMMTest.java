/*
 * Exercises LaosunlaiyeMM under Robolectric against the stub engine, bridge and billing classes,
 * judging behaviour mostly by what those stubs write to the Android log, read back by tag through
 * log and last. Each test gets a freshly set-up activity from the field initialisers, because
 * JUnit builds a new instance of the class for every test method. Game messages enter through the
 * private bridge reached by Play.bridge, and the main looper is idled after input so that posted
 * dialogs and toasts exist before they are checked. Billing outcomes are steered by assigning the
 * static LaosunlaiyeMM.purchase before a message is sent.
 */
package org.egret.java.LaosunlaiyeMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaosunlaiyeMMTest {
    /**
     * setup() drives the activity through create, start and resume, so every test begins with a
     * running activity.
     */
    private final ActivityController<LaosunlaiyeMM> app = Robolectric.buildActivity(LaosunlaiyeMM.class).setup();
    private final LaosunlaiyeMM activity = app.get();

    /**
     * Keeps only the message texts for one tag, in logged order, so tests can match exact lines
     * such as "pause".
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The stub bridge drops the message unless run() was called and a callback is registered under
     * "jsevent", so a passing assertion after this also shows the activity did both; idling then
     * runs any work the handler posted.
     */
    private void fromGame(String message) throws Exception {
        Play.bridge(activity).callFromJS("jsevent", message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stands in for billing that succeeds: it records each requested sku and answers at once with
     * code 102 instead of the stub's NOT_PAID, and the paid tests expect the activity to treat
     * that answer as paid.
     */
    private static class PaidPurchase extends Purchase {
        final List<String> ordered = new ArrayList<String>();

        @Override
        public void order(Context context, String sku, OnPurchaseListener listener) {
            ordered.add(sku);
            listener.onBillingFinish(102, null);
        }
    }

    @Test
    public void launchStartsEngineBridgeAndBilling() throws Exception {
        List<String> engine = log("EgretGameEngine");
        assertTrue(engine.contains("option egret.runtime.egretRoot = " + activity.getFilesDir() + "/egret"));
        assertTrue(engine.contains("option egret.runtime.gameId = local"));
        assertTrue(engine.contains("option egret.runtime.loaderUrl = "));
        assertTrue(engine.contains("option egret.runtime.updateUrl = "));
        assertTrue(engine.contains("init"));
        Field field = LaosunlaiyeMM.class.getDeclaredField("gameEngine");
        field.setAccessible(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Reflection reaches the private engine field to confirm that its view is the first child
        // of the content frame.
        assertSame(((EgretGameEngine) field.get(activity)).game_engine_get_view(), content.getChildAt(0));
        assertTrue(log("Purchase").contains("setAppInfo YOUR_APP_ID"));
        // The stub's init reports INIT_OK only when setAppInfo ran first, so this also checks the
        // order of the two calls.
        assertTrue(log("Laosunlaiye").contains("Init finish, status code = " + Purchase.INIT_OK));
        fromGame("hello");
        assertTrue(log("roger").contains("test hello"));
    }

    @Test
    public void pauseAndResumeReachTheEngine() {
        app.pause();
        // last() ignores the launch messages logged earlier, and it throws on an empty list.
        assertEquals("pause", last(log("EgretGameEngine")));
        app.resume();
        assertEquals("resume", last(log("EgretGameEngine")));
    }

    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
        assertEquals("确定要退出游戏吗", shadowOf(dialog).getMessage().toString());
        // Cancel must leave the activity running; the looper is idled first so any click handling
        // it posted has run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // After finishing, tearing down the lifecycle must leave the engine's stop as the last
        // engine message.
        app.pause().stop().destroy();
        assertEquals("stop", last(log("EgretGameEngine")));
    }

    @Test
    public void otherKeysGoToTheActivity() {
        // Called directly rather than dispatched: false means the key is left unhandled, and no
        // quit dialog may appear.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unpaidBuyFailsAndTellsTheGameNothing() throws Exception {
        fromGame("buydiamond$6$钻石$2$tom$42$x");
        // The stub's order logs the sku and always answers NOT_PAID, so the failure dialog is
        // expected and no pay message goes back to the game.
        assertTrue(log("Purchase").contains("order 30000900656405"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("支付失败！", shadowOf(dialog).getMessage().toString());
        assertFalse(log("ExternalInterface").contains("call javaevent pay$0"));
    }

    @Test
    public void paidBuyOrdersTheIndexedSkuAndTellsTheGame() throws Exception {
        PaidPurchase paid = new PaidPurchase();
        // Replacing the static billing object before sending the message routes the order to
        // PaidPurchase.
        LaosunlaiyeMM.purchase = paid;
        fromGame("buydiamond$6$钻石$2$tom$42$x");
        // Exactly one order, for the sku taken from the message's fields.
        assertEquals(List.of("30000900656405"), paid.ordered);
        assertTrue(log("ExternalInterface").contains("call javaevent pay$0"));
        assertEquals("成功购买", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMessagesOrderNothing() throws Exception {
        PaidPurchase paid = new PaidPurchase();
        LaosunlaiyeMM.purchase = paid;
        fromGame("share$1");
        assertTrue(paid.ordered.isEmpty());
        // A null latest toast means no toast was shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
