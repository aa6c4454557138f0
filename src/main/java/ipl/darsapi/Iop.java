/*
 * Bridges a native networking library to Android code: static native methods start, connect and
 * send data, commands, files and media, and the native side calls back into DARSAPI_CALLBACK with
 * a message code and a byte payload. The callback decodes the payload for each message type. It
 * hands the result to a registered DarsapiMessageHandler or DarsapiMediaHandler, or else wraps it
 * in an IopObject and posts it on the Handler given to Settup. All state is static and shared, and
 * Settup must run before anything is delivered, since a null Handler makes the callback drop every
 * message. GetReliableList unpacks a native buffer of fixed-size link records into
 * ReliableLinkInfo objects.
 */
package ipl.darsapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

public class Iop 
{
	//////////////////////////////////////////////////////////////////////////
	//	JNI Variable Definition
	//////////////////////////////////////////////////////////////////////////
	//	Parameter Definition
	private static final String TAG = "Iop";
    public static final int DARSAPI_VERSION = 60;
		
	public static final int DARSAPI_LOCAL_PORT = 51408;

	//	Raw Video Type Definition
	public static final int DARSAPI_RAWVIDEO_TYPE = 0;
	/**
	 * Fixed frame size passed to OnYUVFrame for every raw image; the payload size is not checked
	 * against it.
	 */
	public static final int DARSAPI_RAWVIDEO_WIDTH = 640;
	public static final int DARSAPI_RAWVIDEO_HEIGT = 480;

	//	Error and Its Reason Definition
	public static final int DARSAPI_ERROR_SUCCESS = 1;
    public static final int DARSAPI_ERROR_INCORRECT_STATE        =   -1;   /*   Function call on wrong state   */
	public static final int DARSAPI_ERROR_INVAILD_PARAMETER      =   -2;   /*   Parameter is invalid   */	
	public static final int DARSAPI_ERROR_CONNECTION_FAILED      =   -3;   /*   Connection Failed.   */
	public static final int DARSAPI_ERROR_CONNECTION_FAILED_AUTH =   -4;   /*   Connection Failed(Authentication).   */
	public static final int DARSAPI_ERROR_WAIT_FOR_RESULT        =   -5;   /*   Waiting for its processing   */
    public static final int DARSAPI_ERROR_NETWORK_FAILED         =   -6;   /*   Network Error   */

	//	Message Definition
	public static final int DARSAPI_MESSAGE_CONNECTED				= 1;	/*	Received connectin success message	*/
	public static final int DARSAPI_MESSAGE_CONNECTION_CLOSED		= 2;	/*	Connection is closed	*/
	public static final int DARSAPI_MESSAGE_ACCESS_SUCCESS			= 3;	/*	Success of login	*/
	public static final int DARSAPI_MESSAGE_ACCESS_REFUSED			= 4;	/*	Failed to login	*/
	public static final int DARSAPI_MESSAGE_COMMAND_RECEIVED		= 5;	/*	Command message event	*/
	public static final int DARSAPI_MESSAGE_CUSTOMDATA_RECEIVED		= 6;	/*	Custom data received message	*/    
	public static final int DARSAPI_MESSAGE_DATARELAY_FAILED		= 7;	/*	Failed to relay data event	*/        
	public static final int DARSAPI_MESSAGE_MEDIA_ABILITY           = 8;    /*	Media deliver ability is set	*/        
	public static final int DARSAPI_MESSAGE_FILE_TRANSFERED         = 9;    /*	requested file upload completed */        
	public static final int DARSAPI_MESSAGE_FILE_RECEIVED           = 10;   /*	requested file download completed */        
	public static final int DARSAPI_MESSAGE_FILE_TRANSERROR         = 11;    /*	requested file transfer or read error. */        
	public static final int DARSAPI_MESSAGE_RAWIMAGE_RECEIVED		= 12;	/*	Received raw format decoded picture	*/        
	public static final int DARSAPI_MESSAGE_JPEGIMAGE_RECEIVED		= 13;	/*	Received JPEG format encoded picture	*/        
	public static final int DARSAPI_MESSAGE_RAWSOUND_RECEIVED		= 14;	/*	Received RAW format decoded audio data	*/            
	public static final int DARSAPI_MESSAGE_H264VIDEO_RECEIVED		= 15;	/*	Received H.264 format encoded video	*/             
	public static final int DARSAPI_MESSAGE_MEDIA_ACK               = 16;   /*	Acknowledginment of received media data	*/
    public static final int DARSAPI_MESSAGE_COMPRESSEDAUDIO_RECEIVED	= 17;	/*	Compressed Audio data received	*/            
    public static final int DARSAPI_MESSAGE_RELIABLELINK_REFRESHED  = 18;   /*  Reliable link connections table refreshed */
    public static final int DARSAPI_MESSAGE_SESSION_CLOSED			= 19;   /*  Session closed */

