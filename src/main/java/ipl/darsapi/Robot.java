package ipl.darsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ipl.darsapi.category.Base;
import ipl.darsapi.category.Contact;
import ipl.darsapi.category.ContentsCtrl;
import ipl.darsapi.category.CustomMessage;
import ipl.darsapi.category.HardwareCommon;
import ipl.darsapi.category.HardwareT1;
import ipl.darsapi.category.ImageProcessing;
import ipl.darsapi.category.IoT;
import ipl.darsapi.category.Location;
import ipl.darsapi.category.Multimedia;
import ipl.darsapi.category.Net;
import ipl.darsapi.category.SoundProcessing;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main class of DARS API
 * 
 * It works as follows.
 * -> Need to initialize first. {@link #initialize(int, int)}
 * -> After that, you can connect the robots. {@link #connect(ipl.darsapi.Robot.OnConnectionEventListener)} or {@link #connectToRobot(int, ipl.darsapi.Robot.OnConnectionEventListener)}
 * -> After connecting to the robot you can control that robot.
 * -> If you uninitialize, It stops all action of robots. {@link #uninitialize()}
 * 
 * Moreover, you can see more {@link ipl.darsapi.Category}.
 * Each category has own functionality. (Net, Multimedia, IoT, etc...)
 * 
 */
public class Robot {
    
    private static final String TAG = "Robot";
    
    // Action string for Uninitialized event from TotalApp
    private static final String ACTION_ROBOT_UNINIT = "action.robot.uninit";
    
    // Action string for Initialized event from TotalApp
    private static final String ACTION_ROBOT_INIT = "action.robot.init";
    
    // Action string for Initialized failure event from TotalApp
    private static final String ACTION_ROBOT_INIT_FAIL = "action.robot.init.fail";
    
    // Action string for request register robot to TotalApp
    private static final String ACTION_REQUEST_REGISTER = "global.ipl.iop.request.register";
    
    // Action string for request unregister robot to TotalApp
    private static final String ACTION_REQUEST_UNREGISTER = "global.ipl.iop.request.unregister";
    
    // Action string for registered robot to TotalApp
    private static final String ACTION_REGISTERED = "global.ipl.iop.registered";
    
    // Action string for Register refused robot in TotalApp
    private static final String ACTION_REGISTER_REFUSED = "global.ipl.iop.register.refused";
    
    // Action string for release robot to TotalApp
    private static final String ACTION_RELEASED = "global.ipl.iop.released";
    
    // Action string for current using application
    private static final String ACTION_USING_CURRENTLY = "global.ipl.iop.using.currently";
    
    // Action string for check using application
    private static final String ACTION_CHECK_USING = "global.ipl.iop.check.using";
    
    // Default connection timeout
    private static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    
    // Receive timeout of library
    private static final int DEFAULT_RECEIVE_TIMEOUT = 5000;
    
    // Interval time of ping
    private static final int PING_TIMER_DELAY = 1000;
    
    // Timeout time of ping
    private static final int PING_TIMER_TIMEOUT = 10000;
    
    // Port of Daros server
    private static final int DAROS_LOCAL_PORT = 51408;
    
    // Total application package name
    private static final String TotalAppPackageName = "global.ipl.daris.t1.ijinihub";

    /**
     * SUCCESS string
     */
    public static final String ResultSuccess = "SUCCESS";
    
    /**
     * FAIL string
     */
    public static final String ResultFail = "FAIL";
    
    
    /**
     * Category name - common command
     */
    public static final String CategoryBase = "BASE_BLOCK";
    
    /**
     * Category name - net connect command
     */
    public static final String CategoryNet = "NET_CONNECT";
    
    /**
     * Category name - location command
     */
    public static final String CategoryLocation = "LOCATION";
    
    /**
     * Category name - multimedia command
     */
    public static final String CategoryMultimedia = "MULTIMEDIA";
    
    /**
     * Category name - sound processing command
     */
    public static final String CategorySoundProcessing = "SOUND_PROCESSING";
    
    /**
     * Category name - image processing command
     */
    public static final String CategoryImageProcessing = "IMAGE_PROCESSING";
    
    /**
     * Category name - IoT command
     */
    public static final String CategoryIoT = "IOT";
    
    /**
     * Category name - custom message command
     */
    public static final String CategoryCustomMessage = "CUSTOM_MESSAGE";
    
    /**
     * Category name - hardware common command
     */
    public static final String CategoryHardwareCommon = "HARDWARE_COMMON";
    
    /**
     * Category name - hardware t1 command
     */
    public static final String CategoryHardwareT1 = "HARDWARE_T1";
    
    /**
     * Category name - contact command
     */
    public static final String CategoryContact = "CONTACT";
    
    /**
     * Category name - contents ctrl command
     */
    public static final String CategoryContentsCtrl = "CONTENTS_CTRL";


    
    
    /**
     * Normal Finish
     */
    public static final int ReasonNormal = 0;
    
    
    /**
     * System failure
     */
    public static final int ReasonSystemFail = -1;
    
    /**
     * Unable connect daros system 
     */
    public static final int ErrorConnectionFailed = -3;
    
    /**
     * No content
     */
	public static final int ReasonNoContents = -2;

 	/**
	 * Power ownership request receiver(Already another robot management server acts as a controller)
	 */
	public static final int ReasonExeclusivePower = -4;
	
 	/**
	 * Power ownership request receiver(Other devices are connected as a robot management server)
	 */
	public static final int ReasonExeclusiveNetwork = -5;

 	/**
	 * Power ownership request receiver(Duplication request)
	 */
	public static final int ReasonDuplicaiteReq = -6;
 	
    /**
     * If client don't receive response during timeout cycle, received this.
     */
    public static final int ReasonReceiveTimeout = -1002;
    
    /**
     * If the ping reports a timeout, received this.
     */
    public static final int ReasonPingTimeout = -1003;
    
    /**
     * Disconnected by self.
     */
    public static final int ReasonDisconnectBySelf = -1000;

    /**
     * Server finished during robot side.
     */
    public static final int ReasonRobotRoppFinished = -1011;

    /**
     * If connection to robot is not established within connection timeout, received this.
     */
    public static final int ReasonConnectionTimeout = -1001;
    
    /**
     * Already Connected Remove service.
     */
    public static final int ReasonAlreadyRemoteConnected = -1010;
    
    /**
     * Singleton instance
     */
    private static Robot instance = null;
    
    /**
     * Receive timeout
     */
    private int receiveTimeOut = DEFAULT_RECEIVE_TIMEOUT;
    
    /**
     * Delay time of ping
     */
    private int pingDelay = PING_TIMER_DELAY;
    
    /**
     * Ping timeout time
     */
    private int pingTimeout = PING_TIMER_TIMEOUT;
    
    /**
     * Connection timeout time
     */
    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    
    /**
     * IOP is initialized?
     */
    private boolean isInitialized = false;
    
    /**
     * Connected Robot? 
     */
    private boolean isConnectedRobot = false;
    
    /**
     * Connected Robot's Remote service ?
     */
    private boolean isConnectedRemote = false;
    
    /**
     * Android application context
     */
    private Context context = null;
    
    /**
     * Event listener for Connection
     */
    private OnConnectionEventListener onConnectionEventListener = null;
    
    private OnRobotListListener onRobotListListener = null;
    
    /**
     * Is remote type (or Local type)
     * true : remote type
     * false : local type
     */
    private boolean isRetmote = false;
    
    /**
     * timer for ping
     */
    private Timer timer = null;
    
    /**
     * is broadcast registered?
     */
    private boolean isRegisterBroadcast = false;

    private int iContentsID = 0;    /**< Contents ID */
    private int iApplicationID = 0; /**< Application ID */

    private long clientID = 0;    /**< Client AP client ID */
    
	/**
	 * Remote ID(robot's device id) <br/>
	 * it is valid when connect to robot
	 */
	private String remoteID = null;
	
	/**
	 * My ID <br/>
	 * it is valid when connect to robot
	 */
	private String myID = null;
	
	/**
	 * Commonscenario version string
	 */
	private String commonScenarioVersion = "";
	
    /**
     * Event listener for Initializing
     */
	private OnInitializeEventListener onInitializeEventListener = null;
	
    /**
     * Event listener for file receive
     */
	private OnFileReceiverListener onFileReceiverListener = null;
	
    /**
     * Event listener for file transfer
     */
	private OnFileTransferListener onFileTransferListener = null;
	
    /**
     * Event listener for relialbe link refresh
     */
	private OnReliableLinkRefreshListener onReliableLinkRefreshListener = null;
	
    /**
     * Receive broadcast
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d(TAG, "onReceive action : " + action);
			
			if(action.equals(ACTION_ROBOT_UNINIT))
			{
				uninitialize();
				String currentUsingApp = intent.getStringExtra("current_using_app");
				
				if(onInitializeEventListener != null)
					onInitializeEventListener.onUninitialized(currentUsingApp);
				

			}
			else if(action.equals(ACTION_ROBOT_INIT))
			{
				try {
					int localClientId = intent.getIntExtra("client_id", 0);
					final int iRes = internalInitialize2(iContentsID, iApplicationID, localClientId);
					
					Logger.d(TAG, "onInitializeEventListener : " + onInitializeEventListener);
					if(iRes == ReasonNormal)
					{
						if(onInitializeEventListener != null)
							onInitializeEventListener.onInitialized();
					}else
					{
						if(onInitializeEventListener != null) 
							onInitializeEventListener.onInitializeFailed("");
					}
					
				} catch (Exception e) {					
					e.printStackTrace();
					if(onInitializeEventListener != null) 
						onInitializeEventListener.onInitializeFailed("");
				}
			}else if(action.equals(ACTION_ROBOT_INIT_FAIL)){
				String currentUsingApp = intent.getStringExtra("current_using_app");
				if(onInitializeEventListener != null) 
					onInitializeEventListener.onInitializeFailed(currentUsingApp);

				
			}
		}
    	
    };
    
    /**
     * Handler object in order the robot actions.
     */
    private Handler robotHandler = new Handler(Looper.getMainLooper())
    {
    	public void handleMessage(android.os.Message msg) 
    	{
    		switch(msg.what)
    		{
    		case 0:
    			onHandleRobotList();
	        	break;
    		case 1:	// connection timeout
    			android.os.Message msgClosed = android.os.Message.obtain();
    			msgClosed.what = 2;
    			msgClosed.arg1 = ReasonConnectionTimeout;
    			this.sendMessage(msgClosed);
    			
    			break;
	        case 2:	// disconnect
	        	this.removeMessages(1);	// remove connection timeout message
	        	
	        	isConnectedRemote = isConnectedRobot = false;
	        	stopTimer();

	        	Logger.i(TAG, "onRobotDisconnected reason : " + msg.arg1
	        			+ " onConnectionEventListener : " + onConnectionEventListener);
	        	if(onConnectionEventListener != null) {
	        		onConnectionEventListener.onRobotDisconnected(msg.arg1);
	        	}
	        	
	        default:
        		break;
    		}
    	}
    };
    
    /**
     * Message Handler
     */
	private Handler handler = new Handler(Looper.getMainLooper())
    {
		public void handleMessage(android.os.Message msg) 
    	{
    		Logger.d(TAG, "handleMessage msg.what : " + msg.what);
    		
    	
    	    	try
    	    	{
	    		switch(msg.what)
	    		{
			    case 0:
			    {
			    	break;
			    }

			    case Iop.DARSAPI_MESSAGE_CONNECTED:
			    {
			    	break;
			    }

			    // server closed
			    case Iop.DARSAPI_MESSAGE_CONNECTION_CLOSED:
			    {
			    	sendCloseMessage(ReasonNormal);
			    	break;
			    }

			    case Iop.DARSAPI_MESSAGE_ACCESS_SUCCESS:
			    {
			    	break;
			    }

			    // connect error
			    case Iop.DARSAPI_MESSAGE_ACCESS_REFUSED:
			    {
			    	Iop.IopObject iopObj = (Iop.IopObject)msg.obj;

			    	switch(iopObj.m_Type)
			    	{
			    	case INT:
			    		{
			    			int iRes = (int)iopObj.m_obj;
							if(iRes == -2 ||
								iRes == -1){
								// unable connect daros server
								sendCloseMessage(ErrorConnectionFailed);
							}else if(iRes == -102){
								// no contents
								sendCloseMessage(ReasonNoContents);
							}else if(iRes == -110){
								// already another robot management server connected
								// execlusive power
								sendCloseMessage(ReasonExeclusivePower);
							}else if(iRes == -111){
								// already robot management server connected
								sendCloseMessage(ReasonExeclusiveNetwork);
							}else if(iRes == -112){
								// duplicated request
								sendCloseMessage(ReasonDuplicaiteReq);
							}else{
								// etc...
								sendCloseMessage(ReasonSystemFail);
							}
							
			    		}break;

				    default:
					{						
					}


			    	}
			    	
			    	break;
			    }
			    // file transferred
			    case Iop.DARSAPI_MESSAGE_FILE_TRANSFERED:
			    {
			    	if(onFileTransferListener != null)
			    	{
				    	Iop.IopObject iopObj = (Iop.IopObject)msg.obj;

				    	switch(iopObj.m_Type)
				    	{
				    	case INT:
				    		{
				    			int iRes = (int)iopObj.m_obj;
								onFileTransferListener.onFileTransferred(iRes);
								onFileTransferListener = null;								
				    		}break;
				    	}
			    	}
			    	
				    break;
			    }
			    // file received
			    case Iop.DARSAPI_MESSAGE_FILE_RECEIVED:
			    {
			    	if(onFileReceiverListener != null)
			    	{
					Iop.IopObject iopObj = (Iop.IopObject)msg.obj;

					switch(iopObj.m_Type)
					{
					case STRING:
						{
							String filePath = (String)iopObj.m_obj;
							onFileReceiverListener.onFileReceived(filePath);
							onFileReceiverListener = null;
						}break;
					}
			    	}
			    	
				    break;
			    }
			    // file transfer error
			    case Iop.DARSAPI_MESSAGE_FILE_TRANSERROR:
			    {
			    	if(onFileTransferListener != null)
			    	{
				    	Iop.IopObject iopObj = (Iop.IopObject)msg.obj;

				    	switch(iopObj.m_Type)
				    	{
				    	case INTARRAY:
				    		{
				    			int[] iRes = (int[])iopObj.m_obj;
								onFileTransferListener.onFileTransferError(iRes[0], iRes[1]);
				    		}break;
				    	}
				    	
				    	onFileTransferListener = null;
			    	}

			    	if(onFileReceiverListener != null)
			    	{
					Iop.IopObject iopObj = (Iop.IopObject)msg.obj;
		
					switch(iopObj.m_Type)
					{
					case INTARRAY:
						{
							int[] iRes = (int[])iopObj.m_obj;
							onFileReceiverListener.onFileRequestError(iRes[0], iRes[1]);
						}break;
					}
					
					onFileReceiverListener = null;
			    	}

				    break;
			    }
				
			    // reliable links refreshed
			    case Iop.DARSAPI_MESSAGE_RELIABLELINK_REFRESHED:
			    {
			    	if(onReliableLinkRefreshListener != null)
			    	{
						Iop.IopObject iopObj = (Iop.IopObject)msg.obj;
	
						switch(iopObj.m_Type)
						{
						case INT:
							{
								int iRefreshCount = (int)iopObj.m_obj;
								onReliableLinkRefreshListener.onReliableLinkRefreshed(iRefreshCount);
								onReliableLinkRefreshListener = null;
							}break;
						}
			    	}
			    	
				    break;
			    }

			    // robot side finished
			    case Iop.DARSAPI_MESSAGE_SESSION_CLOSED:
			    {
			    	sendCloseMessage(ReasonRobotRoppFinished);
			    	break;
			    }



			    // protocol string received
			    case Iop.DARSAPI_MESSAGE_COMMAND_RECEIVED:
			    {
			    	Iop.IopObject iopObj = (Iop.IopObject)msg.obj;
			    	if(iopObj.m_Type != Iop.OBJECT_TYPE.STRING) {
			    		break;
			    	}
			    	
			    	String data = (String)iopObj.m_obj;


		    		Logger.d(TAG, "handleMessage data : " + data);
		    		
		    		Message message = null;
		    		boolean isTRReport = false;
		    		
			    	message = new Message();
			    	try
			    	{
				    	message.parse(data);
				    	
				    	isTRReport = message.getTr().equals("REPORT");
			    	}catch(Exception e)
			    	{
			    		e.printStackTrace();
			    		return;
			    	}
			    	
			    
		    		if(isTRReport && message.getCategory().equals("NET_CONNECT") &&
		    				message.getMainCmd().equals("CONNECTED"))
		    		{
		    			// common scenario version
		    			commonScenarioVersion = message.getReserved1();
		    			
		    		
		    			String data1 = message.getData1();
		    			
		    			if(Integer.parseInt(data1) < 0)	// if data1 value < 0, this IS Local Remote type
		    			{
		    				// Remote Connected!!
		    				
		    				remoteID = null;
		    				String remoteId = message.getReserved2()[0];	// is it remoteID?
		    				if(remoteId != null && !remoteId.equals("NONE") && !remoteId.equals("0") && remoteId.length() > 0)
		    				{
		    					remoteID = remoteId;
		    				}
		    				
		    				if(!data1.equals(myID))
		    				{
		    					myID = data1;
				    			isConnectedRobot = true;
				    			
				    			if(onConnectionEventListener != null)
				    			{
				    				onConnectionEventListener.onRobotConnected();
				    			}
		    				}
			    			if(remoteID != null && onConnectionEventListener != null)
			    				onConnectionEventListener.onRemoteConnected(remoteID);
			    				
		    			}else
		    			{	// This is Remote Remote type
		    				robotHandler.removeMessages(1);	// remove connection timeout message
		    				
		    				myID  = remoteID = data1;
			    			isConnectedRemote = true;
			    			isConnectedRobot = true;
			    			
			    			if(isRetmote)
			    			{
    			    			if(onConnectionEventListener != null)
    			    				onConnectionEventListener.onRobotConnected();

									// start ping
									Net.getInstance(context).startPing(getPingTimeout(), null);
									stopTimer();
							    	timer = new Timer();
							    	timer.schedule(new TimerTask(){
							            public void run() {
										long lastReceiveResponseTime = Category.getLastReceiveResponseTime();
	
										Logger.d(TAG, "lastReceiveResponseTime : " 
												+ lastReceiveResponseTime 
												+ " receiveTimeOut : " + receiveTimeOut
												+ " diff : " + (System.currentTimeMillis() - lastReceiveResponseTime));
										if(lastReceiveResponseTime != 0 && 
												(System.currentTimeMillis() - lastReceiveResponseTime > receiveTimeOut)) {
											
											// TIMEOUT Response
											if(Category.getLastRequestTime() != 0) {
												sendCloseMessage(ReasonReceiveTimeout);
											}
											return;
										}
										Net.getInstance(context).ping(null);
								    	}
							            
							        }, pingDelay, pingDelay);
				    			

			    			}
			    			else
			    			{
			    				if(onConnectionEventListener != null)
			    					onConnectionEventListener.onRemoteConnected(data1);
			    			}
		    			}
		    		}else if(message.getTr().equals("REPORT") && message.getCategory().equals("NET_CONNECT")
		    				&& message.getMainCmd().equals("DISCONNECTED"))
		    		{
		    			if(isRetmote) {
		    				// If Disconnect by robot server
		    				sendCloseMessage(ReasonNormal);
		    			}else {
			    			if(onConnectionEventListener != null)
			    			{
				    			String data1 = message.getData1();
			
			    				onConnectionEventListener.onRemoteDisconnected(data1);
			    			}
		    			}
		    		}else
		    		{
		    			Category c = getCategory(message.getCategory());
		    			if(message.getCategory().equals("RELATIONSHIP"))
		    				c = getCategory("BASE_BLOCK");
		    			
		    			if(c != null)
		    			{
		    				if(c.name.equals("NET_CONNECT")) {
				    			String mainCmd = message.getMainCmd();
				    			switch(mainCmd) {
				    			case "PING":
					    			String tr = message.getTr();
					    			switch(tr) {
					    			case "REPORT":
					    				String subCmd1 = message.getSubCmd1();
						    			switch(subCmd1) {
						    			case "TIMEOUT":
						    				sendCloseMessage(ReasonPingTimeout);
						    				break;
						    			}
						    			
					    				break;
					    			}
					    			
				    				break;
				    			}
		    				}
		    				
		    				
		    				c.parse(message);
		    			}
		    		}

	    			break;
			    }
				    
			    case Iop.DARSAPI_MESSAGE_CUSTOMDATA_RECEIVED:
			    {
			    	break;
			    }
			    // system failure
			    case Iop.DARSAPI_MESSAGE_DATARELAY_FAILED:
			    {
			    	sendCloseMessage(ReasonSystemFail);
			    	break;
			    }
			    case Iop.DARSAPI_MESSAGE_MEDIA_ABILITY:
			    {
			    	break;
			    }
			    case 21:
			    {
			    	break;
			    }
			    case 20:
			    {
			    	break;
			    }
			    
    	    	}
    	    	}catch(Exception e)
    	    	{
    	    		e.printStackTrace();
    	    	}
    	}
    };
    

    /**
     * Making singleton instance
     * @param context android context
     * @return instance of this class
     */
    public static Robot getInstance(Context context)
    {
    	if(instance == null) {
    		instance = new Robot(context);
    	}
    	return instance;
    }
    
    /**
     * Constructor of this
     * @param context context
     */
    private Robot(Context context)
    {
    	this.context = context;
    }
    
    /**
     * Is initialized by robot?
     * @return Is initialized by robot?
     */
    public boolean isInitialized() {
    	return isInitialized;
    }
    
    /**
     * Is connected to robot?
     * @return Is connected to robot?
     */
    public boolean isConnectedRobot() {
    	return isConnectedRobot;
    }

    /**
     * Get application version. (see {@link PackageInfo#versionName versionName})
     * @return application version name
     */
    public String getVersion() {
    	if(context != null) {
	    	try {
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else {
    		Log.e(TAG, "getVersion context null");
    	}
    	return "";
    }
    
    /**
     * Get common scenario version.
     * @return Scenario version name
     */
    public String getCommonScenarioVersion() {
    	return commonScenarioVersion;
    }
    
    /**
     * Initialize IOP interface.<br/><br/>
     * <b>Warning!!! 'contentsID' value need "valid or correct" value.</b>
     * @param contentsID contentsID
     * @param applicationID applicationID
     * @return 0, or -1 when the native library fails to initialize
     * @throws Exception
     */
    public int initialize(int contentsID, int applicationID) throws Exception
    {
    	uninitialize();
    	
    	isRetmote = false;
    	
    	return internalInitialize(contentsID, applicationID);
    }
    
    /**
     * Initialize IOP interface.<br/><br/>
     * <b>Warning!!! 'contentsID' value need "valid or correct" value.</b>
     * @param contentsID contentsID
     * @param applicationID applicationID
     * @param listener Event listener for Initializing
     * @return Is initialized ok?
     * @throws Exception
     */
    public int initialize(int contentsID, int applicationID, OnInitializeEventListener listener) throws Exception
    {
    	uninitialize();
    	
    	isRetmote = true;
    	
    	iContentsID = contentsID;
    	iApplicationID = applicationID;
        onInitializeEventListener = listener;
    	

		Logger.d(TAG, "isPackageInstalled(TotalAppPackageName,context.getPackageManager()) : " + isPackageInstalled(TotalAppPackageName,context.getPackageManager()));
		if(!isPackageInstalled(TotalAppPackageName,context.getPackageManager()))
		{
			throw new Exception("TotalApp is not installed.");
		}
    	

    	IntentFilter iFilter = new IntentFilter();
        
        iFilter.addAction(ACTION_ROBOT_INIT);
    	iFilter.addAction(ACTION_ROBOT_UNINIT);
        iFilter.addAction(ACTION_ROBOT_INIT_FAIL);
       
    	// Only this app's own RobotBroadcastReceiver sends these actions; from Android 13 on, other apps cannot.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    		context.getApplicationContext().registerReceiver(broadcastReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
    	else
    		context.getApplicationContext().registerReceiver(broadcastReceiver, iFilter);
    	isRegisterBroadcast = true;
    	

    	Intent rbrsIntent = new Intent();
    	rbrsIntent.setPackage(TotalAppPackageName);
        rbrsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    	rbrsIntent.setAction(ACTION_REQUEST_REGISTER);
    	rbrsIntent.putExtra("package_name", context.getPackageName());
    	
    	context.sendBroadcast(rbrsIntent);
    	
    	
    	return ReasonNormal;
    }

    /**
     * Initialize IOP interface.<br/><br/>
     * <b>Warning!!! 'contentsID' value need "valid or correct" value.</b>
     * @param contentsID contentsID
     * @param applicationID applicationID
     * @param clientID clientID
     * @return Is initialized ok?
     * @throws Exception
     */
    public int initialize2(int contentsID, int applicationID, int clientID) throws Exception
    {
    	uninitialize();
    	
    	isRetmote = true;
    	
    	iContentsID = contentsID;
    	iApplicationID = applicationID;
    	
    	return internalInitialize2(iContentsID, iApplicationID, clientID);
    }
    

    /**
     * Uninitialize IOP interface.<br/>
     * Call this method when you don't use robot any more.<br/><br/>
     * @return Is uninitialized ok?
     */
    public int uninitialize() 
    {
    	Logger.d(TAG, "uninitialize isInitialized : " + isInitialized);
    	
    	if(isRegisterBroadcast) {
	    	isRegisterBroadcast = false;
	    	try {
	    		context.getApplicationContext().unregisterReceiver(broadcastReceiver);
	    	}catch (Exception e) {
	    	}
    	}

    	if(timer != null) {
    		timer.cancel();
    	}
    	timer = null;
    	
    	if(isInitialized) {
			Logger.d(TAG, "############ cleanUp start ############ ");
    		Iop.cleanUp();
			Logger.d(TAG, "############ cleanUp end ############ ");
    		
        	if(isPackageInstalled(TotalAppPackageName,context.getPackageManager())) {
        		Intent rbrsIntent = new Intent();
        		rbrsIntent.setPackage(TotalAppPackageName);
        		rbrsIntent.setAction(ACTION_RELEASED);
        		rbrsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        		rbrsIntent.putExtra("package_name", context.getPackageName());
        		context.sendBroadcast(rbrsIntent);
        	}
	        	
    	}
    	
    	isInitialized = false;
    	isConnectedRobot = isConnectedRemote = false;
    	isRetmote = false;

    	onConnectionEventListener = null;
    	
    	Category.clear();
    	
    	return 0;
    }
    /**
     * Cleanup IOP without finishing contents.<br/>
     * Call this method when you don't use robot any more.<br/><br/>
     * @param listener Event listener
     * @return Is uninitialized ok?
     */
    public int uninitializeWithoutFinishContents(final OnUninitializeListener listener)
    {
    	Logger.d(TAG, "uninitializeWithoutFinishContents isInitialized : " + isInitialized);

		((Net) (getCategory("NET_CONNECT"))).finishActivity(false , new OnResponseListener() {
			
			@Override
			public int onResponse(int result, String tr) {
				
		    	if(isRegisterBroadcast) {
			    	isRegisterBroadcast = false;
			    	try {
			    		context.getApplicationContext().unregisterReceiver(broadcastReceiver);
			    	}catch (Exception e) {
			    	}
		    	}

		    	if(timer != null) {
		    		timer.cancel();
		    	}
		    	timer = null;
		    	
		    	if(isInitialized) {
					Logger.d(TAG, "############ cleanUp start ############ ");
		    		Iop.cleanUp();
					Logger.d(TAG, "############ cleanUp end ############ ");
		    		
		        		Intent rbrsIntent = new Intent();
		        		rbrsIntent.setPackage(TotalAppPackageName);
		        		rbrsIntent.setAction(ACTION_RELEASED);
		        		rbrsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		        		rbrsIntent.putExtra("package_name", context.getPackageName());
		        		context.sendBroadcast(rbrsIntent);
			        	
		    	}
		    	
		    	isInitialized = false;
		    	isConnectedRobot = isConnectedRemote = false;
		    	isRetmote = false;

		    	onConnectionEventListener = null;
		    	
		    	Category.clear();
		    	
				if(listener != null) {
					listener.onUninitialized();
				}
				
				return 0;
			}
		});

    	return 0;
    }
    
    /**
     * Only use at Robot application (local type).<br/>
     * @param listener Event listener for Connection
     * @return Is connected ok?
     * @throws Exception
     */
    public int connect(OnConnectionEventListener listener) throws Exception
    {
    	if(!isInitialized) {
    		throw new Exception("Robot is not initialized.");
    	}
    	
    	if(isRetmote) {
    		throw new Exception("Wrong initialized. initialize isRobotApp false");
    	}

        Category.clear();
        
    	int iRes = Iop.connectDirect("127.0.0.1", DAROS_LOCAL_PORT, 0);

    	Logger.d(TAG, "connect Direct iRes : " + iRes);
		
		if(iRes == Iop.DARSAPI_ERROR_SUCCESS || iRes == Iop.DARSAPI_ERROR_WAIT_FOR_RESULT) {
			onConnectionEventListener = listener;
			return ReasonNormal;
		}
		else if(iRes == Iop.DARSAPI_ERROR_CONNECTION_FAILED) {
			throw new Exception("Connect to DAROS system failed - Check network permission or Check Local Daros system");
		}else {
			throw new Exception("Connect to DAROS system failed: " + iRes);
		}
    }

    /**
     * Connect to Robot<br/>
     * Need robot id. (if you don't know robot id you need to call {@link #getRobotList(OnRobotListListener)}) 
     * @param robotType Robot id
     * @param listener Event listener for Connection
     * @return Is connected ok?
     * @throws Exception
     */
    public int connectToRobot(int robotType, OnConnectionEventListener listener) throws Exception
    {
    	if(!isInitialized) {
    		throw new Exception("Robot is not initialized.");
    	}
    	
        Category.clear();
        
    	int iRes = Iop.connectTo(robotType, iContentsID);

    	Logger.d(TAG, "connect connectTo iRes : " + iRes);
		
		if(iRes == Iop.DARSAPI_ERROR_SUCCESS || iRes == Iop.DARSAPI_ERROR_WAIT_FOR_RESULT) {
	    	robotHandler.removeMessages(1);
	    	robotHandler.sendEmptyMessageDelayed(1, connectionTimeout);
			
			onConnectionEventListener = listener;
			return ReasonNormal;
		}
		else if(iRes == Iop.DARSAPI_ERROR_CONNECTION_FAILED) {
			throw new Exception("Connect to DAROS system failed - Check network permission or Check Local Daros system");
		}else {
			throw new Exception("Connect to DAROS system failed: " + iRes);
		}
    }

    /**
     * Disconnect from robot<br/>
     * If you call this method, the application does not receive any events from robot.<br/><br/>  
     * @return Is disconnected ok?
     */
    public int disconnect()
    {
    	isConnectedRobot = isConnectedRemote = false;
    	onConnectionEventListener = null;
    	
    	robotHandler.removeMessages(1);
    	stopTimer();
    	
    	int iRes = Iop.disconnect();
    	Category.clear();
    	
    	return iRes;
    }

    
    public int sendFile(String srcPath, String dstPath, OnFileTransferListener listener)
    {    	
    	onFileTransferListener = listener;
    	return Iop.sendFile(srcPath, dstPath);
    }
    
    public int requestFile(String srcPath, String dstPath, OnFileReceiverListener listener)
    {
    	onFileReceiverListener = listener;
    	return Iop.requestFile(srcPath, dstPath);
    }

    public int refreshReliableLinks(OnReliableLinkRefreshListener listener)
    {
    	onReliableLinkRefreshListener = listener;
    	return Iop.refreshReliableLinks();
    }
    
    /**
     * Get reference of category class<br/>
     * If you call this method, you can receive reference of certain category<br/>
     * ex ) For using location category. {@code Location locCategory = (Location)robotObject.getCategory(CategoryLocation);}
     * @param category Category name
     * @return Category of reference {@link Location}, {@link Net}, etc...
     */
    public Category getCategory(String category)
    {
    	switch(category)
    	{
    		case CategoryBase:
    			return Base.getInstance(context);
    		case CategoryNet:
    			return Net.getInstance(context);
    		case CategoryLocation:
    			return Location.getInstance(context);
    		case CategoryMultimedia:
    			return Multimedia.getInstance(context);
    		case CategorySoundProcessing:
    			return SoundProcessing.getInstance(context);
    		case CategoryImageProcessing:
    			return ImageProcessing.getInstance(context);
    		case CategoryIoT:
    			return IoT.getInstance(context);
    		case CategoryCustomMessage:
    			return CustomMessage.getInstance(context);
    		case CategoryHardwareCommon:
    			return HardwareCommon.getInstance(context);
    		case CategoryHardwareT1:
    			return HardwareT1.getInstance(context);
    		case CategoryContact:
    			return Contact.getInstance(context);
    		case CategoryContentsCtrl:
    			return ContentsCtrl.getInstance(context);
    	}
    	
    	return null;
    }
    
    /**
     * Is remote type?
     * @return Is remote type?
     */
    public boolean isRetmote() {
    	return isRetmote;
    }

    /**
     * Get connection timeout(ms)
     * @return connection timeout
     */
    public int getConnectionTimeout() {
    	return connectionTimeout;
    }
    
    /**
     * Set connection timeout(ms)
     * @param connectionTimeout connection timeout
     */
    public void setConnectionTimeout(int connectionTimeout) {
    	this.connectionTimeout = connectionTimeout;
    }

    /**
     * Get Receive timeout(ms)<br/>
     * response error 
     * @return receive timeout
     */
    public int getReceiveTimeOut() {
    	return receiveTimeOut;
    }
    
    /**
     * Set Receive timeout(ms)<br/><br/>
     * If you don't set this value, receiveTimeout value is {@link #DEFAULT_RECEIVE_TIMEOUT}
     * @param receiveTimeOut receive timeout
     */
    public void setReceiveTimeOut(int receiveTimeOut) {
    	this.receiveTimeOut = receiveTimeOut;
    }
    
    /**
     * Get Ping delay(ms)<br/><br/>
     * ping cycle
     * @return ping delay
     */
    public int getPingDelay() {
    	return pingDelay;
    }
    
    /**
     * Set Ping delay(ms)<br/>
     * ping cycle
     * @param pingDelay ping delay
     */
    public void setPingDelay(int pingDelay) {
    	this.pingDelay = pingDelay;
    }
    
    /**
     * Get Ping timeout(ms)<br/><br/>
     * To send ping request and decide that ping is timeout
     * @return ping timeout
     */
    public int getPingTimeout() {
    	return pingTimeout;
    }

    /**
     * Set Ping timeout(ms)<br/><br/>
     * If you don't set this value, pingTimeout value is {@link #PING_TIMER_TIMEOUT}
     * @param pingTimeout ping timeout
     */    
    public void setPingTimeout(int pingTimeout) {
    	this.pingTimeout = pingTimeout;
    }
    
    /**
     * Get robot list<br/><br/>
     * If you call this method, you can receive robot list<br/>
     * (can Asynchronous, see {@link OnRobotListListener}<br/><br/>
     * @param listener robot list listener
     * @return {@link Robot#ReasonNormal}
     */
    public int getRobotList(OnRobotListListener listener)
    {
    	onRobotListListener = listener;
    	onHandleRobotList();
    	return 0;
    }

    /**
     * Set Server mode by robot type<br/><br/>
     * @param robotType robotType
     * @return result of native library
     */
    public int setServerMode(String robotType)
    {
    	return Iop.SetServerMode(robotType);
    }
    
    /**
     * Get Property - {@link #remoteID remoteID}
     * @return {@link #remoteID remoteID}
     */
    public String getRemoteID() {
    	return remoteID;
    }
    
    /**
     * Get Property - {@link #myID myID}
     * @return {@link #myID myID}
     */
    public String getMyID() {
    	return myID;
    }
    
    /**
     * Get Property - {@link #iContentsID iContentsID}
     * @return {@link #iContentsID iContentsID}
     */
    public int getContentsID() {

    	return iContentsID;
    }

    /**
     * Get Property - {@link #iApplicationID iApplicationID}
     * @return {@link #iApplicationID iApplicationID}
     */
    public int getApplicationID() {
    	return iApplicationID;
    }
    
    //************************************************************************
    //************************************************************************
    //************************************************************************
    //************************************************************************
    private boolean isPackageInstalled(String uri, PackageManager pm) {
        PackageInfo pi;
        try {
          pi=pm.getPackageInfo(uri,0);
        } catch(PackageManager.NameNotFoundException e) {
          pi=null;
        }
        if(pi != null)
            return true;
        
        return false;
      }
    
    /**
     * Send close message
     * @param reason reason
     */
    private void sendCloseMessage(int reason)
    {
    	android.os.Message msgClosed = android.os.Message.obtain();
		msgClosed.what = 2;
		msgClosed.arg1 = reason;
		robotHandler.sendMessageDelayed(msgClosed, 1000);
    }
    
    /**
     * Stop timer
     */
	private void stopTimer() {
		
		if(timer != null) {
			timer.cancel();
		}
		timer = null;
    	
    }    
    
    /**
     * Handling robot list & Send event to listener
     */
    private void onHandleRobotList()
    {
		Iop.GetReliableLink_Result result = Iop.GetReliableList();
		
		Logger.d(TAG, "onHandleRobotList result.m_iRes : " + result.m_iRes);
		if(result.m_iRes == Iop.DARSAPI_ERROR_SUCCESS) {
			if(onRobotListListener != null) {
				onRobotListListener.onRobotList(result.m_list);
			}
		}else if(result.m_iRes == Iop.DARSAPI_ERROR_WAIT_FOR_RESULT) { 
			robotHandler.removeMessages(0);
    		robotHandler.sendEmptyMessageDelayed(0, 300);
		}else {
			if(onRobotListListener != null) {
				onRobotListListener.onRobotListError(result.m_iRes);
			}
		}
    }
    
    /**
     * Initialize IPC library (Remote application)
     */
    private int internalInitialize2(int contents_id, int application_id, int iClientID) throws Exception
    {
    	iContentsID = contents_id;
    	iApplicationID = application_id;
    	
    	clientID = iClientID;
    	
    	try {
			Logger.d(TAG, "Version: 60");
	        Iop.Settup(context, handler);
	        int iRes = Iop.InitializeV2(context, contents_id, application_id, iClientID);
			if(iRes != Iop.DARSAPI_ERROR_SUCCESS)
	        {
	    		throw new Exception("Native library initialize failed: " + iRes);        				
	        }
	        isInitialized = true;
	        
        	Logger.d(TAG, "initializeV2 OK clientID : " + iClientID);
        	return 0;
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Initialize IPC library (Local application)
     */
    private int internalInitialize(int contents_id, int application_id) throws Exception
    {
    	iContentsID = contents_id;
    	iApplicationID = application_id;
    	
    	try {
			Logger.d(TAG, "Version: 60");
	        Iop.Settup(context, handler);
	        int iRes = Iop.Initialize(context, contents_id, application_id);
			if(iRes != Iop.DARSAPI_ERROR_SUCCESS)
	        {
				throw new Exception("Native library initialize failed: " + iRes);        				
	        }
	        isInitialized = true;
	        
        	Logger.d(TAG, "initialize OK");
        	return 0;
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return -1;
    }

    //************************************************************************
    //************************************************************************
    //************************************************************************
    //************************************************************************
    
    public static interface OnInitializeEventListener{
    	
    	/**
    	 * Connected with robot (Remote type)
    	 */
    	public void onInitialized();
    	
    	/**
    	 * Disconnected with robot (Remote type)
    	 * @param currentUsingApp current using application name
    	 */
    	public void onUninitialized(String currentUsingApp);
    	
    	/**
    	 * Initilaized error (Remote type)
    	 * @param currentUsingApp current using application name
    	 */
    	public void onInitializeFailed(String currentUsingApp);
    }
    
    /**
     * Event listener for connection status
     */
    public static interface OnConnectionEventListener
    {
    	/**
    	 * Your device is connected with robot.
    	 */
    	public int onRobotConnected();
    	
    	/**
    	 * Your device is disconnected with robot.<br/>
    	 * Quit or Uninitialize {@link Robot#uninitialize()}, if robot is NOT Retmote type. 
    	 * @param reason gotton reason
    	 */
    	public int onRobotDisconnected(int reason);

    	/**
    	 * Remote device is connected with robot.<br/>
    	 * onRemoteConnected guest ID. {@link #getRemoteID()}
    	 * @param remoteID remote ID
    	 */
    	public int onRemoteConnected(String remoteID);
    	
    	/**
    	 * Remote device is disconnected with robot.<br/>
    	 * onRemoteDisconnected guest ID. {@link #getRemoteID()}
    	 * @param remoteID remote ID
    	 */
    	public int onRemoteDisconnected(String remoteID);
    	
    }
    
    public static interface OnResponseListener
    {
    	public int onResponse(int iRes, String tr);
    }
    
    /**
     * Event listener to finish contents
     */
    public static interface OnUninitializeListener
    {
    	/**
    	 * Uninitialize ok.
    	 */
    	public void onUninitialized();
    }    
    
    public static interface OnRobotListListener
    {
    	public int onRobotList(List<Iop.ReliableLinkInfo> robotList);
    	public int onRobotListError(int errorCode);
    }

	public static interface OnFileTransferListener{
		public void onFileTransferred(int resultCode);
		public void onFileTransferError(int errorCode, int errorCount);
	}
	
	public static interface OnFileReceiverListener{
		public void onFileReceived(String filePath);
		public void onFileRequestError(int errorCode, int errorCount);
	}
	
	public static interface OnReliableLinkRefreshListener{
		public void onReliableLinkRefreshed(int refreshCount);
	}


}
