/*
 * A TextView that always reports itself as focused and passes only focus gains, never losses, to
 * TextView. Focus-dependent behaviour such as marquee scrolling therefore keeps running after the
 * view or its window loses focus.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView
{
	
	public MarqueeTextView(Context context)
	{
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet set)
	{
		super(context, set);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		if(focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
	
	@Override
	public boolean isFocused()
	{
		return true;
	}
	
}
