package com.welvera.android.domovea.ui.common.cameras.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl.StillImageInputStream;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the live picture of a camera. A playback thread reads the frames of the
 * {@link CameraInputStream} given by {@link #setInputStream} at the size of the view and draws
 * the last one, fitted and centred. Until a frame arrives the view says it is loading; when the
 * stream gives nothing it says there is no picture.
 */
public class CameraView extends View {

	private static final String TAG = CameraView.class.getSimpleName();

	/** Pause between two pictures of a still image stream (one request per picture). */
	private static final int STILL_IMAGE_PERIOD_MS = 1000;
	/** Pause before reconnecting a stream that broke after having given frames. */
	private static final int RECONNECT_DELAY_MS = 2000;

	/** Streams are opened and closed off the UI thread. */
	private static final ExecutorService streamExecutor = Executors.newSingleThreadExecutor();

	private enum State {
		NONE, LOADING, PLAYING, ERROR
	}

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect destRect = new Rect();

	private final Object lock = new Object();
	private CameraInputStream inputStream;
	private PlaybackThread playbackThread;
	private Bitmap frame;
	private volatile State state = State.NONE;
	/** Set by pausePlayback, cleared by resumePlayback: a paused view does not read frames. */
	private boolean paused = false;
	/** The stream was paused and must be resumed before reading again. */
	private boolean streamPaused = false;
	private boolean destroyed = false;

	public CameraView(Context context) {
		super(context);
		init();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	/**
	 * Shows that a stream is being opened; the current picture is dropped.
	 */
	public void showLoading() {
		synchronized (lock) {
			frame = null;
			state = State.LOADING;
		}
		postInvalidate();
	}

	/**
	 * Shows that the camera gives no picture.
	 */
	public void showError() {
		synchronized (lock) {
			state = State.ERROR;
		}
		postInvalidate();
	}

	/**
	 * Plays the given stream instead of the current one, which is closed. Playback starts at once
	 * unless the view is paused (it then starts on resumePlayback).
	 */
	public void setInputStream(CameraInputStream stream) {
		CameraInputStream previous;
		synchronized (lock) {
			if (destroyed) {
				// A destroyed view takes no new stream.
				previous = stream;
			} else {
				stopThread();
				previous = inputStream;
				inputStream = stream;
				streamPaused = false;
				frame = null;
				state = stream != null ? State.LOADING : State.NONE;
				if (stream != null && !paused) {
					startThread();
				}
			}
		}
		if (previous != null && (previous != stream || destroyed)) {
			closeInBackground(previous);
		}
		postInvalidate();
	}

	/**
	 * The stream being played, null when there is none.
	 */
	public CameraInputStream getInputStream() {
		return inputStream;
	}

	/**
	 * The last picture shown, null when none.
	 */
	public Bitmap getFrame() {
		synchronized (lock) {
			return frame;
		}
	}

	/**
	 * True once the current stream has given a picture.
	 */
	public boolean isPlaying() {
		return state == State.PLAYING;
	}

	/**
	 * Stops reading frames and pauses the stream; the last picture stays.
	 */
	public void pausePlayback() {
		final CameraInputStream stream;
		synchronized (lock) {
			paused = true;
			stopThread();
			stream = inputStream;
			if (stream != null) {
				streamPaused = true;
			}
		}
		if (stream != null) {
			streamExecutor.execute(new Runnable() {
				@Override
				public void run() {
					stream.pauseStream();
				}
			});
		}
	}

	/**
	 * Starts reading frames again (the stream is resumed first).
	 */
	public void resumePlayback() {
		synchronized (lock) {
			paused = false;
			if (!destroyed && inputStream != null && playbackThread == null) {
				startThread();
			}
		}
	}

	/**
	 * Stops and closes the current stream and clears the picture. A new stream may be set later.
	 */
	public void reset() {
		CameraInputStream stream;
		synchronized (lock) {
			stopThread();
			stream = inputStream;
			inputStream = null;
			frame = null;
			state = State.NONE;
		}
		if (stream != null) {
			closeInBackground(stream);
		}
		postInvalidate();
	}

	/**
	 * Stops and closes the stream for good.
	 */
	public void destroy() {
		reset();
		synchronized (lock) {
			destroyed = true;
		}
	}

	private void startThread() {
		playbackThread = new PlaybackThread(inputStream, streamPaused);
		streamPaused = false;
		playbackThread.start();
	}

	private void stopThread() {
		if (playbackThread != null) {
			playbackThread.running = false;
			playbackThread.interrupt();
			playbackThread = null;
		}
	}

	private static void closeInBackground(final CameraInputStream stream) {
		streamExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					stream.closeStream();
				} catch (Exception e) {
					Log.w(TAG, "Error while closing a camera stream", e);
				}
			}
		});
	}

	/**
	 * Called by the playback thread with each new picture.
	 */
	private void onFrame(PlaybackThread thread, Bitmap bitmap) {
		synchronized (lock) {
			if (thread != playbackThread) {
				return;
			}
			frame = bitmap;
			state = State.PLAYING;
		}
		postInvalidate();
	}

	private void onStreamFailed(PlaybackThread thread) {
		synchronized (lock) {
			if (thread != playbackThread) {
				return;
			}
			playbackThread = null;
			state = State.ERROR;
		}
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// No height given (in a scrolling parent): a 4:3 picture.
			height = Math.max(width * 3 / 4, getSuggestedMinimumHeight());
		} else {
			height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap;
		State currentState;
		synchronized (lock) {
			bitmap = frame;
			currentState = state;
		}
		int width = getWidth();
		int height = getHeight();
		if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// Fit the picture in the view, keeping its ratio, centred.
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			int w = Math.round(bitmap.getWidth() * scale);
			int h = Math.round(bitmap.getHeight() * scale);
			int left = (width - w) / 2;
			int top = (height - h) / 2;
			destRect.set(left, top, left + w, top + h);
			canvas.drawBitmap(bitmap, null, destRect, bitmapPaint);
		} else {
			int textId;
			if (currentState == State.ERROR) {
				textId = R.string.camera_no_video_key;
			} else if (currentState == State.LOADING) {
				textId = R.string.camera_loading_key;
			} else {
				return;
			}
			canvas.drawText(getResources().getString(textId), width / 2f, height / 2f, textPaint);
		}
	}

	/**
	 * Reads the frames of one stream until stopped.
	 */
	private class PlaybackThread extends Thread {

		private final CameraInputStream stream;
		private boolean resumeFirst;
		volatile boolean running = true;

		PlaybackThread(CameraInputStream stream, boolean resumeFirst) {
			super("CameraView playback");
			this.stream = stream;
			this.resumeFirst = resumeFirst;
		}

		@Override
		public void run() {
			boolean still = stream instanceof StillImageInputStream;
			while (running) {
				try {
					if (resumeFirst) {
						// Let a pause still queued on the stream executor run before resuming.
						streamExecutor.submit(new Runnable() {
							@Override
							public void run() {
							}
						}).get();
						if (!stream.resumeStream()) {
							throw new java.io.IOException("Stream could not be resumed");
						}
						resumeFirst = false;
					}
					Bitmap bitmap = stream.readFrame(getWidth(), getHeight());
					if (!running) {
						return;
					}
					if (bitmap != null) {
						onFrame(this, bitmap);
					} else if (!stream.frameFound()) {
						// Nothing decodable ever came: the camera gives no picture.
						onStreamFailed(this);
						return;
					}
					if (still) {
						Thread.sleep(STILL_IMAGE_PERIOD_MS);
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					if (!running) {
						return;
					}
					if (!stream.frameFound()) {
						Log.w(TAG, "Camera stream gives no picture", e);
						onStreamFailed(this);
						return;
					}
					// The stream broke after having played: reconnect after a pause.
					Log.w(TAG, "Camera stream broken, reconnecting", e);
					stream.pauseStream();
					resumeFirst = true;
					try {
						Thread.sleep(RECONNECT_DELAY_MS);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}
	}
}
