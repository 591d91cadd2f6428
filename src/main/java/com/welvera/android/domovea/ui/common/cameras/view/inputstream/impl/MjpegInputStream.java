/*
 * Reads frames from an HTTP multipart MJPEG stream kept open on one connection. The connection
 * opens as soon as the object is built. Each readFrame marks the buffered stream, scans for the
 * JPEG start marker to measure the part header, and takes the frame length from the header's
 * Content-Length or else by scanning to the end marker; it then rewinds and reads exactly that
 * many bytes. pauseStream and closeStream both drop the connection and resumeStream opens a fresh
 * one, with the synchronized start and stop sharing the streamStarted flag so that repeated calls
 * do nothing.
 */
package com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvera.android.domovea.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.ui.common.support.tools.HttpHelper;
import com.welvera.android.domovea.ui.common.support.tools.image.ImageResizerToolkit;
import com.welvera.android.domovea.ui.common.support.tools.image.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
* <b>CameraInputStream implementation that reads frame from a Mjpeg input stream.</b>
* <p>It reads multipart and multiplatform Mjpeg stream.</p>
*/
public class MjpegInputStream implements CameraInputStream {

    private static final String TAG = MjpegInputStream.class.getSimpleName();

    private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
    private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
    private final String CONTENT_LENGTH = "Content-Length";
    private final static int HEADER_MAX_LENGTH = 100;
    /**
     * 524288 plus 100, i.e. 524388 bytes; it bounds the marker scans, the mark limit, the buffer
     * size and the accepted frame length.
     */
    private final static int FRAME_MAX_LENGTH = 524288 + HEADER_MAX_LENGTH;
    private static final int CONNECTION_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;
    
    /**
     * Length of the most recent frame, -1 until the first frame is read.
     */
    private int mContentLength = -1;

    private URL url;
    /**
     * Authorization header value, null when no username was given so that no header is sent.
     */
    private String authorization;
    private DataInputStream dataInputStream;
    private boolean streamStarted = false;
    private boolean frameFound = false;
    private HttpURLConnection urlConnection;
    
    /**
     * Opens the connection right away, so a bad URL or unreachable camera surfaces as an
     * IOException from read rather than from the first readFrame.
     */
    private MjpegInputStream(String url, String username, String password) throws IOException {
    	this.url = new URL(url);
    	
    	if (username != null) {
    		this.authorization = HttpHelper.buildAuthorizationProp(username, password);
    	} else {
    		this.authorization = null;
    	}
		startStream();
    }
    
    public static MjpegInputStream read(String cameraUrl, String username, String password) throws IOException {
    	return new MjpegInputStream(cameraUrl, username, password);
    }


    /**
     * Get a sequence of bytes and return its end index in the mjpeg stream.<br>  
     * @return the the end index of the sequence or -1 if the sequence is not found.
     */
    private int getEndOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        // Counts consecutive bytes that match sequence; on a mismatch it restarts at zero without
        // re-testing the current byte. Example with FF D8: the input 41 FF D8 matches at i=1 and
        // i=2, returning 3. The bytes scanned are consumed, and reaching the end of the stream
        // throws EOFException from readUnsignedByte.
        int seqIndex = 0;
        byte c;
        
        for(int i=0; i < FRAME_MAX_LENGTH; i++) {
            c = (byte) in.readUnsignedByte();
            
            if(c == sequence[seqIndex]) {
                seqIndex++;
                if(seqIndex == sequence.length) return i + 1;
            }
            else seqIndex = 0;
        }
        
