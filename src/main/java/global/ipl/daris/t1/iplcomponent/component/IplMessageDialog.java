/*
 * Builds a title-less message dialog from a fixed layout with an optional title, a message, and
 * either one centered button or a left/right pair. Callers set the text and then call
 * setButtonType. That method reads left types from the low byte and right types from the high
 * byte, decides how many buttons to show, wires each visible button to one shared click listener
 * and fills in default labels. A click reports LEFT_BUTTON_CLICK or RIGHT_BUTTON_CLICK to the
 * registered OnDialogListener, if there is one, and always dismisses the dialog.
 */
package global.ipl.daris.t1.iplcomponent.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import global.ipl.daris.t1.iplcomponent.R;

public class IplMessageDialog extends Dialog {
	private OnDialogListener mListener;
	private Resources mRes;
	private Context mContext;

	/**
	 * These values are passed to OnDialogListener.onButtonClick. A single visible button always
	 * reports LEFT_BUTTON_CLICK, even when it carries a right-side type.
	 */
	public static final int LEFT_BUTTON_CLICK = 0;
    public static final int RIGHT_BUTTON_CLICK = 1;

	public static final int LEFT_BUTTON_NONE = 0;
    public static final int LEFT_BUTTON_NO = 1;
	public static final int LEFT_BUTTON_CANCEL = 2;
	public static final int LEFT_BUTTON_OK = 3;

	public static final int RIGHT_BUTTON_NONE = 0;
    /**
     * Right types sit in the high byte (1 << 8 = 256, 2 << 8 = 512), so the LEFT_BUTTON and
     * RIGHT_BUTTON masks can tell a right type from a left one even after it has been stored in
     * mLeftButtonType.
     */
    public static final int RIGHT_BUTTON_YES = 1 << 8;
	public static final int RIGHT_BUTTON_OK = 2 << 8;

	private static final int LEFT_BUTTON = 0x00ff;
    private static final int RIGHT_BUTTON = 0xff00;

	private static final int BUTTON_NONE = 0;
	private int mLeftButtonType = BUTTON_NONE;
	private int mRightButtonType = BUTTON_NONE;
	/**
	 * Holds the number of buttons chosen by the last setButtonType call, from 0 to 2; both
	 * setButtonText and the click listener branch on it.
	 */
	private int mButtonCount = 0;

	public interface OnDialogListener {
		public void onButtonClick(int btn);
	}

	public IplMessageDialog(Context context) {
		super(context);
		mContext = context;
		mRes = mContext.getResources();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.component_dialog_message);

