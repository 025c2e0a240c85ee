/*
 * Drives LaosunlaiyeMM by script instead of asserting: after setup, each line is either a
 * lifecycle or dialog command or, failing that, a message sent to the game through the private
 * bridge. After launch and after every line, report idles the main looper and prints any dialog or
 * toast that appeared since the previous report. The stubs' log lines stream to standard output
 * between the echoed "> " lines. LaosunlaiyeMMTest also uses bridge.
 */
package org.egret.java.LaosunlaiyeMM;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.egret.java.externalinterface.ExternalInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The host: starts LaosunlaiyeMM and plays the lines of the file named by -Dplay. */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * The dialog already printed, compared by identity so that a dialog still open is not printed
     * again at every step.
     */
    private AlertDialog shown;
    /**
     * Count of toasts already seen; only the newest is printed, so when two toasts appear in one
     * step only the second shows.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<LaosunlaiyeMM> app = Robolectric.buildActivity(LaosunlaiyeMM.class).setup();
        report();
        // A missing play property makes Paths.get fail; readAllLines decodes as UTF-8, which keeps
        // the Chinese text in messages intact.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            System.out.println("> " + line);
            switch (line) {
                case "back":
                    app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "ok":
                    // Throws if no dialog has been shown yet.
                    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    break;
                case "cancel":
                    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "pause":
                    app.pause();
                    break;
                case "resume":
                    app.resume();
                    break;
                // Any other line, empty ones included, is sent as the game's message.
                default:
                    bridge(app.get()).callFromJS("jsevent", line);
            }
            report();
        }
        System.out.println("finished: " + app.get().isFinishing());
        // Only a finished activity is torn down, so the engine's stop appears after a confirmed
        // quit.
        if (app.get().isFinishing()) {
            app.pause().stop().destroy();
        }
    }

    static ExternalInterface bridge(LaosunlaiyeMM activity) throws Exception {
        Field field = LaosunlaiyeMM.class.getDeclaredField("externalInterface");
        field.setAccessible(true);
        return (ExternalInterface) field.get(activity);
    }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // isShowing skips a dialog that has already been dismissed.
        if (dialog != null && dialog != shown && dialog.isShowing()) {
            shown = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
