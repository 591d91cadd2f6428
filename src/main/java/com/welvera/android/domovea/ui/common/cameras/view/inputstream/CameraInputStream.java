package com.welvera.android.domovea.ui.common.cameras.view.inputstream;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Permits to read a video stream  or still image.
 */
public interface CameraInputStream
{
	/**
	 * Read the next image of the stream in the chosen dimension
	 * 
	 * @param	width
	 *				desired bitmap width.
	 * @param	height
	 *				desired bitmap height.
	 *				
	 * @return	the next image of the stream.              
	 *
	 * @throws	IOException
	 */
	Bitmap readFrame(int width, int height) throws IOException, InterruptedException;
	
	/**
	 * Considering the prefered dimensions of the current context to choose the width and height.
	 * Read the next image of the stream.
	 * 
	 * @return	the next image of the stream.                 
	 *
	 * @throws	IOException
	 */
	Bitmap readFrame() throws IOException, InterruptedException;
	
	/**
	 * Pauses the stream.
	 */
	void pauseStream();
	
	/**
	 * Resumes the stream.
	 * @return <code>true</code> if the stream is resumed <code>false</code> otherwise. 
	 */
	boolean resumeStream();
	
	/**
	 * Close the stream.
	 */
	void closeStream();
	
	/**
	 * Known if at least one frame has successfully rendered.
	 * @return <code>true</code> if at least one frame has successfully rendered, <code>false</code> otherwise.
	 */
	boolean frameFound();
}
