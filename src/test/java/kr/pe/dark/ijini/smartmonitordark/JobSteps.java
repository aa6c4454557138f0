package kr.pe.dark.ijini.smartmonitordark;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;

/** What a user does on the monitoring screen's drawer and dialogs, for the job tests. */
final class JobSteps {
    private JobSteps() {
    }

    /** Taps row pos of the list the drawer shows now. */
    static void tapRow(MonitoringActivity a, int pos) {
        ListView list = a.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Runs the app and the stand-ins until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppDriver.idle(20);
        }
    }

    /** Waits for a dialog whose message is that string, and returns it. */
    static Dialog waitDialog(int messageId) {
        String text = org.robolectric.RuntimeEnvironment.getApplication().getString(messageId);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(global.ipl.daris.t1.iplcomponent.R.id.dialog_message);
            return d != null && d.isShowing() && message != null && text.contentEquals(message.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the right (Yes/OK) button of a two-button dialog. */
    static void tapRight(Dialog d) {
        d.findViewById(R.id.btn_right_layout).performClick();
    }
}
