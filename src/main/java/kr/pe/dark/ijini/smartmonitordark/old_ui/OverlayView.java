package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import kr.pe.dark.ijini.smartmonitordark.Debug;

/**
 * Overlay 화면
 * 
 */
public class OverlayView extends FrameLayout {

    private final String TAG = OverlayView.class.getSimpleName();
    private final boolean DEBUG = Debug.USE_DEBUG;
    /* 팁 메세지 flag */
    private boolean mTips = false;

    public OverlayView(Context context, AttributeSet attrs)
    {
        // Delegates with defStyle 0.
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 팁 메세지 flag 지정
     * @param flag - true = 출력
     */
    public void setTips(boolean flag)
    {
        // While true, no child of this view receives touch events.
        this.mTips = flag;
    }

    /**
     * 레이아웃 뷰 초기화
     */
    private void initViews(Context context) 
    {
    }

    /**
     *  Return값이 true 인 경우 모든 Touch Event를 제거한다.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true sends every touch to this view's own onTouchEvent instead of its
        // children.
        if ( mTips )    return true;
        else            return super.onInterceptTouchEvent(ev);
    }


}
