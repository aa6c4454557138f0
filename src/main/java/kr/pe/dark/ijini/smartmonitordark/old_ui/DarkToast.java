/*
 * Shows short toasts centered on screen using the application context, keeping one static toast so
 * that each new message cancels the previous one.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.view.Gravity;
import android.widget.Toast;

import kr.pe.dark.ijini.smartmonitordark.App;

public class DarkToast {
    private static Toast toast;
    public static void show(String msg) {
        // Cancelling first makes rapid calls replace the current toast instead of queuing behind
        // it.
        if(toast != null)
            toast.cancel();
        toast = Toast.makeText(App.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void show(int resId) {
        show(App.getInstance().getApplicationContext().getString(resId));
    }

}
