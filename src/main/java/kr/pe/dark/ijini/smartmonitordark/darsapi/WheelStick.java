package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;

/**
 * On-screen stick for driving, the twin of HeadStick. Up is forward. WheelSimple moves on one axis
 * at a time (forward/back or turn in place), WheelComplex moves freely (curves). In gyro mode the
 * sticks are hidden and the phone's gyroscope drives instead. The context must be a
 * MonitoringActivity.
 */
public class WheelStick {
	public enum Wheel { WheelComplex, WheelSimple }

	// Gyro mode: degrees of tilt for full input, tilt ignored below the dead zone.
	private static final float GYRO_MAX_ANGLE = 45f;
	private static final float GYRO_DEAD_ANGLE = 5f;

	private int OFFSET = 0;
	private int position_x = 0;
	private int position_y = 0;
	private float angle = 0;

	private Bitmap stick;
	private Bitmap stick_press;
	private int stick_width, stick_height;

	private boolean touch_state = false;
	private boolean isHeadTouching = false;

	private Paint paint;
	private Context mContext;
	private ViewGroup mLayout;
	private ViewGroup.LayoutParams params;
	private DrawCanvas draw;
	private View mMoveEffectView;

	private HeadStick mHeadStick;
	private Wheel mWheelType = Wheel.WheelComplex;
	// Rotation sensitivity 0..2 (setting "rotation") scales the turn to 1/3, 2/3 or 1.
	private int mRotationGain;

	private boolean mGyroMode = false;
	private DarkGyro mGyro;
	private SensorManager mSensorManager;
	private long mLastGyroMoveTime = 0;