        return -1;
    }

    /**
     * Get a sequence of bytes and return its start index in the mjpeg stream.<br>  
     * @return the start index of the sequence or -1 if the sequence is not found.
     * @throws IOException
     */
    private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
        int end = getEndOfSequence(in, sequence);
        // Example: an end of 3 for the two-byte marker gives a start of 1, which is the number of
        // bytes before the marker.
        return (end < 0) ? (-1) : (end - sequence.length);
    }
    
    
    /**
     * Find the current frame "Content-Length" value.
     */
    private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException {
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
        Properties props = new Properties();
        // Properties accepts ':' as a separator, so a header line such as "Content-Length: 12000"
        // loads under the key Content-Length.
        props.load(headerIn);
        
        // A missing key yields null, and Integer.parseInt(null) throws NumberFormatException,
        // which readFrame uses to switch to marker scanning.
        return Integer.parseInt(props.getProperty(CONTENT_LENGTH));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
	@Override
    public Bitmap readFrame() throws IOException, InterruptedException {
    	// Zero dimensions select the full-size decode in readFrame(int, int).
    	return readFrame(0, 0);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
	@Override
    public Bitmap readFrame(int width, int height) throws IOException, InterruptedException {

        // Marks the start of this part so it can be rewound after each scan; the mark holds only
        // for FRAME_MAX_LENGTH bytes of reading.
        dataInputStream.mark(FRAME_MAX_LENGTH);
        
        // headerLen counts the bytes before the JPEG start marker, i.e. the boundary and part
        // headers; the reset puts them back so they can be read as the header.
        int headerLen = getStartOfSequence(dataInputStream, SOI_MARKER);
        dataInputStream.reset();
        
        if (headerLen < 0) {
        	throw new IOException("Start of frame not found");
        }
        
        // Reading the header leaves the stream at the start marker, which is where the fallback
        // end-marker scan begins.
        byte[] header = new byte[headerLen];
        dataInputStream.readFully(header);
        
        try {
            mContentLength = parseContentLength(header);
        } catch (NumberFormatException nfe) {
        	// No usable Content-Length header: the frame ends at the JPEG end marker
        	mContentLength = getEndOfSequence(dataInputStream, EOF_MARKER);
        }
        
        // Example: a Content-Length of 12000 passes; a length above 524388, or -1 when no end
        // marker appeared within the scan limit, aborts the read.
        if (mContentLength < 0 || mContentLength > FRAME_MAX_LENGTH) {
        	throw new IOException("Invalid frame length: " + mContentLength);
        }
        
        if (mContentLength > 0) {
        	frameFound  = true;
        }
        
        // Rewinds to the mark again because the end-marker scan, when used, consumed the frame
        // bytes.
        dataInputStream.reset();
        
        byte[] frameData = new byte[mContentLength];
        // Example: headerLen 60 and length 12000 skip 60 bytes and read 12000, leaving the stream
        // just after the frame so that the next call's header scan starts there.
        dataInputStream.skipBytes(headerLen);
        dataInputStream.readFully(frameData);
        
        Bitmap result;
        
        // Both dimensions must be non-zero for a sampled decode; otherwise the full image is
        // decoded.
        if (width != 0 && height != 0) {
        	result = ImageResizerToolkit.decodeSampledBitmapFromByteArray(frameData, width, height);
        } else {
        	result = BitmapFactory.decodeByteArray(frameData, 0, mContentLength);
        }

        return result;
    }

	@Override
	public void pauseStream() {
		stopStream();
	}

	@Override
	public boolean resumeStream() {
		// A failure to reconnect is swallowed and reported only as false.
		boolean result = false;
		
		try {
			startStream();
			result = true;
		} catch (Exception e) {

		}
		
		return result;
	}

	@Override
	public void closeStream() {
		stopStream();
	}
	
	/**
	 * Known if at least one frame has successfully rendered.
	 * @return <code>true</code> if at least one frame has successfully rendered, <code>false</code> otherwise.
	 */
	@Override
	public boolean frameFound() {
		return frameFound;
	}
	
    /**
     * Synchronized with stopStream on this object; the streamStarted check makes a second call a
     * no-op while a connection is open.
     */
    private void startStream() throws IOException{
        synchronized(this) {
            if(!streamStarted){
            	Utils.disableConnectionReuseIfNecessary();
                
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
                urlConnection.setReadTimeout(READ_TIMEOUT_MS);
                
                if (authorization != null) {
	        		urlConnection.setRequestProperty("Authorization", authorization);
	        	}
                
                try {
                    // The buffer size matches the mark limit so that a whole frame plus its header
                    // stays in memory for reset.
                    dataInputStream = new DataInputStream(new BufferedInputStream(urlConnection.getInputStream(), FRAME_MAX_LENGTH));
                } catch (IOException e) {
                    // On failure the connection is released and streamStarted stays false, so a
                    // later resumeStream can retry.
                    urlConnection.disconnect();
                    urlConnection = null;
                    throw e;
                }
                streamStarted = true;
            }
        }
    }
    
    /**
     * A close error is only logged; the connection is still disconnected and the flag cleared, so
     * the next startStream opens a new connection.
     */
    private void stopStream(){
        synchronized(this) {
            if(streamStarted){
                try {
                    if (dataInputStream != null) {
                    	dataInputStream.close();
                    	dataInputStream = null;
                    }	
                } catch (Exception e) {
                	Log.e(TAG, "Error during stream close", e);                
                }
                
                if (urlConnection != null) {
                	urlConnection.disconnect();
                	urlConnection = null;
                }
                
                streamStarted = false;
            }
        }
    }
}
