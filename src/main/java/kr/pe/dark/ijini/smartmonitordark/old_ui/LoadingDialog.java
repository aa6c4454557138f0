/*
 * Keeps a single non-cancelable loading dialog holding only a progress spinner. showLoading builds
 * and shows it when none is usable, and hideLoading dismisses it and clears the reference so that
 * the next show starts fresh.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.pe.dark.ijini.smartmonitordark.R;

public class LoadingDialog {
    /**
     * Static, so every caller shares one dialog. It is null before the first build and after
     * hideLoading.
     */
    private static Dialog mDialog;

    /**
     * 로딩 표시 시작
     */
    public static void showLoading(Context c) {
        // Calling this while the dialog is already showing does nothing. A dialog that is no
        // longer showing, or whose activity was destroyed, is rebuilt on the new Context.
        Context owner = mDialog != null ? ((ContextWrapper) mDialog.getContext()).getBaseContext() : null;
        if (mDialog == null) {
            mDialog = new Dialog(c, R.style.loading);
            ProgressBar pb = new ProgressBar(c);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.setContentView(pb, lp);
            // Not cancelable, so Back cannot close it; only hideLoading does.
            mDialog.setCancelable(false);
            mDialog.show();
        } else if (!mDialog.isShowing() || (owner instanceof Activity && ((Activity) owner).isDestroyed())) {
            mDialog = null;
            mDialog = new Dialog(c, R.style.loading);
            ProgressBar pb = new ProgressBar(c);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.setContentView(pb, lp);
            mDialog.setCancelable(false);
            mDialog.show();
        }

    }

    /**
     * 로딩 종료
     */
    public static void hideLoading() {
        // A dialog that was built but is not showing is left in place here; showLoading replaces
        // it on the next call.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }

    }
}
