/*
 * Static helpers for loading native code bundled as classpath resources, packing ints and floats
 * into little-endian bytes, and reading a network interface's hardware address as text.
 * installLibrary copies a resource to a caller-chosen path, whereas loadLibraryFromJar copies to a
 * temporary file and then calls System.load on it. The byte helpers are inverses for four-byte
 * arrays, and the no-argument getMACAddress tries fixed interface names in turn.
 */
package ipl.darsapi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

public class NativeUtil {
	/**
	 * Copies the resource byte for byte in 1024-byte chunks to tempfilePath, creating or
	 * overwriting that file; it does not load it.
	 */
	public static void installLibrary(String filenameInJAR,  String tempfilePath) throws IOException {
		byte[] buffer = new byte[1024];
		
		// A name without a leading "/" is resolved relative to this class's package.
		InputStream inputstream =  NativeUtil.class.getResourceAsStream(filenameInJAR);
		
		if(inputstream == null) {
			throw new FileNotFoundException("File " + filenameInJAR + " was not found inside JAR");		
		}

		OutputStream outputstream = null;
		try {
			outputstream = new FileOutputStream(tempfilePath);
			while (true) {
				int nRead = inputstream.read(buffer);
				if (nRead == -1)
					break;
				outputstream.write(buffer, 0, nRead);
			}
		} finally {
			// Both streams are closed whether the copy finishes or throws.
			if (outputstream != null)
				outputstream.close();
			inputstream.close();
		}
	}
	
	public static void loadLibraryFromJar(String path) throws IOException {
		if (!path.startsWith("/")) {
			throw new IllegalArgumentException("The path to be absolute (start with '/').");
		}

		String[] parts =  path.split("/");
		// The last path segment is the file name; for "/" the split yields no parts, so the name
		// stays null and is rejected below.
		String filename = (parts.length > 1) ? parts[parts.length-1]: null;

		String prefix = "";
		String suffix = null;
		if (filename != null) {
			// Splits at the first dot only: "libfoo.so" gives prefix "libfoo" and suffix ".so",
			// "libfoo.so.1" gives suffix ".so.1", and a name without a dot gets a null suffix.
			parts = filename.split("\\.", 2);
			prefix = parts[0];
			suffix = (parts.length > 1) ? "."+parts[parts.length-1] : null;
			
		}

		// File.createTempFile rejects prefixes shorter than three characters, so such names are
		// refused here with a clearer message.
		if (filename == null || prefix.length() < 3) { // Check if the filename is okay
			throw new IllegalArgumentException("The filename has to be at least 3 characters long.");
		}

		// Prepare temporary file
		File tempfile = File.createTempFile(prefix, suffix);
		tempfile.deleteOnExit();

		if (!tempfile.exists()) {
			throw new FileNotFoundException("File " + tempfile.getAbsolutePath() + " does not exist.");
		}

		byte[] buffer = new byte[1024];
		int readBytes;

		// Open an input stream
		InputStream is = NativeUtil.class.getResourceAsStream(path);
		if (is == null) {
			throw new FileNotFoundException("File " + path + " was not found inside JAR.");
		}

		OutputStream os = new FileOutputStream(tempfile);
		try {
			while ((readBytes = is.read(buffer)) != -1) {
				os.write(buffer, 0, readBytes);
			}
		} finally {
			// If read/write fails, close streams safely before throwing an exception
			os.close();
			is.close();
		}

		// System.load requires an absolute path, hence getAbsolutePath.
		System.load(tempfile.getAbsolutePath());
	}	
	
	/**
	 * Least significant byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] Int2ByteArray(int n) {
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xFF);
		b[1] = (byte) ((n >> 8) & 0xFF);
		b[2] = (byte) ((n >> 16) & 0xFF);
		b[3] = (byte) ((n >> 24) & 0xFF);

		return b;
	}	
	
	public static byte[] Float2ByteArray(float value){
	    // Stores the raw IEEE 754 bit pattern in the same little-endian order, so ByteArray2Int on
	    // the result gives back the bits, not the float value.
	    return Int2ByteArray(Float.floatToIntBits(value));
	}	
	
	public static int ByteArray2Int(byte[] byteArray) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
		
		byte[] tempByteArray = new byte[Integer.SIZE/Byte.SIZE];
		
		// Copies at most four bytes and zero-fills the rest, so {0x04, 0x03} reads as 0x0304 = 772
		// and bytes after the fourth are ignored.
		for(int i = 0; i < 4; i++) {
			if(i < byteArray.length) {
				tempByteArray[i] = byteArray[i];
				
			}
			else {
				tempByteArray[i] = 0;
			}
		}

		byteBuffer = ByteBuffer.wrap(tempByteArray);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		return byteBuffer.getInt();
	}
	
	public static String getMACAddress(String interfaceName) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (interfaceName != null) {
	                // A null name matches the first interface returned by the system.
	                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
	            }
	            byte[] mac = intf.getHardwareAddress();
	            // Returns null as soon as the matching interface has no hardware address, without
	            // checking other interfaces.
	            if (mac==null) return null;
	            StringBuilder buf = new StringBuilder();
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format("%02X:", mac[idx]));       
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            return buf.toString();
	        }
	    } catch (Exception ex) { } // for now eat exceptions
	    // Reached when no interface matches or when any exception is thrown while listing
	    // interfaces.
	    return null;
	}	
	
	public static String getMACAddress() {
		// Tries eth0, then wlan0, then lo, returning the first non-null address.
		String macAdress = getMACAddress("eth0");
		
		if(macAdress == null) {
			macAdress = getMACAddress("wlan0");
		}
		
		if(macAdress == null) {
			macAdress = getMACAddress("lo");
		}
		
		return macAdress;
	}
}