	/**
	 * This is not a native message code: the Handler path rewrites JPEG messages to this code
	 * after decoding them, so Handler receivers must match 101 rather than 13.
	 */
	public static final int DARSAPI_MESSAGE_BITMAP_RECEIVED             = 101;

	//	Access Refuse Reason Definition
	public static final int DARSAPI_ACCREFUSE_SYSTEMFAIL        = -1;   /*   System error  */    
	public static final int DARSAPI_ACCREFUSE_NOCONTENTS        = -2;   /*   No contents error   */    
    public static final int DARSAPI_ACCREFUSE_NOTRERIABLE       = -3;   /*   Connection Failed   */        
    public static final int DARSAPI_ACCREFUSE_EXECLUSIVEPOWER   = -4;   /*   This is not exclusive user   */    
    public static final int DARSAPI_ACCREFUSE_EXECLUSIVENETWORK = -5;   /*   This is not exclusive network   */
    public static final int DARSAPI_ACCREFUSE_DUPLICATEDREQ     = -6;   /*   Duplicated access request   */ 

	//	Media Type Definition
	public static final int DARSAPI_MEDIA_TYPE_SOUND_RAW  = 1;
	public static final int DARSAPI_MEDIA_TYPE_SOUND_VORBIS  = 2;
	public static final int DARSAPI_MEDIA_TYPE_VIDEO_RAW  = 3;
	public static final int DARSAPI_MEDIA_TYPE_VIDEO_JPEG = 4;
	public static final int DARSAPI_MEDIA_TYPE_VIDEO_H264 = 5;
    public static final int DARSAPI_MEDIA_TYPE_COMPRESSEDAUDIO = 6;

	//	Video Quality Definition
	public static final int DARSAPI_VIDEO_QUALITY_VGA  = 1;
	public static final int DARSAPI_VIDEO_QUALITY_QVGA = 2;

	//	Audio Quality Definition
	public static final int DARSAPI_AUDIO_BITRATE_128K  = 1;
	public static final int DARSAPI_AUDIO_BITRATE_64K   = 2;
	public static final int DARSAPI_AUDIO_BITRATE_32K   = 3;
	public static final int DARSAPI_AUDIO_BITRATE_16K   = 4;
	public static final int DARSAPI_AUDIO_BITRATE_8K    = 5;

	//	R/C Function Definition
	public static final int DARSAPI_FUNCTION_CAMERA_IMAGE  = 1;
	public static final int DARSAPI_FUNCTION_COMPRESSAUDIO = 2;
	public static final int DARSAPI_FUNCTION_BYPASS_H264   = 3;
	public static final int DARSAPI_FUNCTION_BYPASS_COMPRESSEDAUDIO   = 4;

    //  System Category ID Definition
    public static final int DARSAPI_SYSTEMCATEGORY_DAROS    = 1;
    public static final int DARSAPI_SYSTEMCATEGORY_DARSAPI  = 2;

	//////////////////////////////////////////////////////////////////////////
	//	JNI Function Definition
	//////////////////////////////////////////////////////////////////////////
	private static native int initialize( String szID, int vkey, int iRefreshInterval );
	private static native int initializeV2( String szID, int vkey, int iRefreshInterval, int iAuthType );
	public static native int	cleanUp();
	public static native int	connect( int iLinkIndex );
	public static native int	connectTo( int iIndex, int iHint );
	public static native int	connectDirect( String szIPAddress, int iPort, int iAuthType );
	public static native int 	disconnect();
	public static native int    refreshReliableLinks();
	/**
	 * Wrapped by GetReliableList, which decodes the packed records in the returned bytes.
	 */
	private static native Object getReliableList();	//	returns "ByteResult"
	public static native int 	sendData( byte[] pData );
	public static native int    sendCommand( String szCommand );
	/**
	 * SetServerMode maps server names onto mode numbers 0 to 4 before calling this.
	 */
	public static native int 	setServerMode( int iMode );
	public static native int 	sendFile( String szLocalPath, String szRemotePath );
	public static native int 	requestFile( String szLocalPath, String szRemotePath );
	public static native int 	getFileTransferState( boolean bSender );
	public static native int 	cancelFileTransfer( boolean bSender );
	public static native int         sendMediaData( int iMediaType, int iBufferSize, byte[] pData );
    public static native int 	requestFunction( int iCode, int iValue );
    
