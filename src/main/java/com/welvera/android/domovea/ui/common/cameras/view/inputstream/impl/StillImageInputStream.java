/*
 * Fetches a single image over HTTP on every readFrame call and keeps no connection between calls.
 * Each call opens a connection with fixed timeouts and an optional Authorization header, then
 * decodes the response body to a bitmap, either sampled to the requested size or at full size. The
 * stream is always closed and the connection disconnected in finally. Failures are logged and
 * turned into a null result instead of being thrown, so pause, resume and close have nothing to
 * manage.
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <b>CameraInputStream implementation that reads frame from an url returning an image.</b>
 */
public class StillImageInputStream implements CameraInputStream {
	
    private static final String TAG = StillImageInputStream.class.getSimpleName();
    private static final int CONNECTION_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;
    
    private BitmapFactory.Options tmpOptions = null;
    private final String urlString;
    private final String authorization;
    /**
     * Set once any call decodes a non-null bitmap and never cleared.
     */
    private boolean frameFound = false;
    
    /**
     * Only builds the Authorization value; no network access happens until readFrame.
     */
    private StillImageInputStream(String url, String username, String password) {
    	this.urlString = url;
    	
    	if (username != null) {
    		this.authorization = HttpHelper.buildAuthorizationProp(username, password);
    	} else {
    		this.authorization = null;
    	}
    }
    
    public static StillImageInputStream read(String cameraUrl, String username, String password) {
    	return new StillImageInputStream(cameraUrl, username, password);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap readFrame() throws IOException, InterruptedException {
    	// Zero dimensions select the unsampled decode.
    	return readFrame(0, 0);
    }

    
    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
	@Override
    public Bitmap readFrame(int width, int height) throws IOException, InterruptedException {
    	
    	Bitmap result = null;
    	HttpURLConnection urlConnection = null;
    	InputStream in = null;
    	
    	try {
    		Utils.disableConnectionReuseIfNecessary();
    		
			// A new URL and connection on each call, so every frame is a separate request.
			URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);
            
            if (this.authorization != null) {
            	urlConnection.addRequestProperty("Authorization", authorization);
            }
            
            in = urlConnection.getInputStream();
            
            // Both dimensions must be non-zero for the sampled decode.
            if (width != 0 && height != 0) {
            	result = ImageResizerToolkit.decodeSampledBitmapFromStream(in, width, height);
            } else {
            	result = BitmapFactory.decodeStream(in);
            }
            
            // A decode of data that is not an image can give null, which leaves frameFound
            // unchanged and is returned as is.
            if (result != null) {
            	frameFound = true;
            }
		} catch (Exception e) {
			// Any exception, including a malformed URL or a timeout, is logged here, and the
			// method returns null instead of throwing.
			Log.e(TAG, "Error during readFrame", e);
			
			result = null;
		} finally {
			// The body is closed before disconnecting, and a close failure is only logged, so the
			// disconnect still runs.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
					Log.e(TAG, "Error during stream close", e2);
				}
			}
			
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
    	
        return result;
    }
    

    @Override
    public void pauseStream() {
    	// Do nothing
	}

	@Override
	public boolean resumeStream() {
		// Always true, since every read opens its own connection.
		return true;
	}

	@Override
	public void closeStream() {
		// Do nothing
	}
	
	/**
	 * Known if at least one frame has successfully rendered.
	 * @return <code>true</code> if at least one frame has successfully rendered, <code>false</code> otherwise.
	 */
	@Override
	public boolean frameFound() {
		return frameFound;
	}
}
