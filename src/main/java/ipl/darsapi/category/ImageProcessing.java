/*
 * Sends image-processing commands to the robot as Message objects under category IMAGE_PROCESSING
 * and turns the robot's replies back into callbacks. The commands cover three kinds of face
 * detection, motion detection, AR tag detection, saving a camera image and line tracing. Each
 * start method first stores its report listener in a field, then calls sendRequest with a per-call
 * response listener and the shared onResponseListenerSparseArray; each detection stop method
 * clears the matching field before sending. parse receives incoming messages: RES messages are
 * matched to their response listener by serial number, and REPORT messages are split from colon-
 * and pipe-delimited strings into the nested data classes and handed to whichever report listener
 * is stored at that moment. Parse errors are caught and printed, and super.parse runs afterwards.
 */
package ipl.darsapi.category;

import android.content.Context;

import ipl.darsapi.Category;
import ipl.darsapi.Message;
import ipl.darsapi.Robot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * getInstance hands out one shared instance, so the listeners stored by start calls are the same
 * fields that parse later reads.
 */
public class ImageProcessing extends Category {
	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static ImageProcessing instance;

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument. The category name passed to the Category constructor is always "Robot".
	 */
	public static ImageProcessing getInstance(Context context) {
		if(instance == null) instance = new ImageProcessing(context, "Robot");
		return instance;
	}

	protected ImageProcessing(Context context, String name) {
		super(context, name);
	}

	/**
	 * Image-type codes for the showImage value sent in reserved2; the shorter face and motion
	 * start overloads send ImageTypeJPG, which is 0.
	 */
	public static final int ImageTypeJPG = 0;
	public static final int ImageTypeBMP = 1;
	public static final int ImageTypeRAW = 2;

	/**
	 * One listener per report kind. parse builds and delivers a report only when the matching
	 * field is non-null; otherwise that REPORT is passed on to super.parse alone.
	 */
	private OnSingleFaceDetectionDataEventListener onSingleFaceDetectionDataEventListener = null;
	private OnMultipleFaceDetectionDataEventListener onMultipleFaceDetectionDataEventListener = null;
	private OnHOGFaceDetectionDataEventListener onHOGFaceDetectionDataEventListener = null;
	private OnMotionDetectionDataEventListener onMotionDetectionDataEventListener = null;
	private OnARTagDetectionDataEventListener onARTagDetectionDataEventListener = null;
	private OnLineTracerEventListener onLineTracerEventListener = null;


	/**
	 * Non-static inner class, so each instance holds a reference to the enclosing ImageProcessing;
	 * parse creates these through the singleton. Values are taken as reported, with no range
	 * checks.
	 */
	public class FaceData {
		private int posX;
		private int posY;
		private int size;
		private int confidence;

		public int getPosX() {
			return posX;
		}

		public int getPosY() {
			return posY;
		}

		public int getSize() {
			return size;
		}

		public int getConfidence() {
			return confidence;
		}

		public FaceData(int posX, int posY, int size, int confidence) {
			this.posX = posX;
			this.posY = posY;
			this.size = size;
			this.confidence = confidence;
		}
	}

	/**
	 * Box edges as reported; no ordering between left and right or between top and bottom is
	 * enforced.
	 */
	public class Rect {
		private int left;
		private int top;
		private int right;
		private int bottom;

		public int getLeft() {
			return left;
		}

		public int getTop() {
			return top;
		}

		public int getRight() {
			return right;
		}

		public int getBottom() {
			return bottom;
		}

		public Rect(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		@Override
		public String toString() {
			return "Rect{" +
					"left=" + left +
					", top=" + top +
					", right=" + right +
					", bottom=" + bottom +
					'}';
		}
	}

	/**
	 * The face box is held as a Rect but exposed only through the four edge getters, while
	 * toString prints it whole.
	 */
	public class HOGFaceData {
		private Rect rect;
		private int leftEyeX;
		private int leftEyeY;
		private int rightEyeX;
		private int rightEyeY;
		private int noseX;
		private int noseY;

		public int getLeft() {
			return rect.getLeft();
		}