	/**
	 * One decoded 148-byte record of the reliable-link table; the constructor zeros the numbers
	 * and leaves the strings null until GetReliableList fills them.
	 */
	public static class ReliableLinkInfo
	{
		public int m_iIndex;
		public String m_szName;
		public int m_iLevel;
		public int m_iModelNo;
		public int m_iSystemCategory;
		public String	m_szUUID;
		public int m_iLinkedUser;

		public ReliableLinkInfo()
		{
			m_iIndex = 0;
			m_szName = null;
			m_iLevel = 0;
			m_iModelNo = 0;
			m_iSystemCategory = 0;
			m_szUUID = null;
			m_iLinkedUser = 0;
		}
	}

	/**
	 * m_iRes holds the native result, or -1 when the native call returned null; m_list is non-null
	 * only when that result is 1 and bytes came back, and it is empty if fewer than 148 bytes
	 * arrived.
	 */
	public static class GetReliableLink_Result
	{
		public int m_iRes;
		public ArrayList<ReliableLinkInfo> m_list;
	}
	
	/**
	 * Native status plus raw bytes; GetReliableList reads m_iResult as the status and m_bytes as
	 * packed link records.
	 */
	public static class ByteResult
	{
		public int      m_iResult;
		public byte[]	m_bytes;
		
		public ByteResult()
		{
			m_iResult = 0;
			m_bytes = null;
		}
	}


    /**
     * Stores the Handler that DARSAPI_CALLBACK requires: while it is null, every callback returns
     * 0 without reaching either interface or the Handler. The context argument is not used.
     */
    public static void Settup( Context context, Handler Handler ) throws Exception
	{
		if( m_bIsLoaded == false )
		{
			m_Handler = null;
		}

		m_Handler = Handler;
	}
    
    /**
     * Gates the log lines in SetMessageHandler and the logging of command strings; the per-message
     * trace lines are gated by DarosLogEnable instead.
     */
    public static void EnableLog(boolean bEnable)
	{
		m_bEnableLog = bEnable;
	}

    /**
     * Gates the entry and exit trace logs written by DARSAPI_CALLBACK.
     */
    public static void DarosLogEnable(boolean bEnable)
    {
    	m_bEnableDarosLog = bEnable;
    }
	
