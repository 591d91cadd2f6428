/*
 * Turns status updates for one camera into frames. The constructor binds a handler to the status
 * service; each camera status is decoded into nextFrame under lock at the last requested size, and
 * a waiting reader is woken. readFrame blocks until a frame is present, then hands it over and
 * clears it, so each frame is returned once and a frame not read before the next status is
 * replaced. Pause, resume and close have no effect on the binding.
 */
package com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl;

import android.graphics.Bitmap;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.camera.StatusCamera;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

import java.io.IOException;

public class StatusInputStream implements CameraInputStream {

	private boolean frameFound = false;
	private final Object lock = new Object();
	/**
	 * Holds at most one pending frame and is guarded by lock.
	 */
	private Bitmap nextFrame; 
	/**
	 * Size passed to the status bitmap decode; readFrame(int, int) sets it and the handler reads
	 * it.
	 */
	private int width = 0;
    private int height = 0;
	
	private StatusInputStream(StatusService statusService, StatusSubsetListenerImpl statusListener, final Camera camera) {
		StatusHandlerPattern<StatusCamera, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCamera, Void, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(Void holder) {
				
			}
			
			@Override
			protected void handleStatus(Void holder, StatusCamera status) {
				synchronized (lock) {
					// Decodes with the size from the latest readFrame(int, int) call, which is 0 x
					// 0 until such a call.
					nextFrame = status.getBitmap(width, height);
					
					if (nextFrame != null) {
						frameFound = true;
					}
					
					// Notifies even when the bitmap is null, so a waiting readFrame can wake and
					// return null.
					lock.notify();
				}
			}
			
			@Override
			protected void handleDefaultStatus(Void holder) {
				
			}
			
		};
		
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(camera));
	}
	
	
	public static StatusInputStream read(StatusService statusService, StatusSubsetListenerImpl statusListener, Camera camera) {
		return new StatusInputStream(statusService, statusListener, camera);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap readFrame() throws IOException, InterruptedException {
    	synchronized (lock) {
			// A single check rather than a loop: after one wakeup the current value is returned,
			// null included.
			if (nextFrame == null) {
				lock.wait();
			}
			
			Bitmap result = nextFrame;
			nextFrame = null;
			return result;
		}
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Bitmap readFrame(int width, int height) throws IOException, InterruptedException {
    	// Written outside lock, so the size applies to the next status decode rather than to a
    	// frame already pending.
    	this.width = width;
    	this.height = height;
    	
    	return  readFrame();
    }
    
	@Override
	public void pauseStream() {
		// Do nothing
	}

	@Override
	public boolean resumeStream() {
		// Always true because there is no connection to reopen.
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
