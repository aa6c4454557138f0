/*
 * Turns touches on a square pad into head-turn commands and draws a draggable knob for them.
 * drawStick measures each MotionEvent from the pad centre and snaps the knob to one axis. It then
 * hands moveRopp a pad coordinate, which becomes ratios of about -1 to 1. Those ratios tilt two
 * preview images, pick a direction highlight and reach the activity's manager through
 * processRoppHead. While the linked wheel stick is touched the knob stays centred. The context
 * must be a MonitoringActivity; the head-align flag drops on each press and a Timer sets it again
 * about 1.5 s after release.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;

public class HeadStick {
	private static final String TAG =  "HeadStick";
	/**
	 * Codes returned by get4Direction and get8Direction; STICK_NONE means not touching or inside
	 * the dead zone, and get4Direction never returns the four diagonal codes.
	 */
	public static final int STICK_NONE = 0;
	public static final int STICK_UP = 1;
	public static final int STICK_UPRIGHT = 2;
	public static final int STICK_RIGHT = 3;
	public static final int STICK_DOWNRIGHT = 4;
	public static final int STICK_DOWN = 5;
	public static final int STICK_DOWNLEFT = 6;
	public static final int STICK_LEFT = 7;
	public static final int STICK_UPLEFT = 8;
	
	/**
	 * These 200 defaults are only recorded; they reach the paint or the layout background only
	 * through setStickAlpha and setLayoutAlpha.
	 */
	private int STICK_ALPHA = 200;
	private int LAYOUT_ALPHA = 200;
	/**
	 * Margin taken off half the pad width to get the edge radius; the constructor sets it to half
	 * the knob so the knob stays inside the pad.
	 */
	private int OFFSET = 0;
	/**
	 * Touch offset from the pad centre in pixels, with y growing downward.
	 */
	private int position_x = 0;
	private int position_y = 0;
	/**
	 * Dead-zone radius: the getters report zero or STICK_NONE while distance is at or below it, so
	 * the default 0 filters only the exact centre.
	 */
	private int min_distance = 0;

	/**
	 * angle is in degrees from 0 to 360, clockwise from the right because screen y grows downward:
	 * 90 is down, 270 is up.
	 */
	private float distance = 0, angle = 0;

	private Bitmap stick;
	private Bitmap stick_press;

	private int stick_width, stick_height;

	private boolean touch_state = false;
	/**
	 * Refreshed on every drawStick call; while true the knob is pinned to the centre and the side
	 * preview is hidden.
	 */
	private boolean isWheelTouching = false;

	private Paint paint;
	private Context mContext;

	private ViewGroup mLayout;
	private ViewGroup.LayoutParams params;

	private DrawCanvas draw;
	
	private ImageView mPreviewTopView;
	private ImageView mPreviewSideView; // up, down rotate
	private RelativeLayout layoutPreviewSide;
	private FrameLayout mMoveEffectView;

	private WheelStick mWheelStick;

	/**
	 * Volatile because the Timer thread writes it while the UI thread reads it.
	 */
	private volatile boolean isHeadAlign = false;

	private Timer timer = null;

	/**
	 * Preview rotation in degrees at a ratio of 1; up gets twice the range of down.
	 */
	private static final float MAX_UP_ANGLE = 40f;
	private static final float MAX_DOWN_ANGLE = 20f;
	private static final float MAX_SIDE_ANGLE = 90f;

	private static final boolean DEBUG = Debug.USE_DEBUG;


	/**
	 * Shows the pad background and the head preview by setting alpha to 1, using the second
	 * background while the wheel stick is touched.
	 */
	private void showHeadBg() {
		FrameLayout bg = (FrameLayout) mLayout.findViewById(R.id.head_bg);
		if(isWheelTouching) {
			bg.setBackgroundResource(R.drawable.angle_bg_2);
		} else {
			bg.setBackgroundResource(R.drawable.angle_bg);
		}
		bg.setAlpha(1);
		RelativeLayout headPreviewLayout = ((MonitoringActivity) mContext).getHeadPreviewLayout();

		headPreviewLayout.setAlpha(1);

	}

	/**
	 * Alpha 0 hides both views but keeps them in the layout.
	 */
	private void hideHeadBg() {
		FrameLayout bg = (FrameLayout) mLayout.findViewById(R.id.head_bg);
		bg.setAlpha(0);
		RelativeLayout headPreviewLayout = ((MonitoringActivity) mContext).getHeadPreviewLayout();

		headPreviewLayout.setAlpha(0);
	}

	/**
	 * Needs the layout to already carry layout params with its pixel size, because the centre and
	 * edge radius are computed from them.
	 */
	public HeadStick(Context context, ViewGroup layout)	{

		mContext = context;
		stick = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.angle_handle_center);
		stick_press = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.angle_handle_center_press);
		stick_width = context.getResources().getDimensionPixelSize(R.dimen.head_point_size);
		stick_height = context.getResources().getDimensionPixelSize(R.dimen.head_point_size);
		// Scaled before OFFSET is taken so the margin matches the drawn knob.
		setStickSize(stick_width, stick_height);

		OFFSET = stick_width / 2;

		draw = new DrawCanvas(mContext);
		paint = new Paint();

		mLayout = layout;
		params = mLayout.getLayoutParams();
		// The knob canvas becomes a child of the pad and draws on top of the children already
		// there.
		mLayout.addView(draw);
		mMoveEffectView = (FrameLayout) mLayout.findViewById(R.id.move_effect1);
		if(mMoveEffectView != null) {
			mMoveEffectView.setBackground(null);
		}

		RelativeLayout headPreviewLayout = ((MonitoringActivity)mContext).getHeadPreviewLayout();
		if(headPreviewLayout != null) {
			mPreviewTopView = (ImageView) headPreviewLayout.findViewById(R.id.preview_top);
			mPreviewSideView = (ImageView) headPreviewLayout.findViewById(R.id.preview_side);
			layoutPreviewSide = (RelativeLayout) headPreviewLayout.findViewById(R.id.layout_preview_side);
		}

		mWheelStick = ((MonitoringActivity)mContext).getWheelStick();

		// The knob starts centred and the head counts as aligned until the first press.
		moveCenterPosition();
		isHeadAlign = true;

	}

	/**
	 * Handles one touch event: down places the knob and shows the background, move drives
	 * moveRopp, up recentres and stops the head.
	 */
	public void drawStick(MotionEvent event) {
		// While the location manager reports the init position, touches are ignored. A drag in
		// progress is released as on touch up: the head stops and the stick is recentred.
		if(App.getInstance().getLocationManager().isInitPos()) {
			if(touch_state) {
				touch_state = false;
				mMoveEffectView.setBackground(null);
				moveCenterPosition();
				moveRopp(false,false,0,0);
				hideHeadBg();
				resetHeadAlign();
				draw.invalidate();
			}
			return;
		}

		int center_x, center_y;
		// Example: width 400, touch at (250, 120) gives offset (50, -80), distance about 94.3 and
		// angle 360 - 58 = 302, so get4Direction says UP and get8Direction UPRIGHT.
		position_x = (int) (event.getX() - (params.width / 2));
		position_y = (int) (event.getY() - (params.height / 2));
		distance = (float) Math.sqrt(Math.pow(position_x, 2) + Math.pow(position_y, 2));
		angle = (float) cal_angle(position_x, position_y);

		center_x = params.width  / 2;
		center_y = params.height / 2;

		if (mWheelStick != null && mWheelStick.isTouch()) {
			isWheelTouching = true;
		} else {
			isWheelTouching = false;
		}


		// A press draws the knob under the finger, or at the centre if the wheel stick is held,
		// and drops the align flag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isWheelTouching) {
				draw.position(center_x, center_y);
			} else {
				draw.position(event.getX(), event.getY());
			}
			showHeadBg();
			mLayout.invalidate();

			touch_state = true;

			cancelHeadAlign();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE && touch_state) {
			// Edge radius is width / 2 - OFFSET; for example a 400 pad with an 80 knob gives 160.
			boolean isEdge = (distance < params.width / 2 - OFFSET) ? false : true;
			float x = 0f;
			float y = 0f;

			if(isEdge) {
				// The point on the edge in the touch direction, using the width radius for x and
				// the height radius for y.
				x = (float) (Math.cos(Math.toRadians(cal_angle(position_x, position_y))) * (params.width / 2 - OFFSET));
				y = (float) (Math.sin(Math.toRadians(cal_angle(position_x, position_y))) * (params.height / 2 - OFFSET));
			}
			float drawX=0, drawY=0;
			boolean isActionVertical = false;
			int dis_x = 0, dis_y = 0;

			if (!isEdge) {
				// Up and down move the stick on the vertical axis only. Otherwise it moves on the
				// horizontal axis only.
				if(get4Direction() == STICK_UP || get4Direction() == STICK_DOWN) {
					drawX = center_x;
					drawY = event.getY();
					// dis_x and dis_y are pad coordinates for moveRopp; the off-axis one is set to
					// the centre so its ratio comes out 0.
					dis_x = center_x; dis_y = (int) event.getY();
					isActionVertical = true;
				} else {
					drawX = event.getX();
					drawY = center_y;
					dis_x = (int) event.getX(); dis_y = center_y;
					isActionVertical = false;
				}

				// A held wheel stick overrides the axis choice: knob and coordinates both go to
				// the centre.
				if(isWheelTouching) {
					drawX = center_x; drawY = center_y;
					dis_x = center_x; dis_y = center_y;
					isActionVertical = false;
					draw.position(drawX, drawY);
				} else {
					draw.position(drawX, drawY);
				}

				moveRopp(true, isActionVertical, dis_x, dis_y);

			} else if (distance > params.width / 2 - OFFSET) {

				// Past the edge the knob sits on the edge along the chosen axis, while moveRopp
				// still gets the raw touch coordinate and clamps it itself. At exactly the edge
				// radius neither branch runs and the knob keeps its last place.
				if(get4Direction() == STICK_UP || get4Direction() == STICK_DOWN) {
					drawX = center_x;
					drawY = center_y + y;
					dis_x = center_x; dis_y = (int) event.getY();
					isActionVertical = true;
				} else {
					drawX = center_x + x;
					drawY = center_y;
					dis_x = (int) event.getX(); dis_y = center_y;
					isActionVertical = false;
				}
				if(isWheelTouching) {
					drawX = center_x; drawY = center_y;
					dis_x = center_x; dis_y = center_y;
					isActionVertical = false;
				}
				draw.position(drawX, drawY);

				moveRopp(true, isActionVertical, dis_x, dis_y);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Release clears the highlight, recentres the knob, sends a stop to the manager, hides
			// the background and schedules the align flag.
			touch_state = false;
			mMoveEffectView.setBackground(null);
			moveCenterPosition();
			moveRopp(false,false,0,0);
			hideHeadBg();

			resetHeadAlign();
		}

		// Redraws after every event, including a move received while not touching.
		draw.invalidate();
	}


	/**
	 * Turns a pad coordinate into ratios of about -1 to 1 per axis, clamped to the back area, then
	 * sets the highlight and preview rotations and sends processRoppHead. With visible false it
	 * sends a stop with zero ratios and zeroes both preview rotations.
	 */
	private void moveRopp(boolean visible, boolean isVertical, int x, int y) {
		if(visible) {
			int layoutWidth = params.width;
			int layoutHeight = params.height;

			int budget_x = mContext.getResources().getDimensionPixelSize(R.dimen.head_back_size);
			int budget_y = mContext.getResources().getDimensionPixelSize(R.dimen.head_back_size);

			// Example: layout 400, back area 300 gives padding 50 and a clamp of ±150; x = 260
			// gives 60 and a ratio of 0.4, while x = 380 gives 180, clamped to 150, a ratio of
			// 1.0.
			int padding_x = (layoutWidth - budget_x) / 2;
			int min_x = (layoutWidth / 2 - padding_x) * -1;
			int max_x = layoutWidth / 2 - padding_x;
			int user_xx = x - (layoutWidth /2);
			if(user_xx < min_x) user_xx = min_x;
			else if(user_xx > max_x) user_xx = max_x;


			float ratio_x = (float) (user_xx) / (float) budget_x * 2;

			int padding_y = (layoutHeight - budget_y) / 2;
			int min_y = (layoutHeight / 2 - padding_y) * -1;
			int max_y = layoutHeight / 2 - padding_y;
			int user_yy = y - (layoutHeight /2);
			if(user_yy < min_y) user_yy = min_y;
			else if(user_yy > max_y) user_yy = max_y;

			float ratio_y = (float) (user_yy) / (float) budget_y  * 2;


			// Only the active axis picks the highlight: below 0.95 in size the first image, from
			// 0.95 the stronger one, and exactly 0 clears it.
			if(isVertical) {
				if(ratio_y < 0f) {
					if(ratio_y > -0.95f) {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_top_1);
					} else {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_top_2);
					}

				} else if (ratio_y > 0f) {
					if(ratio_y < 0.95f) {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_bottom_1);
					} else {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_bottom_2);
					}
				} else{
					mMoveEffectView.setBackground(null);
				}
			} else {

				if(ratio_x < 0f) {
					if(ratio_x > -0.95f) {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_left_1);
					} else {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_left_2);
					}

				} else if (ratio_x > 0f) {

					if(ratio_x < 0.95f) {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_right_1);
					} else {
						mMoveEffectView.setBackgroundResource(R.drawable.angle_press_right_2);
					}

				} else{
					mMoveEffectView.setBackground(null);
				}
			}

			if (mPreviewTopView != null) {
				// A ratio of 0.4 turns the top preview by 36 degrees.
				mPreviewTopView.setRotation((int) (MAX_SIDE_ANGLE * ratio_x));
			}

			if (mPreviewTopView != null) {
				// Negative ratios, meaning up, scale by 40 and others by 20; for example -0.5
				// gives -20 and 0.5 gives 10.
				float rangeAngleY = MAX_DOWN_ANGLE;
				if (ratio_y < 0) rangeAngleY = MAX_UP_ANGLE;
				mPreviewSideView.setRotation((int)(rangeAngleY * ratio_y));
				if(isWheelTouching) {
					layoutPreviewSide.setVisibility(View.INVISIBLE);
				} else {
					layoutPreviewSide.setVisibility(View.VISIBLE);
				}
			}

			((MonitoringActivity)mContext).getManager().processRoppHead(true, isVertical, ratio_x, ratio_y);
		} else {
			((MonitoringActivity)mContext).getManager().processRoppHead(false,isVertical,0,0);
			mPreviewTopView.setRotation(0);
			mPreviewSideView.setRotation(0);
		}
	}

	/**
	 * Returns the side preview rotation set by moveRopp, so the current up or down tilt in whole
	 * degrees, or 0 while the wheel stick is held.
	 */
	public float getUpDownAngle() {
		if(isWheelTouching) {
			return 0f;
		} else {
			return mPreviewSideView.getRotation();
		}
	}


	/**
	 * Puts the knob at the pad centre without redrawing; callers invalidate.
	 */
	public void moveCenterPosition() {
		int center_x, center_y;

		center_x = params.width  / 2;
		center_y = params.height / 2;
		draw.position(center_x, center_y);
	}


	/**
	 * Returns the offset from the centre, or (0, 0) in the dead zone or when not touching; each
	 * call builds a new array.
	 */
	public int[] getPosition() {
		if ( distance <= min_distance || !touch_state) {
			return new int[]{0, 0};
		}
		return new int[]{position_x, position_y};
	}

	public int getX() {
		if ( distance <= min_distance || !touch_state) return 0;
		return position_x;
	}

	public int getY() {
		if ( distance <= min_distance || !touch_state) return 0;
		return position_y;
	}

	public float getAngle() {
		if ( distance <= min_distance || !touch_state) return 0f;
		return angle;
	}
	public float getDistance() {
		if ( distance <= min_distance || !touch_state) return 0f;
		return distance;
	}

	public void setMinimumDistance(int minDistance) {
		min_distance = minDistance;
	}

	public int getMinimumDistance() {
		return min_distance;
	}

	/**
	 * Splits the circle into 45-degree sectors centred on each direction; RIGHT wraps across 0,
	 * for example 350 and 10 both give RIGHT.
	 */
	public int get8Direction() {
		if ( distance <= min_distance || !touch_state) {
			return STICK_NONE;
		}
		if(angle >= 247.5 && angle < 292.5) {
			return STICK_UP;
		}
		else if(angle >= 292.5 && angle < 337.5) {
			return STICK_UPRIGHT;
		}
		else if(angle >= 337.5 || angle < 22.5) {
			return STICK_RIGHT;
		}
		else if(angle >= 22.5 && angle < 67.5) {
			return STICK_DOWNRIGHT;
		}
		else if(angle >= 67.5 && angle < 112.5) {
			return STICK_DOWN;
		}
		else if(angle >= 112.5 && angle < 157.5) {
			return STICK_DOWNLEFT;
		}
		else if(angle >= 157.5 && angle < 202.5) {
			return STICK_LEFT;
		}
		else if(angle >= 202.5 && angle < 247.5) {
			return STICK_UPLEFT;
		}
		else return STICK_NONE;
	}

	/**
	 * Same test with 90-degree sectors; for example 300 gives UP and 44 gives RIGHT.
	 */
	public int get4Direction() {
		if ( distance <= min_distance || !touch_state) {
			return STICK_NONE;
		}
		if(angle >= 225 && angle < 315) {
			return STICK_UP;
		}
		else if(angle >= 315 || angle < 45) {
			return STICK_RIGHT;
		}
		else if(angle >= 45 && angle < 135) {
			return STICK_DOWN;
		}
		else if(angle >= 135 && angle < 225) {
			return STICK_LEFT;
		}
		else return STICK_NONE;
	}

	/**
	 * Changes the edge radius used by drawStick from the next event on.
	 */
	public void setOffset(int offset) {
		OFFSET = offset;
	}

	public int getOffset() {
		return OFFSET;
	}

	/**
	 * Stored and applied to the paint both knob bitmaps are drawn with.
	 */
	public void setStickAlpha(int alpha) {
		STICK_ALPHA = alpha;
		paint.setAlpha(alpha);
	}

	public int getStickAlpha() {
		return STICK_ALPHA;
	}

	/**
	 * Needs the pad to have a background drawable, as getBackground is used directly.
	 */
	public void setLayoutAlpha(int alpha) {
		LAYOUT_ALPHA = alpha;
		mLayout.getBackground().setAlpha(alpha);
	}

	public int getLayoutAlpha() {
		return LAYOUT_ALPHA;
	}

	/**
	 * Rescales only the normal knob bitmap; the pressed bitmap keeps its decoded size, while
	 * centring uses these sizes for both.
	 */
	public void setStickSize(int width, int height) {
		stick = Bitmap.createScaledBitmap(stick, width, height, false);
		stick_width = stick.getWidth();
		stick_height = stick.getHeight();
	}

	public void setStickWidth(int width) {
		stick = Bitmap.createScaledBitmap(stick, width, stick_height, false);
		stick_width = stick.getWidth();
	}

	public void setStickHeight(int height) {
		stick = Bitmap.createScaledBitmap(stick, stick_width, height, false);
		stick_height = stick.getHeight();
	}

	public int getStickWidth() {
		return stick_width;
	}

	public int getStickHeight() {
		return stick_height;
	}

	/**
	 * Writes the params fields directly; the centre and radius follow them on the next event.
	 */
	public void setLayoutSize(int width, int height) {
		params.width = width;
		params.height = height;
	}

	public int getLayoutWidth() {
		return params.width;
	}

	public int getLayoutHeight() {
		return params.height;
	}

	/**
	 * Picks the quadrant from the signs of x and y and offsets atan(y / x) into 0 to 360; for
	 * example (-10, -10) gives 180 + 45 = 225.
	 */
	private double cal_angle(float x, float y) {
		if (x >= 0 && y >= 0)
			return Math.toDegrees(Math.atan(y/x));
		else if (x < 0 && y >= 0)
			return (180 + Math.toDegrees(Math.atan(y/x)));
		else if (x < 0 && y < 0)
			return (180 + Math.toDegrees(Math.atan(y/x)));
		else if (x >= 0 && y < 0)
			return (360 + Math.toDegrees(Math.atan(y/x)));
		else
			return 0;
	}

	/**
	 * Re-adding the canvas makes it the last child, so it draws above its siblings.
	 */
	private void draw() {
		try {
			mLayout.removeView(draw);
		} catch(Exception e) { }
		mLayout.addView(draw);
	}

	/**
	 * Tests the point against a square of side stick_height at the knob's top-left corner,
	 * excluding its borders.
	 */
	private boolean isPointInsideView(float x, float y){
		int location_x = (int) draw.x;
		int location_y = (int) draw.y;
		if((x > location_x && x < (location_x + stick_height)) && (y > location_y && y < (location_y + stick_height))){
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isTouch() {
		return touch_state;
	}

	/**
	 * Child view that paints the knob at its stored top-left corner with the shared paint.
	 */
	private class DrawCanvas extends View{
		float x, y;

		private DrawCanvas(Context mContext) {
			super(mContext);
		}
        /**
         * Shows the pressed bitmap while a touch is in progress.
         */
        @Override
        public void onDraw(Canvas canvas) {
        	if(touch_state) {
        		canvas.drawBitmap(stick_press, x, y, paint);
        	}  else {
        		canvas.drawBitmap(stick, x, y, paint);
        	}

        }

		/**
		 * Converts a centre point to the bitmap's top-left corner.
		 */
		private void position(float pos_x, float pos_y) {
        	x = pos_x - (stick_width / 2);
        	y = pos_y - (stick_height / 2);
        }
	}

	/**
	 * Schedules a one-shot task that sets the align flag after 1500 ms. The timer stays non-null
	 * after it fires, so a new delay is scheduled only after cancelHeadAlign has cleared it, which
	 * every press does.
	 */
	public void resetHeadAlign() {
		if (timer == null) {
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Log.e(TAG, "resetHeadAlign() : isAlignHead true");
					isHeadAlign = true;
				}
			};
			timer.schedule(timerTask, 1000 + 500);
		}
	}

	/**
	 * Cancels any pending task and drops the flag at once.
	 */
	public void cancelHeadAlign() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isHeadAlign = false;
	}

	public boolean isHeadAlign() {
		return isHeadAlign;
	}

}
