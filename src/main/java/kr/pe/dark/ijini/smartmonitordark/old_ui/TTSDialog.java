/*
 * Shows a dialog with no title, a text field and one or two buttons, whose layout is chosen by
 * setButtonType. Button types are bit-coded: left types sit in the low byte and right types in the
 * second byte, so setButtonType counts how many sides are set, shows either the one-button row or
 * the two-button row, and then setButtonText fills in the labels. A click reports to the listener
 * and then dismisses the dialog; only the right button of the two-button layout passes the entered
 * text. The constructor hides both rows, so no button shows or responds until setButtonType has
 * set one or two buttons.
 */
package kr.pe.dark.ijini.smartmonitordark.old_ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import kr.pe.dark.ijini.smartmonitordark.R;

public class TTSDialog extends Dialog {
	
    /**
     * button is LEFT_BUTTON_CLICK (0) or RIGHT_BUTTON_CLICK (1), not a button type; text is " "
     * for a left click and the field's contents for a right click.
     */
    public interface OnDialogListener {
        public void onButtonClick(int button, String text);
    }

    private OnDialogListener mListener;
    private Context mContext;
    private Resources mRes;
    private int mLeftButtonType = LEFT_BUTTON_NONE;
    private int mRightButtonType = RIGHT_BUTTON_NONE;
    private EditText mEditText;
	
    /**
     * Equal to RIGHT_BUTTON_NONE, so the one-argument setButtonType never adds a right button.
     */
    private static final int BUTTON_NONE = 0;
    /**
     * The *_CLICK values are codes passed to the listener; the other left values (1 to 3) fit in
     * the LEFT_BUTTON mask 0xFF.
     */
    public static final int LEFT_BUTTON_CLICK =  0;
    public static final int LEFT_BUTTON_NO =  1;
    public static final int LEFT_BUTTON_CANCEL =  2;
    public static final int LEFT_BUTTON_OK =  3;
    
    public static final int RIGHT_BUTTON_CLICK =  1;
    /**
     * Right types 256 and 512 fall inside the RIGHT_BUTTON mask 0xFF00, so left and right types
     * never overlap.
     */
    public static final int RIGHT_BUTTON_YES =  256;
    public static final int RIGHT_BUTTON_OK =  512;
    
    public static final int LEFT_BUTTON_NONE =  0;
    public static final int RIGHT_BUTTON_NONE =  0;
    private static final int LEFT_BUTTON =  0xFF;
    private static final int RIGHT_BUTTON =  0xFF00;
    
    /**
     * Counted anew by each setButtonType call.
     */
    private int mButtonCount = 0;

    public TTSDialog(Context context) {
        super(context);
        mContext = context;
        mRes = mContext.getResources();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.tts_dialog);