	/**
	 * Reads ANDROID_ID through the context's ContentResolver and passes it with the key and
	 * refresh interval to native initialization, returning the native result code unchanged.
	 */
	public static int Initialize( Context context, int sKey, int iRefreshInterval )
	{
		String szID = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );	//	Get Android ID.
		return initialize( szID, sKey, iRefreshInterval );
	}

    /**
     * Same as Initialize, but iClientCategory is passed on to native code as its iAuthType
     * argument.
     */
    public static int InitializeV2( Context context, int sKey, int iRefreshInterval, int iClientCategory )
    {
        String szID = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        return initializeV2( szID, sKey, iRefreshInterval, iClientCategory );
    }

	/**
	 * Calls native getReliableList and unpacks its bytes into ReliableLinkInfo records; it never
	 * returns null, and failures show up only in m_iRes.
	 */
	public static GetReliableLink_Result GetReliableList()
	{
		GetReliableLink_Result result = new GetReliableLink_Result();
		ByteResult byteRes = (ByteResult)getReliableList();
		
		if( byteRes == null ){
			result.m_iRes  = -1;
			result.m_list = null;
			return result;
		}
		
		result.m_iRes  = byteRes.m_iResult;
		result.m_list = null;

		// Parsing runs only for native result 1 with a non-empty buffer; any other result leaves
		// m_list null while m_iRes still reports the code.
		if( byteRes.m_iResult == 1 && byteRes.m_bytes != null && byteRes.m_bytes.length > 0 )
		{
			result.m_list = new ArrayList<ReliableLinkInfo>();
			
			int i = 0;
			final int iIndexLen = 4;
			final int iLevelLen = 4;
			final int iModelLen = 4;
			final int iSysCatLen = 4;
			final int iUUIDLen = 64;
			final int iNameLen = 64;
			final int iUserLen = 4;
			// 148 is the sum of the field lengths above (4+4+4+4+64+64+4); each record is read at
			// offset i with its fields in that order.
			final int iStructLen = 148;
			
			int iIndex = 0;
			int iLevel = 0;
			int iModelNo = 0;
			int iSystemCategory = 0;
			int iLinkedUser = 0;

			// Scratch buffers reused for every record, because each int is decoded from a separate
			// 4-byte copy.
			byte [] byIndex = new byte[iIndexLen];
			byte [] byLevel = new byte[iLevelLen];
			byte [] byModel = new byte[iModelLen];
			byte [] bySysCat = new byte[iSysCatLen];
			byte [] byUser = new byte[iUserLen];
			
			//	i is the byte offset of the current record
			while( iStructLen <= byteRes.m_bytes.length - i )
			{
				ReliableLinkInfo info = new ReliableLinkInfo();

				//	Parse Bytes Array to ReliableLinkInfo
				
				System.arraycopy(byteRes.m_bytes, i, byIndex, 0, iIndexLen);			
				iIndex = NativeUtil.ByteArray2Int(byIndex);
				
				System.arraycopy(byteRes.m_bytes, i + iIndexLen, byLevel, 0, iLevelLen );
				iLevel = NativeUtil.ByteArray2Int(byLevel);
				
				System.arraycopy(byteRes.m_bytes, i + iIndexLen + iLevelLen, byModel, 0, iModelLen );
				iModelNo = NativeUtil.ByteArray2Int(byModel);

                System.arraycopy(byteRes.m_bytes, i + iIndexLen + iLevelLen + iModelLen, bySysCat, 0, iSysCatLen );
                iSystemCategory = NativeUtil.ByteArray2Int(bySysCat);

				// iTail points at the 64-byte UUID field, 16 bytes into the record; the scan stops
				// at the first zero byte, so a UUID that fills all 64 bytes is taken whole.
				int iTail = i + iIndexLen + iLevelLen + iModelLen + iSysCatLen;
				int iLen;
				for( iLen = 0; iLen < iUUIDLen; iLen++ )
				{
					if( byteRes.m_bytes[ iTail + iLen ] == 0 )
						break;
				}
				// Decoded with the platform default charset; a leading zero byte gives an empty
				// string, not null.
				info.m_szUUID = new String( byteRes.m_bytes, iTail, iLen );
				
				// The name field starts 80 bytes into the record and is NUL-terminated the same
				// way as the UUID.
				iTail = i + iIndexLen + iLevelLen + iModelLen + iSysCatLen + iUUIDLen;
				for( iLen = 0; iLen < iNameLen; iLen++ )
				{
					if( byteRes.m_bytes[ iTail + iLen ] == 0 )
						break;
				}
				info.m_szName = new String( byteRes.m_bytes, iTail, iLen );
				
				// The linked-user int is the last 4 bytes of the record, at offset 144.
				iTail = i + iIndexLen + iLevelLen + iModelLen + iSysCatLen + iUUIDLen + iNameLen;
				System.arraycopy(byteRes.m_bytes, iTail, byUser, 0, iUserLen );
				iLinkedUser = NativeUtil.ByteArray2Int(byUser);
				
				info.m_iIndex = iIndex;
				info.m_iLevel = iLevel;
				info.m_iModelNo = iModelNo;
				info.m_iSystemCategory = iSystemCategory;
				info.m_iLinkedUser = iLinkedUser;
				result.m_list.add(info);
				
				// Example: a 300-byte buffer gives records at offsets 0 and 148; at i=296 only 4
				// bytes remain, fewer than 148, so the loop ends and the trailing bytes are
				// ignored.
				i += iStructLen;
			}
		}

		return result;
	}

	/**
	 * Takes effect on the next callback; with null, the messages the interface would have taken go
	 * to the Handler as Message objects instead.
	 */
	public static void SetMessageHandler( DarsapiMessageHandler Handler )
	{
		if( m_bEnableLog )
		{
			if( m_MessageHandler == null )
				Log.d( "DARSAPI_IOP", "Setup New Handler Interface: " + Handler );
			else
				Log.d( "DARSAPI_IOP", "Replace Handler Interface: " + Handler );
		}
		m_MessageHandler = Handler;
	}

	/**
	 * Takes effect on the next callback; with null, media payloads are copied or decoded and
	 * posted to the Handler instead.
	 */
	public static void SetMediaHandler( DarsapiMediaHandler Handler )
	{
		m_MediaHandler = Handler;
	}

    /**
     * Matches the names exactly and case-sensitively, mapping them to modes 0 to 4 in the order
     * tested. Any other string falls back to mode 2, the same as DEV. A null name throws
     * NullPointerException.
     */
    public static int SetServerMode( String szServer )
	{
		if( szServer.equals("RELEASE") )
			return Iop.setServerMode( 0 );
		else if( szServer.equals("TEST") )
			return Iop.setServerMode( 1 );
		else if( szServer.equals("DEV") )
			return Iop.setServerMode( 2 );
		else if( szServer.equals("OLDSERVER") )
			return Iop.setServerMode( 3 );
		else if( szServer.equals("CJHV") )
			return Iop.setServerMode( 4 );
		
		return Iop.setServerMode( 2 );
	}


	//////////////////////////////////////////////////////////////////////////
	//	JNI Callback Function and Its Processing 
	//////////////////////////////////////////////////////////////////////////
	static
	{
		// Runs when the class is first initialized, before any native method can be called; if the
		// library cannot be loaded, class initialization fails with an error.
		System.loadLibrary("DARSAPI_android_lib");
	}

	//	Callback Handler and Its Related Interface
	private static Handler	m_Handler = null;
	private static boolean	m_bIsLoaded = false;
	private static boolean 	m_bEnableLog = false;
	private static boolean 	m_bEnableDarosLog = false;
	private static DarsapiMediaHandler	 m_MediaHandler = null;
	private static DarsapiMessageHandler m_MessageHandler = null;
	/**
	 * One buffer reused across RAWSOUND callbacks on the interface path, so the array handed to
	 * OnPCMData is overwritten by the next callback; the Handler path builds a fresh
	 * RawSoundObject for each message.
	 */
	private static RawSoundObject		m_PCMDataBuffer = null;

	/**
	 * Tells Handler receivers how to cast IopObject.m_obj: Integer for INT, int[] for INTARRAY,
	 * byte[] for BYTEARRAY, then String, Bitmap or RawSoundObject; NONE carries null.
	 */
	public static enum OBJECT_TYPE
	{
		NONE,
		INT,
		INTARRAY,
		BYTEARRAY,
		STRING,
		BITMAP,
		RAWSOUND
	};
	
	/**
	 * Every Message posted by DARSAPI_CALLBACK carries one of these as obj, empty payloads
	 * included, so obj is never null there.
	 */
	public static class IopObject
	{
		public OBJECT_TYPE m_Type;
		public Object m_obj;
		
		public IopObject( OBJECT_TYPE Type, Object obj )
		{
			m_Type = Type;
			m_obj = obj;
		}
	}
	
	/**
	 * Sampling is decoded by ByteArray2Int from the start of the payload and the channel value
	 * from the 2 bytes at offsets 4 and 5; the PCM samples start at byte 6.
	 */
	public static class RawSoundObject
	{
		public int	m_iSampling;
		public int	m_iChannel;
		/**
		 * Scratch copy of payload bytes 4 and 5, from which the channel value is decoded; SetData
		 * reuses it.
		 */
		public byte [] m_byT = new byte[2];
		public byte [] m_pData;

		public RawSoundObject( int iDataSize, byte [] pData )
		{
			// Six bytes or fewer carry no PCM data, so the fields stay zero and m_pData is
			// empty.
			if( iDataSize <= 6 ){
				m_iSampling = 0;
				m_iChannel = 0;
				m_pData = new byte[0];
				return;
			}
			
			System.arraycopy( pData, 4, m_byT, 0, 2 );
			m_iSampling = NativeUtil.ByteArray2Int(pData);
			m_iChannel = NativeUtil.ByteArray2Int(m_byT);
			
			// Copies exactly iDataSize minus 6 bytes; for example, iDataSize 1030 gives a
			// 1024-byte array taken from payload offsets 6 to 1029.
			m_pData = new byte[ iDataSize - 6 ];
			System.arraycopy( pData, 6, m_pData, 0, iDataSize - 6 );
		}
			
		/**
		 * Refills this object in place and returns the number of valid PCM bytes; for six bytes or
		 * fewer it returns 0 and leaves the previous fields untouched.
		 */
		public int SetData( int iDataSize, byte [] pData )
		{
			if( iDataSize <= 6 ){
				return 0;
			}
			
			System.arraycopy( pData, 4, m_byT, 0, 2 );
			m_iSampling = NativeUtil.ByteArray2Int(pData);
			m_iChannel = NativeUtil.ByteArray2Int(m_byT);
			
			// The array only grows, so m_pData.length can exceed the valid count and callers must
			// use the returned size. For example, after 1030 and then 518 bytes, the array still
			// holds 1024 bytes and only the first 512 are new.
			if( m_pData.length < (iDataSize - 6) )
			{
				m_pData = new byte[ iDataSize - 6 ];
			}

			System.arraycopy( pData, 6, m_pData, 0, iDataSize - 6 );
			return (iDataSize - 6);
		}
	}
	
	//	Callback caused for write log and send message to the event handler
	public static int DARSAPI_CALLBACK( int iMessage, int iDataSize, byte[] pData )
	{
		if( m_bEnableDarosLog )
		{
            if( m_MessageHandler == null )
                Log.d("DARSAPI_IOP", "Callback received message: " + iMessage + ", Target=Handler, DataSize: " + iDataSize);
            else
                Log.d("DARSAPI_IOP", "Callback received message: " + iMessage + ", Target=Interface, DataSize: " + iDataSize);
		}
		
		// Checked before the interfaces, so without Settup no message reaches any handler.
		if(m_Handler == null)
		{
			if( m_bEnableDarosLog )
				Log.d( "DARSAPI_IOP", "Leave DARSAPI Callback(No Handler): " + iMessage );
			return 0;
		}

		Message	msg = null;
		
		//	Deliver to the interface when one is set, otherwise fall back to the Handler message
		//************************************************************************************************
		switch( iMessage )
		{
		//************************************************************************************************
		case DARSAPI_MESSAGE_ACCESS_SUCCESS:
		// These six status messages pass one int to OnConnectionStatus, or 0 when the payload is
		// empty or decoding throws; with no message interface set they break to the Handler path.
		case DARSAPI_MESSAGE_MEDIA_ABILITY:
        case DARSAPI_MESSAGE_DATARELAY_FAILED:
        case DARSAPI_MESSAGE_CONNECTED:
		case DARSAPI_MESSAGE_CONNECTION_CLOSED:
        case DARSAPI_MESSAGE_SESSION_CLOSED:
			try	{
				if(iDataSize > 0){
					int iIntValue = NativeUtil.ByteArray2Int(pData);
					if( m_MessageHandler != null ){
						m_MessageHandler.OnConnectionStatus( iMessage, iIntValue );
						return 0;
					}
				}
				else{
					if( m_MessageHandler != null ){
						m_MessageHandler.OnConnectionStatus( iMessage, 0 );
						return 0;
					}
				}
			}
			catch( Exception e ){
				// An exception during decoding still reports the status, with value 0.
				if( m_MessageHandler != null ){
					m_MessageHandler.OnConnectionStatus( iMessage, 0 );
					return 0;
				}
			}
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_ACCESS_REFUSED:
			// Native reasons map to DARSAPI_ACCREFUSE values: -1 and -2 become -3, -110 becomes
			// -4, -111 becomes -5, -112 becomes -6, -102 becomes -2, and anything else becomes -1.
			// For example, a payload decoding to -111 reaches OnConnectionStatus as -5.
			if( m_MessageHandler != null )
			{
				if( iDataSize > 0 )
				{
					int iReason = NativeUtil.ByteArray2Int(pData);
					switch(iReason)	
					{
					case -1:
					case -2:
						m_MessageHandler.OnConnectionStatus( iMessage, Iop.DARSAPI_ACCREFUSE_NOTRERIABLE );
						break;
					case -110:
						m_MessageHandler.OnConnectionStatus( iMessage, Iop.DARSAPI_ACCREFUSE_EXECLUSIVEPOWER );
						break;
					case -111:
						m_MessageHandler.OnConnectionStatus( iMessage, Iop.DARSAPI_ACCREFUSE_EXECLUSIVENETWORK );
						break;
					case -112:
						m_MessageHandler.OnConnectionStatus( iMessage, Iop.DARSAPI_ACCREFUSE_DUPLICATEDREQ );
						break;
					case -102:
						m_MessageHandler.OnConnectionStatus( iMessage, DARSAPI_ACCREFUSE_NOCONTENTS );
						break;
					default:
						m_MessageHandler.OnConnectionStatus( iMessage, -1 );
						break;
					}
				}
				return 0;
			}	
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_COMMAND_RECEIVED:
			// The payload is decoded with the default charset as the command string; EnableLog
			// only adds a log line after delivery.
			if( m_MessageHandler != null )
			{
				if( m_bEnableLog )
				{
					String szCommand = new String( pData, 0, iDataSize );
					m_MessageHandler.OnCommandReceived( szCommand );
					Log.d( "DARSAPI_IOP", "Command string processed: " + szCommand );
				}
				else{
					m_MessageHandler.OnCommandReceived( new String( pData, 0, iDataSize ));
				}
				return 0;
			}
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_FILE_TRANSFERED:
			if( m_MessageHandler != null ){
				// Passes the int that ByteArray2Int decodes from the payload; iDataSize is not
				// consulted here.
				m_MessageHandler.OnFileTransfered( NativeUtil.ByteArray2Int(pData) );
				return 0;
			}
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_FILE_RECEIVED:
			if( m_MessageHandler != null ){
				m_MessageHandler.OnFileReceived( new String( pData, 0, iDataSize ));
				return 0;
			}
			break;
		
		//************************************************************************************************
		case DARSAPI_MESSAGE_FILE_TRANSERROR:
			// The payload holds two ints, a token at offset 0 and an error code at offset 4, so 8
			// bytes are read whatever iDataSize says.
			if( m_MessageHandler != null )
			{
				byte [] byTmp = new byte[4];
				
				//Token
				int iToken = NativeUtil.ByteArray2Int(pData);

				//Error Code
				System.arraycopy(pData, 4, byTmp, 0, 4);
				int iError = NativeUtil.ByteArray2Int(byTmp);
				
				m_MessageHandler.OnFileTransError( iToken, iError );
				return 0;
			}
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_RAWIMAGE_RECEIVED:
			if( m_MediaHandler != null ){
				// The native buffer is handed over without copying and the size is fixed at 640 by
				// 480, while the Handler path copies the frame.
				m_MediaHandler.OnYUVFrame( DARSAPI_RAWVIDEO_TYPE, DARSAPI_RAWVIDEO_WIDTH, DARSAPI_RAWVIDEO_HEIGT, iDataSize, pData );
				return 0;
			}
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_JPEGIMAGE_RECEIVED:
			if( m_MediaHandler != null )
			{
				if( iDataSize > 0 )
				{
					// decodeByteArray returns null for data it cannot decode, and that null is
					// passed on to OnBitmapData; an empty payload is consumed without any call.
					Bitmap bmp = BitmapFactory.decodeByteArray( pData, 0, iDataSize );
					m_MediaHandler.OnBitmapData( bmp );
				}
				return 0;
			}
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_RAWSOUND_RECEIVED:
            if( m_MediaHandler != null )
			{
				if( iDataSize > 0 )
				{
					int iRet;
					// The first PCM payload creates the shared buffer and later ones refill it.
					// iRet is the valid byte count, which can be smaller than m_pData.length, and
					// is 0 if the first payload was six bytes or fewer.
					if( m_PCMDataBuffer == null ){
	                    m_PCMDataBuffer = new RawSoundObject(iDataSize, pData);
	                    iRet = m_PCMDataBuffer.m_pData.length;
	                }
					else{
						iRet = m_PCMDataBuffer.SetData(iDataSize, pData);
					}
	                m_MediaHandler.OnPCMData(m_PCMDataBuffer.m_iSampling, m_PCMDataBuffer.m_iChannel, m_PCMDataBuffer.m_pData, iRet);
				}
				return 0;
            }
			break;
			
		//************************************************************************************************
		case DARSAPI_MESSAGE_H264VIDEO_RECEIVED:
			if( m_MediaHandler != null ){
                int iRet = 0;

                if( iDataSize > 0 ){
                    // An empty payload returns 0 without calling OnH264Frame.
                    iRet = m_MediaHandler.OnH264Frame( iDataSize, pData );
                }

                return iRet;
            }
			break;
			
        //************************************************************************************************
            case DARSAPI_MESSAGE_COMPRESSEDAUDIO_RECEIVED:
                if( m_MediaHandler != null ){
                    // Passed without copying, even when the payload is empty.
                    m_MediaHandler.OnCompressedAudio( iDataSize, pData );
                    return 0;
                }
                break;
		//************************************************************************************************
		case DARSAPI_MESSAGE_RELIABLELINK_REFRESHED:
			// Reaches the interface only with a payload; an empty payload or a missing interface
			// falls through to a Handler message.
			if( iDataSize > 0 )
			{
				//	Send event message.
				int iLinked = NativeUtil.ByteArray2Int(pData);
				if( m_MessageHandler != null ){
					m_MessageHandler.OnReliableLinkRefreshed( iLinked );
					return 0;
				}
			}
			break;
		}
		
		//************************************************************************************************
		msg = m_Handler.obtainMessage();
		msg.what = iMessage;
		msg.arg1 = iDataSize;
		msg.arg2 = 0;
		
		if( iDataSize > 0 )
		{
			// Byte payloads are copied into fresh arrays so the queued message does not share
			// pData; codes not listed here, such as CONNECTED or ACCESS_SUCCESS, get a NONE
			// object.
			switch( iMessage )
			{
			case DARSAPI_MESSAGE_CONNECTION_CLOSED:
            // On this path the native refusal reason is passed as it is, without the mapping
            // applied for the message interface.
            case DARSAPI_MESSAGE_ACCESS_REFUSED:
			case DARSAPI_MESSAGE_MEDIA_ABILITY:
				msg.obj = new IopObject( OBJECT_TYPE.INT, NativeUtil.ByteArray2Int(pData) );
				break;
				
			case DARSAPI_MESSAGE_COMMAND_RECEIVED:
				msg.obj = new IopObject( OBJECT_TYPE.STRING, new String( pData, 0, iDataSize ) );
				break;
				
			case DARSAPI_MESSAGE_FILE_TRANSFERED:
				msg.obj = new IopObject( OBJECT_TYPE.INT, NativeUtil.ByteArray2Int(pData) );
				break;
			
			case DARSAPI_MESSAGE_FILE_RECEIVED:
				msg.obj = new IopObject( OBJECT_TYPE.STRING, new String( pData, 0, iDataSize ));
				break;
				
			// Same 8-byte layout as on the interface path: the token from offset 0, then the error
			// code from offset 4, stored as int[2].
			case DARSAPI_MESSAGE_FILE_TRANSERROR:
				{
					int [] iResult = new int[2];
					
					byte [] byTmp = new byte[4];
					
					//Token
					iResult[0] = NativeUtil.ByteArray2Int(pData);
	
					//Error Code
					System.arraycopy(pData, 4, byTmp, 0, 4);
					iResult[1] = NativeUtil.ByteArray2Int(byTmp);
	
					msg.obj = new IopObject( OBJECT_TYPE.INTARRAY, iResult );
				}
				break;
				
			case DARSAPI_MESSAGE_RAWIMAGE_RECEIVED:
				{
					byte [] pRaw = new byte[iDataSize];
					System.arraycopy(pData, 0, pRaw, 0, iDataSize);
					msg.obj = new IopObject( OBJECT_TYPE.BYTEARRAY, pRaw );
				}
				break;
			
			case DARSAPI_MESSAGE_JPEGIMAGE_RECEIVED:
				{
					Bitmap bmp = BitmapFactory.decodeByteArray( pData, 0, iDataSize );
					// Handler receivers see JPEG frames under code 101 with a Bitmap, which is
					// null if decoding failed.
					msg.what = Iop.DARSAPI_MESSAGE_BITMAP_RECEIVED;
					msg.obj = new IopObject( OBJECT_TYPE.BITMAP, bmp );
				}
				break;
				
			case DARSAPI_MESSAGE_RAWSOUND_RECEIVED:
				// A new RawSoundObject for each message, unlike the shared buffer used for the
				// media interface.
				msg.obj = new IopObject( OBJECT_TYPE.RAWSOUND, new RawSoundObject( iDataSize, pData ));
				break;
				
			case DARSAPI_MESSAGE_H264VIDEO_RECEIVED:
				{
					byte [] pRaw = new byte[iDataSize];
					System.arraycopy(pData, 0, pRaw, 0, iDataSize);
					msg.obj = new IopObject( OBJECT_TYPE.BYTEARRAY, pRaw );
				}
				break;
				
			// No interface handles MEDIA_ACK; the two ints at offsets 0 and 4 go into an INTARRAY
			// object.
			case DARSAPI_MESSAGE_MEDIA_ACK:
				{
					int [] iResult = new int[2];
					byte [] byTmp = new byte[4];
					
					//Type
					iResult[0] = NativeUtil.ByteArray2Int(pData);
	
					//Error Code
					System.arraycopy(pData, 4, byTmp, 0, 4);
					iResult[1] = NativeUtil.ByteArray2Int(byTmp);
	
					msg.obj = new IopObject( OBJECT_TYPE.INTARRAY, iResult );
				}
				break;
				
            case DARSAPI_MESSAGE_COMPRESSEDAUDIO_RECEIVED:
                {
                    byte [] pRaw = new byte[iDataSize];
                    System.arraycopy(pData, 0, pRaw, 0, iDataSize);
                    msg.obj = new IopObject( OBJECT_TYPE.BYTEARRAY, pRaw );
                }
                break;

			case DARSAPI_MESSAGE_RELIABLELINK_REFRESHED:
				{
					//	Send event message.
					int iLinked = NativeUtil.ByteArray2Int(pData);
					msg.obj = new IopObject( OBJECT_TYPE.INT, iLinked );
				}
				break;

			default:
				msg.obj = new IopObject( OBJECT_TYPE.NONE, null );
				break;
			}
		}
		else{
			// An empty payload gets a NONE object for every message code.
			msg.arg2 = 0;
			msg.obj = new IopObject( OBJECT_TYPE.NONE, null );
		}

		// sendMessage queues the message for the Handler's thread, so receivers run later and not
		// inside the native callback.
		m_Handler.sendMessage( msg );
		
		if( m_bEnableDarosLog )
			Log.d( "DARSAPI_IOP", "Leave DARSAPI Callback: " + iMessage );
		
		return 0;
	}
}
