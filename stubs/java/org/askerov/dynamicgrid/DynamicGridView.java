/*
 * Stand-in for DynamicGridView of the DynamicGrid library (org.askerov.dynamicgrid), which no
 * registry reachable here serves. IplGridDialog uses it only as a GridView (adapter and item
 * clicks), so this is a plain GridView that layouts can inflate; the library's drag-to-reorder
 * editing is not reproduced.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {
    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