		public int getTop() {
			return rect.getTop();
		}

		public int getRight() {
			return rect.getRight();
		}

		public int getBottom() {
			return rect.getBottom();
		}

		public int getLeftEyeX() {
			return leftEyeX;
		}

		public int getLeftEyeY() {
			return leftEyeY;
		}

		public int getRightEyeX() {
			return rightEyeX;
		}

		public int getRightEyeY() {
			return rightEyeY;
		}

		public int getNoseX() {
			return noseX;
		}

		public int getNoseY() {
			return noseY;
		}

		/**
		 * Arguments follow the same order as the ten '|' fields of one HOG_FACE_DETECT report
		 * entry.
		 */
		public HOGFaceData(int left, int top, int right, int bottom,
		                    int leftEyeX, int leftEyeY, int rightEyeX,
		                    int rightEyeY, int noseX, int noseY) {
			this.rect = new Rect(left, top, right, bottom);
			this.leftEyeX = leftEyeX;
			this.leftEyeY = leftEyeY;
			this.rightEyeX = rightEyeX;
			this.rightEyeY = rightEyeY;
			this.noseX = noseX;
			this.noseY = noseY;
		}

		@Override
		public String toString() {
			return "HOGFaceData{" +
					"rect=" + rect.toString() +
					", leftEyeX=" + leftEyeX +
					", leftEyeY=" + leftEyeY +
					", rightEyeX=" + rightEyeX +
					", rightEyeY=" + rightEyeY +
					", noseX=" + noseX +
					", noseY=" + noseY +
					'}';
		}
	}

	/**
	 * Eight ints taken straight from one MOTION_DETECT report entry; nothing relates center,
	 * position and size to each other here.
	 */
	public class MotionData {
		private int centerX;
		private int centerY;
		private int posX;
		private int posY;
		private int sizeX;
		private int sizeY;
		private int density;
		private int color;

		public int getCenterX() {
			return centerX;
		}

		public int getCenterY() {
			return centerY;
		}

		public int getPosX() {
			return posX;
		}

		public int getPosY() {
			return posY;
		}

		public int getSizeX() {
			return sizeX;
		}

		public int getSizeY() {
			return sizeY;
		}

		public int getDensity() {
			return density;
		}

		public int getColor() {
			return color;
		}

		public MotionData(int centerX, int centerY, int posX, int posY, int sizeX, int sizeY, int density, int color) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.posX = posX;
			this.posY = posY;
			this.sizeX = sizeX;
			this.sizeY = sizeY;
			this.density = density;
			this.color = color;
		}
	}

	/**
	 * Mixes int and float fields; the float ones come from Float.parseFloat in parse.
	 */
	public class ARTagData {
		private int tagID;
		private float confidence;
		private float rotation;
		private float size;
		private int centerX;
		private int centerY;
		private float lineRate;

		public int getTagID() {
			return tagID;
		}

		public float getConfidence() {
			return confidence;
		}

		public float getRotation() {
			return rotation;
		}

		public float getSize() {
			return size;
		}

		public int getCenterX() {
			return centerX;
		}

		public int getCenterY() {
			return centerY;
		}

		public float getLineRate() {
			return lineRate;
		}

		public ARTagData(int tagID, float confidence, float rotation, float size,
		                 int centerX, int centerY, float lineRate) {
			this.tagID = tagID;
			this.confidence = confidence;
			this.rotation = rotation;
			this.size = size;
			this.centerX = centerX;
			this.centerY = centerY;
			this.lineRate = lineRate;
		}
	}


	/**
	 * parse does not read the int returned by any of these listeners.
	 */
	public interface OnSingleFaceDetectionDataEventListener {
		int onSingleFaceDetectionDataEvent(FaceData faceData);
	}

	public interface OnMultipleFaceDetectionDataEventListener {
		int onMultipleFaceDetectionDataEvent(FaceData[] faceDatas);
	}

	public interface OnHOGFaceDetectionDataEventListener {
		/**
		 * count is the number reported in data1, passed through unchanged even if it differs from
		 * the list length; the list is never null.
		 */
		int onHOGFaceDetectionDataEvent(int count, List<HOGFaceData> faces);
	}

