package ipl.darsapi.media.capturer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import ipl.darsapi.Logger;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.Encoder;

import java.util.List;

/**
 * @class public class VideoCapturer<br>
 * Video capturing class.
 */
public class VideoCapturer {
    /** Error occurred while preview operation */
    public static final int ERROR_CAMERA_PREVIEW = 0;

    /** Default height. */
    public static final int DEFAULT_HEIGHT = 480;

    /** Default width. */
    public static final int DEFAULT_WIDTH = 640;

    /** Default fps. */
    public static final float DEFAULT_FPS = 15.0f;

    /** Default video capture rotation. */
    public static final int DEFAULT_VIDEO_CAPTURE_ROTATION = 0;

    /** Delegate of VideoCapturer. */
    private VideoCaptureDelegate delegate = null;

    private final String TAG = this.getClass().getSimpleName();

    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;
    private int degree = DEFAULT_VIDEO_CAPTURE_ROTATION;
    private float fps = DEFAULT_FPS;
    /**
     * In 90 kHz units; each millisecond of wall-clock time between accepted frames adds 90.
     */
    long timeStamp = 0;
    long lastCapturedTime = 0;
    /**
     * Set only once the requested size passes the check in startCapturer(). Cleared by stop() and
     * stopPreview().
     */
    boolean isRunning = false;
    private int currentCameraID = -1;
    private View preview = null;
    private Camera camera = null;
    private Camera.CameraInfo info = new Camera.CameraInfo();

    final private static int NUM_BUFFER = 5;
    private static VideoCapturer instance = null;
    private Context context = null;
    private int captureWidth = 0;
    private int captureHeight = 0;
    /**
     * The only frame buffer given to the camera. Its contents are replaced by each new frame once
     * it is handed back.
     */
    private byte[] callBackBuffer;
    private int previewFormat = ImageFormat.UNKNOWN;

    private Encoder encoder = null;

    private static final int VIDEO_SAMPLERATE = 90000; // 90 kHz

    private VideoCapturer(Context _context) {
        context = _context;
    }

    /**
     * 
     * @fn public void setDelegate(VideoCaptureDelegate aVideoCaptureDelegate)<br>
     * ViedeoCaptureEventListener class which gets video captured data and video capturing error events.
     * @param aVideoCaptureDelegate @n
     * Listener to receive video capturing events.
     * <dl>
     * 	 <dt>aVideoCaptureDelegate
     * 	 <dd>Listener to receive video capturing events.
     * </dl>
     */
    public void setDelegate(VideoCaptureDelegate aVideoCaptureDelegate) {
        delegate = aVideoCaptureDelegate;
    }