		// A transparent window background lets the message_body drawable give the dialog its
		// visible shape; both button rows stay hidden until setButtonType shows one.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		((ViewGroup) findViewById(R.id.message_body)).setBackgroundResource(R.drawable.bg_popup);
		((ViewGroup) findViewById(R.id.btn_one_button)).setVisibility(View.GONE);
		((ViewGroup) findViewById(R.id.btn_two_button)).setVisibility(View.GONE);
	}

	@Override
	public void setTitle(int resId) {
		TextView titleText = (TextView) findViewById(R.id.dialog_title);
		titleText.setText(mRes.getString(resId));
		titleText.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		TextView messageText = (TextView) findViewById(R.id.dialog_message);
		messageText.setText(mRes.getString(resId));
	}

	public void setMessage(String message) {
		TextView messageText = (TextView) findViewById(R.id.dialog_message);
		messageText.setText(message);
	}

	public void setMessage(SpannableStringBuilder message) {
		TextView messageText = (TextView) findViewById(R.id.dialog_message);
		messageText.setText(message);
	}

	public void setButtonType(int leftButtonType) {
		setButtonType(leftButtonType, 0);
	}

	public void setButtonType(int leftButtonType, int rightButtonType) {

		// The count is rebuilt on every call, so a later call replaces the earlier button layout
		// instead of adding to it.
		mButtonCount = 0;
		if (leftButtonType == BUTTON_NONE) {
			mLeftButtonType = BUTTON_NONE;
		}
		if ((leftButtonType & LEFT_BUTTON) > 0) {
			mLeftButtonType = leftButtonType;
			mButtonCount++;
		}

		if (rightButtonType == BUTTON_NONE) {
			mRightButtonType = BUTTON_NONE;
		}
		// Example: setButtonType(LEFT_BUTTON_NONE, RIGHT_BUTTON_OK) leaves the count at 0 after
		// the left test, so 512 & 0xff00 is nonzero, 512 goes into mLeftButtonType, the count
		// becomes 1 and the single centered button is used.
		if ((rightButtonType & RIGHT_BUTTON) > 0) {
			if (mButtonCount == 0) {
				mLeftButtonType = rightButtonType;
			} else {
				mRightButtonType = rightButtonType;
			}
			mButtonCount++;
		}

		// When buttons appear below the body, it switches to the top-only background; with a count
		// of 0, the row visibility is left as it was.
		if (mButtonCount == 1) {
			((ViewGroup) findViewById(R.id.message_body)).setBackgroundResource(R.drawable.bg_popup_top);
			ViewGroup one = (ViewGroup) findViewById(R.id.btn_one_button);
			one.setVisibility(View.VISIBLE);
			one.setOnClickListener(mButtonClickListener);
			((ViewGroup) findViewById(R.id.btn_two_button)).setVisibility(View.GONE);
		} else if (mButtonCount == 2) {
			((ViewGroup) findViewById(R.id.message_body)).setBackgroundResource(R.drawable.bg_popup_top);
			((ViewGroup) findViewById(R.id.btn_one_button)).setVisibility(View.GONE);
			ViewGroup two = (ViewGroup) findViewById(R.id.btn_two_button);
			two.setVisibility(View.VISIBLE);
			((ViewGroup) findViewById(R.id.btn_left_layout)).setOnClickListener(mButtonClickListener);
			((ViewGroup) findViewById(R.id.btn_right_layout)).setOnClickListener(mButtonClickListener);
		}
		// This resets the labels to the defaults, so setLeftButtonText, setRightButtonText or
		// setOneButtonText must come after setButtonType to keep a custom label.
		setButtonText();

	}

	private void setButtonText() {
		if (mButtonCount == 1) {
			// A right type that was moved into the left slot is recognised by its high-byte bits
			// and labelled from the right-side table.
			if (mLeftButtonType != BUTTON_NONE) {
				((TextView) ((ViewGroup) findViewById(R.id.btn_one_button)).findViewById(R.id.btn_center))
						.setText((mLeftButtonType & RIGHT_BUTTON) > 0 ? getRightButtonText(mLeftButtonType)
								: getLeftButtonText(mLeftButtonType));
			}
		} else if (mButtonCount == 2) {
			if (mLeftButtonType != BUTTON_NONE) {
				((TextView) ((ViewGroup) findViewById(R.id.btn_two_button)).findViewById(R.id.btn_left))
						.setText(getLeftButtonText(mLeftButtonType));
			}
			if (mRightButtonType != BUTTON_NONE) {
				((TextView) ((ViewGroup) findViewById(R.id.btn_two_button)).findViewById(R.id.btn_right))
						.setText(getRightButtonText(mRightButtonType));
			}
		}
	}

	/**
	 * This targets only the two-button row, so it changes nothing visible when the dialog shows a
	 * single button.
	 */
	public void setRightButtonText(String right) {
		TextView buttonText = (TextView) ((ViewGroup) findViewById(R.id.btn_two_button)).findViewById(R.id.btn_right);
		buttonText.setText(right);
	}

	public void setLeftButtonText(String left) {
		TextView buttonText = (TextView) ((ViewGroup) findViewById(R.id.btn_two_button)).findViewById(R.id.btn_left);
		buttonText.setText(left);
	}

	public void setOneButtonText(String text) {
		TextView buttonText = (TextView) ((ViewGroup) findViewById(R.id.btn_one_button)).findViewById(R.id.btn_center);
		buttonText.setText(text);
	}

	/**
	 * Maps a left type to a string resource id, or returns -1 for any value without a case.
	 */
	private int getLeftButtonText(int btnType) {
		int res = -1;
		switch (btnType) {
		case LEFT_BUTTON_NO:
			res = R.string.no;
			break;
		case LEFT_BUTTON_CANCEL:
			res = R.string.cancel;
			break;
		case LEFT_BUTTON_OK:
			res = R.string.ok;
			break;

		default:
			break;
		}
		return res;
	}

	private int getRightButtonText(int btnType) {
		int res = -1;
		switch (btnType) {
		case RIGHT_BUTTON_YES:
			res = R.string.yes;
			break;
		case RIGHT_BUTTON_OK:
			res = R.string.ok;
			break;

		default:
			break;
		}
		return res;
	}

	public void setDialogListener(OnDialogListener listener) {
		mListener = listener;
	}

	View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// With no listener set, the click still reaches dismiss below.
			if (mListener != null) {
				if (mButtonCount == 1) {
					// v is the clicked layout, and findViewById searches it and its children, so
					// finding a given label id shows which button was pressed.
					if (v.findViewById(R.id.btn_center) != null) {
						mListener.onButtonClick(LEFT_BUTTON_CLICK);
					}
				} else if (mButtonCount == 2) {
					if (v.findViewById(R.id.btn_left) != null) {
						mListener.onButtonClick(LEFT_BUTTON_CLICK);
					} else if (v.findViewById(R.id.btn_right) != null) {
						mListener.onButtonClick(RIGHT_BUTTON_CLICK);
					}
				}
			}
			dismiss();
		}
	};

}