	public interface OnMotionDetectionDataEventListener {
		int onMotionDetectionDataEvent(MotionData[] motionDatas);
	}

	public interface OnARTagDetectionDataEventListener {
		int onARTagDetectionDataEvent(ARTagData[] tagDatas);
	}

	public interface OnLineTracerEventListener {
		/**
		 * See the LINE_TRACER branch of parse for the defaults used when report fields are
		 * missing.
		 */
		int onLineTracerEvent(boolean IO1, boolean IO2, boolean IO3, boolean IO4, float value1, float value2, float value3, float value4);
	}

	/**
	 * Equivalent to the longer overload with angleX -1, angleY -1 and showImage ImageTypeJPG,
	 * which gives data1 "-1", data2 "-1" and reserved2 "0". The listener is stored before sending,
	 * so it is already in place when reports come back. Returns the value of sendRequest.
	 */
	public int startSingleFaceDetection(Robot.OnResponseListener onResponseListener, OnSingleFaceDetectionDataEventListener onSingleFaceDetectionDataEventListener) throws IllegalStateException {
		this.onSingleFaceDetectionDataEventListener = onSingleFaceDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("FACE_DETECT")
						.setSubCmd1("SINGLE")
						.setSubCmd2("START")
						.setData1(Integer.toString(-1))
						.setData2(Integer.toString(-1))
						.setReserved2(Integer.toString(ImageTypeJPG)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Angles go out as decimal strings in data1 and data2, and showImage goes in reserved2, with
	 * no range check. Calling a start method again replaces the stored listener, so only the
	 * newest one receives single-face reports.
	 */
	public int startSingleFaceDetection(int angleX, int angleY, int showImage, Robot.OnResponseListener onResponseListener, OnSingleFaceDetectionDataEventListener onSingleFaceDetectionDataEventListener) throws IllegalStateException {
		this.onSingleFaceDetectionDataEventListener = onSingleFaceDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("FACE_DETECT")
						.setSubCmd1("SINGLE")
						.setSubCmd2("START")
						.setData1(Integer.toString(angleX))
						.setData2(Integer.toString(angleY))
						.setReserved2(Integer.toString(showImage)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Clearing the listener before sending STOP means single-face reports that arrive after this
	 * call are not delivered, even ones sent before the robot handles the stop.
	 */
	public int stopSingleFaceDectection(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onSingleFaceDetectionDataEventListener = null;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("FACE_DETECT")
						.setSubCmd1("SINGLE")
						.setSubCmd2("STOP"),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Same defaults as the single-face overload but with SubCmd1 MULTIPLE. Single and multiple
	 * detection keep separate listener fields, so both can be stored at once.
	 */
	public int startMultipleFaceDetection(Robot.OnResponseListener onResponseListener, OnMultipleFaceDetectionDataEventListener onMultipleFaceDetectionDataEventListener) throws IllegalStateException {
		this.onMultipleFaceDetectionDataEventListener = onMultipleFaceDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("FACE_DETECT")
						.setSubCmd1("MULTIPLE")
						.setSubCmd2("START")
						.setData1(Integer.toString(-1))
						.setData2(Integer.toString(-1))
						.setReserved2(Integer.toString(ImageTypeJPG)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Same field layout as the angle overload of startSingleFaceDetection; only SubCmd1 differs.
	 */
	public int startMultipleFaceDetection(int angleX, int angleY, int showImage, Robot.OnResponseListener onResponseListener, OnMultipleFaceDetectionDataEventListener onMultipleFaceDetectionDataEventListener) throws IllegalStateException {
		this.onMultipleFaceDetectionDataEventListener = onMultipleFaceDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("FACE_DETECT")
						.setSubCmd1("MULTIPLE")
						.setSubCmd2("START")
						.setData1(Integer.toString(angleX))
						.setData2(Integer.toString(angleY))
						.setReserved2(Integer.toString(showImage)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Clears only the multiple-face listener; a stored single-face listener keeps receiving
	 * reports.
	 */
	public int stopMultipleFaceDectection(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onMultipleFaceDetectionDataEventListener = null;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("FACE_DETECT")
						.setSubCmd1("MULTIPLE")
						.setSubCmd2("STOP"),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Packs the options into one colon-separated data1 with a fixed 0 in the fifth slot; for
	 * example, (1, 50, 50, 255, 50) yields "1:50:50:255:0:50". Unlike the other detections,
	 * nothing is placed in data2 or reserved2.
	 */
	public int startHogFaceDetection(int showImage, int showLabel, int sendPosInfo, int jpegQuality, int faceCheckCycle, Robot.OnResponseListener onResponseListener, OnHOGFaceDetectionDataEventListener onHOGFaceDetectionDataEventListener) throws IllegalStateException {
		this.onHOGFaceDetectionDataEventListener = onHOGFaceDetectionDataEventListener;
		String data1 = String.format("%d:%d:%d:%d:0:%d", showImage, showLabel, sendPosInfo, jpegQuality, faceCheckCycle);
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("HOG_FACE_DETECT")
						.setSubCmd1("START")
						.setData1(data1),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Delegates with showImage 1, showLabel 50, sendPosInfo 50, jpegQuality 255 and faceCheckCycle
	 * 50, which also stores the listener.
	 */
	public int startHogFaceDetection(Robot.OnResponseListener onResponseListener, OnHOGFaceDetectionDataEventListener onHOGFaceDetectionDataEventListener) throws IllegalStateException {
		return this.startHogFaceDetection(1, 50, 50, 255, 50, onResponseListener, onHOGFaceDetectionDataEventListener);
	}

	public int stopHogFaceDetection(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onHOGFaceDetectionDataEventListener = null;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("HOG_FACE_DETECT")
						.setSubCmd1("STOP"),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Motion requests carry START in SubCmd1 and have no SubCmd2; data1 and data2 are -1 and
	 * reserved2 is ImageTypeJPG (0).
	 */
	public int startMotionDetection(Robot.OnResponseListener onResponseListener, OnMotionDetectionDataEventListener onMotionDetectionDataEventListener) throws IllegalStateException {
		this.onMotionDetectionDataEventListener = onMotionDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("MOTION_DETECT")
						.setSubCmd1("START")
						.setData1(Integer.toString(-1))
						.setData2(Integer.toString(-1))
						.setReserved2(Integer.toString(ImageTypeJPG)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Same field layout as the shorter overload, with the caller's angles and showImage.
	 */
	public int startMotionDetection(int angleX, int angleY, int showImage, Robot.OnResponseListener onResponseListener, OnMotionDetectionDataEventListener onMotionDetectionDataEventListener) throws IllegalStateException {
		this.onMotionDetectionDataEventListener = onMotionDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("MOTION_DETECT")
						.setSubCmd1("START")
						.setData1(Integer.toString(angleX))
						.setData2(Integer.toString(angleY))
						.setReserved2(Integer.toString(showImage)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	public int stopMotionDetection(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onMotionDetectionDataEventListener = null;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("MOTION_DETECT")
						.setSubCmd1("STOP"),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Unlike the face and motion defaults, reserved2 here is -1 rather than ImageTypeJPG, so all
	 * three fields are "-1".
	 */
	public int startARTagDetection(Robot.OnResponseListener onResponseListener, OnARTagDetectionDataEventListener onARTagDetectionDataEventListener) throws IllegalStateException {
		this.onARTagDetectionDataEventListener = onARTagDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("AR_TAG_DETECT")
						.setSubCmd1("START")
						.setData1(Integer.toString(-1))
						.setData2(Integer.toString(-1))
						.setReserved2(Integer.toString(-1)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	public int startARTagDetection(int angleX, int angleY, int showImage, Robot.OnResponseListener onResponseListener, OnARTagDetectionDataEventListener onARTagDetectionDataEventListener) throws IllegalStateException {
		this.onARTagDetectionDataEventListener = onARTagDetectionDataEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("AR_TAG_DETECT")
						.setSubCmd1("START")
						.setData1(Integer.toString(angleX))
						.setData2(Integer.toString(angleY))
						.setReserved2(Integer.toString(showImage)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	public int stopARTagDetection(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		this.onARTagDetectionDataEventListener = null;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("AR_TAG_DETECT")
						.setSubCmd1("STOP"),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * data1 carries the filename as given, data2 the isScreen value, and reserved2 is 1 when
	 * useRawCameraImage is true and 0 when it is false. No report listener is involved; completion
	 * is seen only through onResponseListener.
	 */
	public int camImageWrite(String filename, int isScreen, boolean useRawCameraImage, Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		int useRawCameraImageValue = useRawCameraImage ? 1 : 0;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("CAM_IMAGE_WRITE")
						.setSubCmd1("SAVE")
						.setData1(filename)
						.setData2(Integer.toString(isScreen))
						.setReserved2(Integer.toString(useRawCameraImageValue)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * speed goes in data1, while data2 and reserved2 are fixed at 0. The stored listener receives
	 * the LINE_TRACER reports decoded in parse.
	 */
	public int startLineTracer(int speed, Robot.OnResponseListener onResponseListener, OnLineTracerEventListener onLineTracerEventListener) throws IllegalStateException {
		this.onLineTracerEventListener = onLineTracerEventListener;
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("LINE_TRACER")
						.setSubCmd1("START")
						.setData1(Integer.toString(speed))
						.setData2(Integer.toString(0))
						.setReserved2(Integer.toString(0)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * Sends STOP with data1, data2 and reserved2 all set to "0".
	 */
	public int stopLineTracer(Robot.OnResponseListener onResponseListener) throws IllegalStateException {
		return sendRequest(
				new Message()
						.setCategory("IMAGE_PROCESSING")
						.setMainCmd("LINE_TRACER")
						.setSubCmd1("STOP")
						.setData1(Integer.toString(0))
						.setData2(Integer.toString(0))
						.setReserved2(Integer.toString(0)),
				onResponseListener,
				this.onResponseListenerSparseArray
		);
	}

	/**
	 * The whole body sits in one try block, so a malformed report (a bad number or too few fields)
	 * is printed and skipped instead of thrown. Messages whose Tr is neither RES nor REPORT, and
	 * REPORT main commands not listed, reach only super.parse.
	 */
	@Override
	protected void parse(Message message) {
		try {
			int sn = message.getSn();
			switch (message.getTr()) {
				case "RES":
					// The entry is checked with instanceof before the cast and removed afterwards
					// whether or not a listener was found, so each serial number gets at most one
					// response callback.
					Object onResponseListener = onResponseListenerSparseArray.get(sn);
					if (onResponseListener != null && onResponseListener instanceof Robot.OnResponseListener)
						((Robot.OnResponseListener) onResponseListener).onResponse(sn, message.getData1());
					onResponseListenerSparseArray.remove(sn);
					break;
				case "REPORT":
					switch (message.getMainCmd()) {
						case "FACE_DETECT": {
							// data1 holds four colon-separated ints in FaceData constructor order;
							// for example, "120:80:40:95" gives posX 120, posY 80, size 40 and
							// confidence 95. With fewer than four fields an exception is thrown
							// inside the try and no callback is made.
							if (message.getSubCmd1().equals("SINGLE")) {
								if (this.onSingleFaceDetectionDataEventListener != null) {
									String[] posInfo = message.getData1().split(":");
									FaceData faceData = new FaceData(
											Integer.parseInt(posInfo[0]),
											Integer.parseInt(posInfo[1]),
											Integer.parseInt(posInfo[2]),
											Integer.parseInt(posInfo[3])
									);
									this.onSingleFaceDetectionDataEventListener.onSingleFaceDetectionDataEvent(faceData);
								}
							} else if (message.getSubCmd1().equals("MULTIPLE") && this.onMultipleFaceDetectionDataEventListener != null) {
								// The array length comes from the count in data1. The faces come
								// from data2: entries separated by ':', fields separated by '|'.
								// For example, data1 "2" with data2 "10|20|30|90:40|50|12|80"
								// gives two faces. If data2 holds fewer entries than the count,
								// the trailing slots stay null. With a count of 0, data2 is not
								// read and the listener gets an empty array.
								FaceData[] faceDatas = new FaceData[Integer.parseInt(message.getData1())];
								// A negative count fails at the allocation above with
								// NegativeArraySizeException and a non-numeric one with
								// NumberFormatException; both end in the outer catch with no
								// callback.
								String[] posInfoArray = faceDatas.length > 0 ? message.getData2().split(":") : new String[0];
								int index = 0;
								for(String posInfo: posInfoArray) {
									String[] posInfoComponent = posInfo.split("\\|");
									// More entries than the count throw
									// ArrayIndexOutOfBoundsException here, and since the callback
									// comes after the loop, no faces from that report are
									// delivered.
									faceDatas[index++] = new FaceData(
											Integer.parseInt(posInfoComponent[0]),
											Integer.parseInt(posInfoComponent[1]),
											Integer.parseInt(posInfoComponent[2]),
											Integer.parseInt(posInfoComponent[3])
									);
								}
								this.onMultipleFaceDetectionDataEventListener.onMultipleFaceDetectionDataEvent(faceDatas);
							}
							break;
						}
						case "HOG_FACE_DETECT": {
							if (this.onHOGFaceDetectionDataEventListener != null) {
								// data2 is read only when the count is above zero, and here the
								// list is built from the data2 entries rather than sized by the
								// count. Each entry has ten fields:
								// left|top|right|bottom|leftEyeX|leftEyeY|rightEyeX|rightEyeY|noseX|noseY.
								int faceCount = Integer.valueOf(message.getData1());
								List<HOGFaceData> hogFaceDatas = new ArrayList<>();
								if(faceCount > 0) {
									String[] faceArray = message.getData2().split(":");
									for (String face : faceArray) {
										// Each entry needs at least ten fields; a shorter one
										// throws, and because the callback follows the loop, the
										// whole report is dropped.
										String[] posInfoComponent = face.split("\\|");
										hogFaceDatas.add(
												new HOGFaceData(
														Integer.parseInt(posInfoComponent[0]),
														Integer.parseInt(posInfoComponent[1]),
														Integer.parseInt(posInfoComponent[2]),
														Integer.parseInt(posInfoComponent[3]),
														Integer.parseInt(posInfoComponent[4]),
														Integer.parseInt(posInfoComponent[5]),
														Integer.parseInt(posInfoComponent[6]),
														Integer.parseInt(posInfoComponent[7]),
														Integer.parseInt(posInfoComponent[8]),
														Integer.parseInt(posInfoComponent[9])
												)
										);
									}
								}
								// An empty result is swapped for Collections.emptyList(), which is
								// immutable, so a listener must not add to the list it receives
								// when no faces were decoded.
								this.onHOGFaceDetectionDataEventListener.onHOGFaceDetectionDataEvent(faceCount, hogFaceDatas.isEmpty() ? Collections.emptyList() : hogFaceDatas);
							}
							break;
						}
						case "MOTION_DETECT": {
							if (this.onMotionDetectionDataEventListener != null) {
								// Each ':' entry carries eight '|' fields in constructor order:
								// centerX|centerY|posX|posY|sizeX|sizeY|density|color. With a
								// count of 0, data2 is not read and the listener gets an empty array.
								MotionData[] motionDatas = new MotionData[Integer.parseInt(message.getData1())];
								String[] posInfoArray = motionDatas.length > 0 ? message.getData2().split(":") : new String[0];
								int index = 0;
								for(String posInfo: posInfoArray) {
									String[] posInfoComponent = posInfo.split("\\|");
									// As in the multiple-face branch, entries beyond the count
									// throw here and the report is dropped, while fewer entries
									// leave trailing null slots.
									motionDatas[index++] = new MotionData(
											Integer.parseInt(posInfoComponent[0]),
											Integer.parseInt(posInfoComponent[1]),
											Integer.parseInt(posInfoComponent[2]),
											Integer.parseInt(posInfoComponent[3]),
											Integer.parseInt(posInfoComponent[4]),
											Integer.parseInt(posInfoComponent[5]),
											Integer.parseInt(posInfoComponent[6]),
											Integer.parseInt(posInfoComponent[7])
									);
								}
								this.onMotionDetectionDataEventListener.onMotionDetectionDataEvent(motionDatas);
							}
							break;
						}
						case "AR_TAG_DETECT": {
							if (this.onARTagDetectionDataEventListener != null)
							{
								// Field types per entry are int tagID, float confidence, rotation
								// and size, int centerX and centerY, and float lineRate.
								// Float.parseFloat accepts '.' as the decimal separator regardless
								// of locale. With a count of 0, data2 is not read and the listener
								// gets an empty array.
								ARTagData[] arTagDatas = new ARTagData[Integer.parseInt(message.getData1())];
								String[] posInfoArray = arTagDatas.length > 0 ? message.getData2().split(":") : new String[0];
								int index = 0;
								for (String posInfo : posInfoArray) {
									String[] posInfoComponent = posInfo.split("\\|");
									// For example, entry "7|0.9|45.0|32.5|160|120|0.5" gives tagID
									// 7, confidence 0.9, rotation 45, size 32.5, center (160, 120)
									// and lineRate 0.5.
									arTagDatas[index++] = new ARTagData(
											Integer.parseInt(posInfoComponent[0]),
											Float.parseFloat(posInfoComponent[1]),
											Float.parseFloat(posInfoComponent[2]),
											Float.parseFloat(posInfoComponent[3]),
											Integer.parseInt(posInfoComponent[4]),
											Integer.parseInt(posInfoComponent[5]),
											Float.parseFloat(posInfoComponent[6])
									);
								}
								this.onARTagDetectionDataEventListener.onARTagDetectionDataEvent(arTagDatas);
							}
							break;
						}
						case "LINE_TRACER": {
							if (this.onLineTracerEventListener != null) {
								// Only data2 is read here, shaped as four IO flags and four
								// values: "io1|io2|io3|io4:v1|v2|v3|v4".
								String[] posInfoArray = message.getData2().split(":");
								// With no ':' there is only one part; this break leaves the switch
								// on the main command, so the listener is not called for that
								// report.
								if(posInfoArray.length < 2) break;
								boolean IO1 = false;
								boolean IO2 = false;
								boolean IO3 = false;
								boolean IO4 = false;
								float value1 = 0.0f;
								float value2 = 0.0f;
								float value3 = 0.0f;
								float value4 = 0.0f;
								// Flags and values default to false and 0.0f; a side with fewer
								// than four fields keeps its defaults while the other side is
								// still decoded, and fields beyond the fourth are ignored.
								String[] IOList = posInfoArray[0].split("\\|");
								if(IOList.length >= 4)
								{
									// Only the exact lowercase text "true" sets a flag; for
									// example, "true|false|TRUE|1" yields true, false, false,
									// false.
									IO1 = IOList[0].equals("true");
									IO2 = IOList[1].equals("true");
									IO3 = IOList[2].equals("true");
									IO4 = IOList[3].equals("true");
								}
								String[] valueList = posInfoArray[1].split("\\|");
								if(valueList.length >= 4)
								{
									// A non-numeric value makes Float.parseFloat throw into the
									// outer catch, so the whole event is dropped, including its
									// already decoded flags.
									value1 = Float.parseFloat(valueList[0]);
									value2 = Float.parseFloat(valueList[1]);
									value3 = Float.parseFloat(valueList[2]);
									value4 = Float.parseFloat(valueList[3]);
								}
								this.onLineTracerEventListener.onLineTracerEvent(IO1, IO2, IO3, IO4, value1, value2, value3, value4);
							}
							break;
						}
					}
					break;

			}
		} catch(Exception e) {
			// The printed stack trace is the only trace of a bad message; no listener is told of
			// the failure.
			e.printStackTrace();
		}
		// Runs after the switch even when parsing failed, so the base class sees each message.
		super.parse(message);
	}

}