    /**
     * While an instance exists, the context passed here is ignored. stop() and stopPreview() clear
     * the instance.
     */
    public static VideoCapturer getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCapturer(context);
        }

        return instance;
    }

    /**
     * Prefers the requested id when it matches a found entry, then the front entry, then the back
     * one. Returns -1 when the device reports no cameras.
     */
    private int getAvailableCameraID(int cameraID) {
        int frontCameraID = -1;
        int backCameraID = -1;
        int cameraCounts = Camera.getNumberOfCameras();

        for (int i = 0; i < cameraCounts; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraID = i;
            } else {
                backCameraID = i;
            }
        }

        if (cameraID != -1 && (frontCameraID == cameraID || backCameraID == cameraID)) {
            return cameraID;
        } else if (frontCameraID != -1) {
            return frontCameraID;
        } else if (backCameraID != -1) {
            return backCameraID;
        }

        Logger.e(TAG, "No available CameraID!!");
        return -1;
    }

    // To set preview and make camera start
    private boolean startCapturer(int cameraID, View view, int width, int height, int degree, float fps) {
        boolean isPreviewSizeSupported = false;
        boolean isPreviewSizeEqual = false;
        preview = view;

        int openedCameraId = getAvailableCameraID(cameraID);

        if (openedCameraId >= 0) {          // to avoid Fail to connect to camera service exception.
            Camera.getCameraInfo(openedCameraId, info);

            camera = Camera.open(openedCameraId);

            Camera.Parameters parameters = camera.getParameters();

            List<String> focusModes = parameters.getSupportedFocusModes();

            // set auto focus
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusAreas(null); // null means whole area, weighting is done inside.
                }
            }

            // enable continuous autofocus mode for video capture
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            int minDif = 1000000; // Set very high number
            int minFps = 0;
            int maxFps = 0;
            List<int[]> supportedFrameRateRanges = parameters.getSupportedPreviewFpsRange();

            // Ranges are in frames per second times 1000. The chosen range is the one whose two
            // ends are together closest to the target; ties keep the earlier range. Example at 15
            // fps: [7500, 30000] scores 7500 + 15000 = 22500, while [15000, 15000] scores 0 and
            // wins.
            for (int[] previewFps : supportedFrameRateRanges) {
                Logger.d(TAG, "previewFps[0] : " + previewFps[0] + " previewFps[1] : " + previewFps[1]);

                int dif = Math.abs((int)(fps * 1000) - previewFps[0]) + Math.abs((int)(fps * 1000) - previewFps[1]);

                if (minDif > dif) {
                    minDif = dif;
                    minFps = previewFps[0];
                    maxFps = previewFps[1];
                }
            }

            parameters.setPreviewFpsRange(minFps, maxFps);

            Logger.d(TAG, "minFps : " + minFps + " maxFps : " + maxFps);

            minDif = 100000; // Set very high number : assume that maximum resolution will not be greater than 100k

            int diffWidth = 0;
            int diffHeight = 0;
            int[] size = {width, height};

            // set preview size
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

            for (Camera.Size s : previewSizes) {
                Logger.d(TAG, "resolution w : " + s.width + " h : " + s.height);

                // check whether the camera supports the requested resolution.
                if (s.width == width && s.height == height) {
                    isPreviewSizeSupported = true;
                }

                if (s.width == size[0] && s.height == size[1]) {
                    isPreviewSizeEqual = true;
                    break;
                } else {
                    isPreviewSizeEqual = false;

                    if (minDif > Math.abs(size[0] - s.width) ) {
                        minDif = Math.abs(size[0] - s.width);
                        diffWidth = s.width;
                        diffHeight = s.height;
                    }
                }
            }

            // Only an exact width and height match from the supported list passes this check.
            if (!isPreviewSizeSupported) {
                camera.release();
                camera = null;

                if (delegate != null) {
                    delegate.onVideoCapturerError(ERROR_CAMERA_PREVIEW, "Camera Preview does not support width : " + width + " height : " + height);
                }

                return false;
            }

            isRunning = true;
            currentCameraID = openedCameraId;
            // A restart after stopPreview() keeps this capturer, which holds the camera, as the shared one.
            instance = this;

            if (!isPreviewSizeEqual) {
                size[0] = diffWidth;
                size[1] = diffHeight;
            }

            Logger.d(TAG, "size[0] : " + size[0] + " size[1] : " + size[1]);

            parameters.setPreviewSize(size[0], size[1]);
            captureWidth = size[0];
            captureHeight = size[1];

            // Must run before setParameters() so that a switched preview format is applied
            // together with the size and fps range.
            changePreviewFormatIfCodecColorIsNotSupportNV21(parameters);

            camera.setParameters(parameters);

            // Device-specific case for one model in landscape on camera id 1 with a requested 0.
            // The adjusted 180 is also stored in this.degree, so frames carry it in frameIndex.
            if (context != null &&
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                openedCameraId == 1 &&
                Build.MODEL.equals("Nexus 6P") &&
                degree == 0) {
                degree = 180;
            }

            camera.setDisplayOrientation(degree);

            this.degree = degree;

            // A failed display binding is only printed. The preview and frame callbacks still
            // start.
            try {
                if (preview instanceof SurfaceView) {
                    camera.setPreviewDisplay(((SurfaceView)preview).getHolder());
                } else if (preview instanceof TextureView) {
                    camera.setPreviewTexture(((TextureView)preview).getSurfaceTexture());
                } else {
                    Logger.e(TAG, "view is not SurfaceView or TextureView!!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A 4:2:0 frame at 12 bits per pixel: 640 × 480 gives 460800 bytes.
            callBackBuffer = new byte[captureWidth * captureHeight * 3 / 2];
            camera.addCallbackBuffer(callBackBuffer);
            // Only this one buffer is queued, so the camera has nowhere to write a new frame until
            // the callback hands it back.
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.startPreview();

            return true;
        }

        return false;
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] srcFrame, Camera camera) {
            // Throttle: a frame passes when at least 1000 / fps − 20 ms have gone since the last
            // accepted one. At 15 fps that is 66.7 − 20 = 46.7 ms, so frames arriving slightly
            // early still pass. With fps 0, every frame is dropped.
            long currentTime = System.currentTimeMillis();

            if (!(fps == 0) && (currentTime - lastCapturedTime) >= ((1000 / fps) - 20)) {
                // The first frame starts one frame interval in: 90000 / 15 = 6000. An fps below 1
                // is treated as 1, giving 90000. Later frames add elapsed ms × 90; for example, 67
                // ms adds 6030.
                if (lastCapturedTime == 0) {
                    timeStamp = VIDEO_SAMPLERATE / ((fps < 1) ? 1 : (int)fps);
                } else {
                    timeStamp += (currentTime - lastCapturedTime) * 90;
                }

                // The element wraps the camera buffer itself, not a copy. It goes back to the
                // camera once the delegate and encoder return, so they must copy any data they
                // keep. frameIndex carries the rotation degree. The int cast wraps after
                // 2147483647 / 90000 ≈ 23861 s, about 6.6 hours.
                QueueElement queElement = new QueueElement(QueueElement.TYPE_VIDEO,     // type
                        srcFrame,                        // buffer
                        0,                                // offset
                        srcFrame.length,                // capacity
                        (int)timeStamp,                    // timestamp
                        degree,                            // frameIndex
                        null);                            // dstFrame

                if(delegate != null){
                    delegate.onVideoCapturedData(queElement);
                }

                if(encoder != null){
                    encoder.encode(queElement);
                }

                lastCapturedTime = currentTime;
                camera.addCallbackBuffer(srcFrame);
            } else {
                // A skipped frame's buffer is returned at once so the camera can fill it again.
                camera.addCallbackBuffer(srcFrame);
            }
        }
    };

    /**
     * 
     * @fn public boolean start(int cameraID, View aPreview)<br>
     * VideoCapturer will start capturing video with the current width, height and fps; the degree follows the screen orientation.
     * @param cameraID @n
     * CameraID for start capturing
     * @param aPreview @n
     * Rendering surface for start preview capturing
     * <dl>
     * 	 <dt>cameraID
     * 	 <dd>CameraID for start capturing
     * 	 <dt>aPreview
     * 	 <dd>Rendering surface for start preview capturing
     * </dl>
     * @return @n
     * <dl>
     * 	 <dt>true
     * 	 <dd>the case of start capturing is successfully done.
     * 	 <dt>false
     * 	 <dd>the case of start capturing is fail.
     * </dl>
     */
    public boolean start(int cameraID, View aPreview) {
        // Portrait forces 90 and landscape forces 0; any other orientation keeps the stored
        // degree. Width, height and fps come from the last full start() or setFps().
        int degree = this.degree;

        if (context != null) {
            int o = context.getResources().getConfiguration().orientation;

            if (o == Configuration.ORIENTATION_PORTRAIT) {
                degree = 90;
            } else if (o == Configuration.ORIENTATION_LANDSCAPE) {
                degree = 0;
            }
        }

        return startCapturer(cameraID, aPreview, width, height, degree, fps);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 
     * @fn public boolean start(int cameraID, View aPreview, int width, int height, int degree, float fps)<br>
     * VideoCapturer will start capturing video with user input setting.
     * @param cameraID @n
     * Camera ID for start capturing
     * @param aPreview @n
     * Rendering surface for start preview capturing
     * @param width @n
     * Video capturing width
     * @param height @n
     * Video capturing height
     * @param degree @n
     * Video capturing rotating degree
     * @param fps @n
     * Video capturing frame per second
     * <dl>
     * 	 <dt>cameraID
     * 	 <dd>Camera ID for start capturing
     * 	 <dt>aPreview
     * 	 <dd>Rendering surface for start preview capturing
     * 	 <dt>width
     * 	 <dd>Video capturing width
     * 	 <dt>height
     * 	 <dd>Video capturing height
     * 	 <dt>degree
     * 	 <dd>Video capturing rotating degree
     * 	 <dt>fps
     * 	 <dd>Video capturing frame per second
     * </dl>
     * @return @n
     * <dl>
     * 	 <dt>true
     * 	 <dd>the case of start capturing is successfully done.
     * 	 <dt>false
     * 	 <dd>the case of start capturing is fail.
     * </dl>
     */
    public boolean start(int cameraID, View aPreview, int width, int height, int degree, float fps) {
        // Stored so that restarts, as done by changeOrientation() and by changeCamera() through
        // start(cameraID, view), reuse these values.
        this.width = width;
        this.height = height;
        this.degree = degree;
        this.fps = fps;

        return startCapturer(cameraID, aPreview, width, height, degree, fps);
    }

    /**
     * 
     * @fn public synchronized void stop()<br>
     * VideoCapturer will stop capturing video.
     */
    public synchronized void stop() {
        // Resetting lastCapturedTime makes the next start's first frame use the initial timestamp
        // again.
        if (camera != null) {
            try {
                camera.stopPreview();
                // Both callback setters are cleared before release(). An exception at any step
                // still drops the camera reference.
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                camera = null;
            }
        }

        lastCapturedTime = 0;
        instance = null;
        isRunning = false;
    }

    /**
     * 
     * @fn public synchronized void stopPreview()<br>
     * VideoCapturer will stop capturing video.
     */
    public synchronized void stopPreview() {
        // Unlike stop(), this keeps lastCapturedTime. After a restart, the timestamp continues
        // from its last value plus the wall-clock gap.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                camera = null;
            }
        }

        instance = null;
        isRunning = false;
    }

    /**
     * 
     * @fn public int changeOrientation(int aDegree)<br>
     * VideoCapturer will change camera orientation in degree.
     * @param aDegree @n
     * Camera degree for application
     * <dl>
     * 	 <dt>aDegree
     * 	 <dd>Camera degree for application
     * </dl>
     * @return @n
     * int -1 or 0.
     * <dl>
     * 	 <dt>-1
     * 	 <dd>change orientation fail.
     * 	 <dt>0
     * 	 <dd>change orientation success.
     * </dl>
     */
    public int changeOrientation(int aDegree) {
        // When not running, only the degree is stored and 0 is returned. Otherwise the preview
        // restarts on the same camera and view.
        boolean isSuccessChangeOrientation = true;

        degree = aDegree;

        if (isRunning()) {
            stopPreview();
            isSuccessChangeOrientation = start(currentCameraID, preview, width, height, degree, fps);
        }

        if(isSuccessChangeOrientation) return 0;
        else return -1;
    }

    public int getCurrentCameraID() {
        return currentCameraID;
    }

    /**
     * 
     * @fn public int changeCamera(int aMode)<br>
     * VideoCapturer will switch between the front and rear camera.
     * @param aMode @n
     * Not used; the camera is always switched to the other one.
     * <dl>
     * 	 <dt>aMode
     * 	 <dd>Not used; the camera is always switched to the other one.
     * </dl>
     * @return @n
     * int -1 or 0.
     * <dl>
     * 	 <dt>-1
     * 	 <dd>change camera fail.
     * 	 <dt>0
     * 	 <dd>change camera success.
     * </dl>
     */
    public int changeCamera(int aMode) {
        // Returns 0 without any change when not running, or when both lookups give the same value.
        // If the switch fails, the previous camera is started again, but -1 is still returned.
        int frontCamera = 0, backCamera = 0;
        boolean isSuccessChangeCamera = true;

        if (isRunning()) {
            int   numberOfCameras = Camera.getNumberOfCameras();   // Support multiple cameras.

            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCamera = i;
                } else {
                    backCamera = i;
                }
            }

            if (currentCameraID == backCamera) {
                if (currentCameraID != frontCamera) {    // To prevent exception for single camera case.
                    stopPreview();
                    isSuccessChangeCamera = start(frontCamera, preview);

                    if (!isSuccessChangeCamera) {
                        start(backCamera, preview);
                    }
                }
            } else if (currentCameraID == frontCamera) {
                if (currentCameraID != backCamera) {   // To prevent exception for single camera case.
                    stopPreview();
                    isSuccessChangeCamera = start(backCamera, preview);

                    if (!isSuccessChangeCamera) {
                        start(frontCamera, preview);
                    }
                }
            }
        }

        if(isSuccessChangeCamera) return 0;
        else return -1;
    }

    /**
     * 
     * @fn public int setCameraFlash(boolean aFlashMode)<br>
     * VideoCapturer will change camera flash mode.
     * @param aFlashMode @n
     * Flash on/off
     * <dl>
     * 	 <dt>aFlashMode
     * 	 <dd>Flash on/off
     * </dl>
     * @return @n
     * int 0.
     */
    public int setCameraFlash(boolean aFlashMode) {
        // Does nothing when the device reports no flash or no camera is open. Always returns 0.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (camera != null) {
                if (aFlashMode) {
                    Camera.Parameters params = camera.getParameters();
                    List<String> flashModes = params.getSupportedFlashModes();

                    // Check if torch mode is supported
                    if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        // Turn on the flash
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }

                    camera.setParameters(params);
                } else {
                    Camera.Parameters params = camera.getParameters();
                    List<String> flashModes = params.getSupportedFlashModes();

                    // Check if off mode is supported
                    if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        // Turn off the flash
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }

                    camera.setParameters(params);
                }
            }
        }

        return 0;
    }

    /**
     * 
     * @fn public int setCameraZoom(int aZoomLevel)<br>
     * VideoCapturer will change camera zoom level.
     * @param aZoomLevel @n
     * zoom-level in integer value
     * <dl>
     * 	 <dt>aZoomLevel
     * 	 <dd>zoom-level in integer value
     * </dl>
     * @return @n
     * int 0.
     * <dl>
     * 	 <dt>0
     * 	 <dd>set camera zoom success.
     * </dl>
     */
    public int setCameraZoom(int aZoomLevel) {
        // Negative levels are ignored. A level above getMaxZoom() leaves the zoom unchanged, but
        // the parameters are still written back.
        if (camera != null && aZoomLevel >= 0) {
            Camera.Parameters params = camera.getParameters();

            if (aZoomLevel <= params.getMaxZoom())
                params.setZoom(aZoomLevel);

            camera.setParameters(params);
        }

        return 0;
    }

    // Switches the preview format to YV12 when the AVC encoder lacks semi-planar (NV21-compatible) input.
    private void changePreviewFormatIfCodecColorIsNotSupportNV21(Camera.Parameters parameters)
    {
        // Starts from the camera's current format. getPreviewFormat() reports it unchanged when
        // the codec takes semi-planar input, when no YV12 preview is offered, or when any step
        // throws.
        previewFormat = parameters.getPreviewFormat();
        MediaCodec mediaCodec = null;

        try {
            // The encoder is created only to read its color formats and is released in finally.
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
            MediaCodecInfo mediaCodecInfo = mediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");

            for (int i = 0; i < codecCapabilities.colorFormats.length; i++) {
                // Semi-planar input is checked first and ends the search, so in that case the
                // camera keeps its own format.
                if(codecCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                    return;
            }

            for (int i = 0; i < codecCapabilities.colorFormats.length; i++) {
                if(codecCapabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    // Camera callback needs to be converted from NV21 to YV12 pixel format.
                    // (Codec does not have NV21 pixel format.)
                    List<Integer> previewFormats = parameters.getSupportedPreviewFormats();

                    for(int j = 0; j < previewFormats.size(); j++) {
                        int format = previewFormats.get(j);

                        if(format == ImageFormat.YV12) {
                            previewFormat = format;
                            parameters.setPreviewFormat(previewFormat);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
        }
    }

    /**
     * 
     * @fn public int getPreviewFormat()<br>
     * To get a value of ImageFormat for current image format
     * @return @n
     * int Image format to indicate the color spaces ands layout
     * <dl>
     * 	 <dt>int
     * 	 <dd>Image format to indicate the color spaces ands layout
     * </dl>
     */
    public int getPreviewFormat()
    {
        // ImageFormat.UNKNOWN until a start reaches the format check.
        return previewFormat;
    }

    /**
     * 
     * @fn public Encoder getEncoder()<br>
     * To get the Encoder which is used in VideoCapturer.
     * @return @n
     * <dl>
     * 	 <dt>Encoder
     * 	 <dd>Object of Encoder
     * </dl>
     */
    public Encoder getEncoder(){
        return encoder;
    }

    /**
     * 
     * @fn public void setEncoder(Encoder aEncoder)<br>
     * To set any specific Encoder to VideoCapturer.
     * @param aEncoder @n
     * object of class Encoder
     * <dl>
     * 	 <dt>aEncoder
     * 	 <dd>object of class Encoder
     * </dl>
     */
    public void setEncoder(Encoder aEncoder){
        encoder = aEncoder;
    }

    /**
     * 
     * @fn public void setFps(float aFps)<br>
     * To set Fps to VideoCapturer.
     * @param aFps @n
     * set capture frame-rate per second.
     * <dl>
     * 	 <dt>aFps
     * 	 <dd>set capture frame-rate per second.
     * </dl>
     */
    public void setFps(float aFps){
        // The frame throttle and timestamps use the new value at once. The camera's fps range
        // changes only on the next start.
        fps = aFps;
    }

    /** Receives captured video data and capture errors of VideoCapturer. */
    public interface VideoCaptureDelegate {
        /**
         * 
         * @fn void onVideoCapturerError(int error, String reason)<br>
         * Called to give information about VideoCapturer from which error is found.
         * @param error @n
         * Video-capture error from video capture error listener
         * @param reason @n
         * Description of the error
         * <dl>
         *   <dt>int error
         *   <dd>Video-capture error from video capture error listener
         *   <dt>String reason
         *   <dd>Description of the error
         * </dl>
         */
        public void onVideoCapturerError(int error, String reason);

        /**
         *
         * @fn void onCameraResolutionChanged(int width, int height)<br>
         * Called when the camera resolution changes.
         * @param width @n
         * Captured video width
         * <dl>
         *   <dt>int width
         *   <dd>Captured video width
         * </dl>
         * @param height @n
         * Captured video height
         * <dl>
         *   <dt>int height
         *   <dd>Captured video height
         * </dl>
         */
        public void onCameraResolutionChanged(int width, int height);

        /**
         * 
         * @fn void onVideoCapturedData(QueueElement queElement)<br>
         * Called to inform the delegate when captured data is generated.
         * @param queElement @n
         * object of class QueueElement holding a raw video frame
         * <dl>
         *   <dt>queElement
         *   <dd>object of class QueueElement holding a raw video frame
         * </dl>
         */
        public void onVideoCapturedData(QueueElement queElement);
    }

}