	public WheelStick(Context context, FrameLayout layout) {
		mContext = context;
		stick_width = context.getResources().getDimensionPixelSize(R.dimen.wheel_point_size);
		stick_height = stick_width;
		stick = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wheel_handle), stick_width, stick_height, false);
		stick_press = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wheel_handle_press), stick_width, stick_height, false);
		// The stick's edge stays inside the layout when it is pinned at the rim.
		OFFSET = stick_width / 2;

		draw = new DrawCanvas(mContext);
		paint = new Paint();

		mLayout = layout;
		params = mLayout.getLayoutParams();
		mLayout.addView(draw);
		mMoveEffectView = mLayout.findViewById(R.id.move_effect);
		setMoveEffect(0);

		mRotationGain = App.getInstance().getSettingItems().getRotation();
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		moveCenterPosition();
	}

	public void setHeadStick(HeadStick headStick) {
		mHeadStick = headStick;
	}

	public Wheel getWheelType() {
		return mWheelType;
	}

	public void setWheelType(Wheel type) {
		mWheelType = type;
	}

	public void setRotationSensitive(int gain) {
		mRotationGain = gain;
	}

	public boolean isTouch() {
		return touch_state;
	}

	/**
	 * Positions are relative to the layout center, as in HeadStick.
	 */
	public void drawStick(MotionEvent event) {
		// While the robot sets its init position, touches are ignored and a drag is released.
		if (App.getInstance().getLocationManager().isInitPos()) {
			if (touch_state) {
				release();
			}
			return;
		}

		position_x = (int) (event.getX() - (params.width / 2));
		position_y = (int) (event.getY() - (params.height / 2));
		angle = (float) cal_angle(position_x, position_y);

		int center_x = params.width / 2;
		int center_y = params.height / 2;

		// While the head stick is held, this stick stays pinned at the center.
		isHeadTouching = mHeadStick != null && mHeadStick.isTouch();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isHeadTouching) {
				draw.position(center_x, center_y);
			} else {
				draw.position(event.getX(), event.getY());
			}
			showWheelBg();
			touch_state = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && touch_state) {
			// The drive ratios come from the touch itself (as HeadStick's); the drawn stick is held
			// on the rim along the touch angle at or beyond it.
			float x = event.getX();
			float y = event.getY();
			if (mWheelType == Wheel.WheelSimple) {
				// Up and down move on the vertical axis only, left and right on the horizontal.
				if (angle >= 45 && angle < 135 || angle >= 225 && angle < 315) {
					x = center_x;
				} else {
					y = center_y;
				}
			}
			if (isHeadTouching) {
				x = center_x;
				y = center_y;
			}
			float rim = params.width / 2 - OFFSET;
			float dx = x - center_x, dy = y - center_y;
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			if (d >= rim) {
				draw.position(center_x + dx / d * rim, center_y + dy / d * (params.height / 2 - OFFSET));
			} else {
				draw.position(x, y);
			}
			moveRopp(true, (int) x, (int) y);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			release();
		}

		draw.invalidate();
	}

	private void release() {
		touch_state = false;
		setMoveEffect(0);
		moveCenterPosition();
		moveRopp(false, 0, 0);
		hideWheelBg();
		draw.invalidate();
	}

	/**
	 * Maps the stick point to ratios clamped to -1..1 across wheel_back_size: gap is the turn
	 * (right positive, scaled by the rotation sensitivity), gap2 the vertical (up negative).
	 */
	private void moveRopp(boolean on, int x, int y) {
		MonitoringManager manager = ((MonitoringActivity) mContext).getManager();
		if (!on) {
			manager.processRoppMove(false, 0, 0);
			return;
		}
		int budget = mContext.getResources().getDimensionPixelSize(R.dimen.wheel_back_size);
		float ratio_x = Math.max(-1f, Math.min(1f, (float) (x - params.width / 2) / budget * 2));
		float ratio_y = Math.max(-1f, Math.min(1f, (float) (y - params.height / 2) / budget * 2));

		// The press effect shows the stronger axis; magnitudes of 0.95 or more use the _press image.
		if (ratio_x == 0f && ratio_y == 0f) {
			setMoveEffect(0);
		} else if (Math.abs(ratio_y) >= Math.abs(ratio_x)) {
			boolean full = Math.abs(ratio_y) >= 0.95f;
			setMoveEffect(ratio_y < 0 ? (full ? R.drawable.wheel_press_top_press : R.drawable.wheel_press_top)
					: (full ? R.drawable.wheel_press_bottom_press : R.drawable.wheel_press_bottom));
		} else {
			boolean full = Math.abs(ratio_x) >= 0.95f;
			setMoveEffect(ratio_x < 0 ? (full ? R.drawable.wheel_press_left_press : R.drawable.wheel_press_left)
					: (full ? R.drawable.wheel_press_right_press : R.drawable.wheel_press_right));
		}

		manager.processRoppMove(true, ratio_x * ((mRotationGain + 1) / 3f), ratio_y);
	}

	/**
	 * Gyro mode listens to the gyroscope while it is on; DarkGyro calibrates on the first samples.
	 */
	public void setGyroMode(boolean on) {
		if (on == mGyroMode) {
			return;
		}
		mGyroMode = on;
		if (mSensorManager == null) {
			return;
		}
		if (on) {
			mGyro = new DarkGyro();
			Sensor gyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			if (gyro != null) {
				mSensorManager.registerListener(mGyroListener, gyro, SensorManager.SENSOR_DELAY_GAME);
			}
		} else {
			mSensorManager.unregisterListener(mGyroListener);
		}
	}

	private final SensorEventListener mGyroListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The screen's teardown does not reach the stick: the listener goes with the activity.
			// While another screen is in front the phone does not drive.
			Lifecycle.State state = ((MonitoringActivity) mContext).getLifecycle().getCurrentState();
			if (state == Lifecycle.State.DESTROYED) {
				mSensorManager.unregisterListener(this);
				return;
			}
			if (!state.isAtLeast(Lifecycle.State.RESUMED)) {
				return;
			}
			mGyro.SetRawValue(event.values);
			float[] deg = mGyro.GetValue();
			// Tilting the top edge away drives forward (first value); turning the phone like a
			// steering wheel turns, clockwise to the right (negative, as on the stick).
			int speed = (int) (gyroRatio(-deg[1]) * 1000);
			int pitch = (int) (gyroRatio(deg[2]) * 400 * ((mRotationGain + 1) / 3f));
			long now = System.currentTimeMillis();
			if (speed != 0 || pitch != 0) {
				mLastGyroMoveTime = now;
			}
			// Level again: the stop is repeated for 200 ms so one passes the 100 ms throttle.
			if (now - mLastGyroMoveTime <= 200) {
				((MonitoringActivity) mContext).getManager().processRoppGyroMove(speed, pitch);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private static float gyroRatio(float deg) {
		if (Math.abs(deg) < GYRO_DEAD_ANGLE) {
			return 0f;
		}
		return Math.max(-1f, Math.min(1f, deg / GYRO_MAX_ANGLE));
	}

	private void setMoveEffect(int resId) {
		if (mMoveEffectView == null) {
			return;
		}
		if (resId == 0) {
			mMoveEffectView.setBackground(null);
		} else {
			mMoveEffectView.setBackgroundResource(resId);
		}
	}

	private void showWheelBg() {
		View bg = mLayout.findViewById(R.id.wheel_bg);
		if (bg != null) {
			bg.setBackgroundResource(isHeadTouching ? R.drawable.wheel_bg_2 : R.drawable.wheel_bg);
			bg.setAlpha(1);
		}
	}

	private void hideWheelBg() {
		View bg = mLayout.findViewById(R.id.wheel_bg);
		if (bg != null) {
			bg.setAlpha(0);
		}
	}

	private void moveCenterPosition() {
		draw.position(params.width / 2, params.height / 2);
	}

	/**
	 * Degrees in 0..360 with screen y growing downward, so up is 270 (as HeadStick.cal_angle).
	 */
	private double cal_angle(float x, float y) {
		if (x >= 0 && y >= 0)
			return Math.toDegrees(Math.atan(y/x));
		else if (x < 0)
			return (180 + Math.toDegrees(Math.atan(y/x)));
		else
			return (360 + Math.toDegrees(Math.atan(y/x)));
	}

	private class DrawCanvas extends View {
		float x, y;

		private DrawCanvas(Context mContext) {
			super(mContext);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawBitmap(touch_state ? stick_press : stick, x, y, paint);
		}

		private void position(float pos_x, float pos_y) {
			x = pos_x - (stick_width / 2);
			y = pos_y - (stick_height / 2);
		}
	}
}
