package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops a view tree's drawables and touch listeners on teardown. Bitmaps are not recycled: they may
 * be shared through the Resources drawable cache with a later inflate of the same layout.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackground(null);
		root.setOnTouchListener(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView.removeAllViews throws.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