        // A fully transparent window background leaves only the layout's own backgrounds visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        
        ((ViewGroup)findViewById(R.id.message_body)).setBackgroundResource(global.ipl.daris.t1.iplcomponent.R.drawable.bg_popup);
        ((ViewGroup)findViewById(R.id.btn_one_button)).setVisibility(View.GONE);
        ((ViewGroup)findViewById(R.id.btn_two_button)).setVisibility(View.GONE);
        mEditText = (EditText) findViewById(R.id.tts_edit);
    }
    
    public void setMessage(String msg){
    }

    public void setMessage(int msgID) {
        ((TextView)findViewById(global.ipl.daris.t1.iplcomponent.R.id.dialog_message)).setText(mRes.getString(msgID));
    }
    
    public void setButtonType(int leftType) {
    	setButtonType(leftType, BUTTON_NONE);
    }

    public void setButtonType(int leftType, int rightType) {
    	
		// Only the count is reset. A leftType that is non-zero but has no low-byte bits, such as
		// 256, leaves mLeftButtonType as it was.
		mButtonCount = 0;
		if(leftType == LEFT_BUTTON_NONE){
			mLeftButtonType = LEFT_BUTTON_NONE;
		}

		// Example: LEFT_BUTTON_CANCEL gives 2 & 0xFF = 2, so the left side is kept and counted.
		int tempLeft = leftType & LEFT_BUTTON;
		if (tempLeft > 0) {
			mLeftButtonType = leftType;
			mButtonCount++;
		}

		if(rightType == RIGHT_BUTTON_NONE){
			mRightButtonType = RIGHT_BUTTON_NONE;
		}

		// Example: RIGHT_BUTTON_OK gives 512 & 0xFF00 = 512, so it counts; a right type passed
		// alone lands in mLeftButtonType below.
		int tempRight = rightType & RIGHT_BUTTON; 
        if (tempRight > 0) {
        	// a lone right button takes the single-button slot
        	if(mButtonCount == 0){
        		mLeftButtonType = rightType;
        	}else{
        		mRightButtonType = rightType;
        	}
        	mButtonCount++;
        }

        // Traces: (LEFT_BUTTON_NO, RIGHT_BUTTON_YES) gives 2 and shows the two-button row. A count
        // of 0, as from the one-argument call with a right type, runs neither branch and leaves
        // both rows hidden.
        if(mButtonCount == 1){
        	((ViewGroup)findViewById(R.id.message_body)).setBackgroundResource(global.ipl.daris.t1.iplcomponent.R.drawable.bg_popup_top);
        	ViewGroup leftButtonVG = (ViewGroup)findViewById(R.id.btn_one_button);
        	leftButtonVG.setVisibility(View.VISIBLE);
        	// The listener goes on the whole group, so onClick receives the group view, not the
        	// text view.
        	leftButtonVG.setOnClickListener(mButtonClickListener);
        	((ViewGroup)findViewById(R.id.btn_two_button)).setVisibility(View.GONE);
        }else if(mButtonCount == 2){
        	((ViewGroup)findViewById(R.id.message_body)).setBackgroundResource(global.ipl.daris.t1.iplcomponent.R.drawable.bg_popup_top);
        	((ViewGroup)findViewById(R.id.btn_one_button)).setVisibility(View.GONE);
        	((ViewGroup)findViewById(R.id.btn_two_button)).setVisibility(View.VISIBLE);
        	((ViewGroup)findViewById(R.id.btn_left_layout)).setOnClickListener(mButtonClickListener);
        	((ViewGroup)findViewById(R.id.btn_right_layout)).setOnClickListener(mButtonClickListener);
        }
        
        // Runs after the counts and types are final, because it reads both.
        setButtonText();
    }
    
    private void setButtonText() {
    	
    	if(mButtonCount == 1){
    		if(mLeftButtonType != LEFT_BUTTON_NONE){
            	// The text view is looked up inside its own row, since the two-button row holds
            	// separate btn_left and btn_right views.
            	TextView leftOneBtn = (TextView) ((ViewGroup)findViewById(R.id.btn_one_button)).findViewById(R.id.btn_center);
            	// A lone right button sits in the left slot but keeps its own text.
            	leftOneBtn.setText((mLeftButtonType & RIGHT_BUTTON) > 0 ? getRightButtonText(mLeftButtonType) : getLeftButtonText(mLeftButtonType));
    		}
    	}else if(mButtonCount == 2){
    		if(mLeftButtonType != LEFT_BUTTON_NONE){
        		TextView leftBtn = (TextView) ((ViewGroup)findViewById(R.id.btn_two_button)).findViewById(R.id.btn_left);
        		leftBtn.setText(getLeftButtonText(mLeftButtonType));
    		}
    		if(mRightButtonType != RIGHT_BUTTON_NONE){
        		TextView rightBtn = (TextView) ((ViewGroup)findViewById(R.id.btn_two_button)).findViewById(R.id.btn_right);
        		rightBtn.setText(getRightButtonText(mRightButtonType));
    		}
    	}

    }
    
    /**
     * Maps exact left type values to string resource ids; any other value, including
     * LEFT_BUTTON_NONE, yields -1, which callers skip by checking for NONE first.
     */
    private int getLeftButtonText(int leftBtn){
    	int id = -1;

    	if(leftBtn == LEFT_BUTTON_NO){
    		id = global.ipl.daris.t1.iplcomponent.R.string.no;
    	}else if(leftBtn == LEFT_BUTTON_CANCEL){
    		id = global.ipl.daris.t1.iplcomponent.R.string.cancel;
    	}else if(leftBtn == LEFT_BUTTON_OK){
    		id = global.ipl.daris.t1.iplcomponent.R.string.ok;
    	}
    	
    	return id;
    }
    
    /**
     * Exact matches only, so a combined value such as 256 | 512 yields -1.
     */
    private int getRightButtonText(int rightBtn){
    	int id = -1;

    	if(rightBtn == RIGHT_BUTTON_YES){
    		id = global.ipl.daris.t1.iplcomponent.R.string.yes;
    	}else if(rightBtn == RIGHT_BUTTON_OK){
    		id = global.ipl.daris.t1.iplcomponent.R.string.ok;
    	}
    	
    	return id;
    }

    public void setDialogListener(OnDialogListener listener) {
        mListener = listener;
    }
    
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
            	// The clicked view is identified by which child it contains: btn_center for the
            	// single row, or btn_left or btn_right for the two-button row. A lone right button
            	// still reports LEFT_BUTTON_CLICK with " ".
            	if(mButtonCount == 1){
            		TextView btn = (TextView) v.findViewById(R.id.btn_center);
                	if(btn != null)
                		mListener.onButtonClick(LEFT_BUTTON_CLICK, " ");
            	}else if(mButtonCount == 2){
            		TextView btn = (TextView) v.findViewById(R.id.btn_left);
                	if(btn != null)
                		mListener.onButtonClick(LEFT_BUTTON_CLICK, " ");
                	else{
                		btn = (TextView) v.findViewById(R.id.btn_right);
                		if(btn != null){
                			// Read at click time, so the listener gets whatever is typed when the
                			// right button is pressed.
                			String text = mEditText.getText().toString();
                    		mListener.onButtonClick(RIGHT_BUTTON_CLICK, text);
                		}
                	}
            	}
            }
        	// Runs whether or not a listener is set, so any handled click closes the dialog.
        	dismiss();
        }
    };    
}
