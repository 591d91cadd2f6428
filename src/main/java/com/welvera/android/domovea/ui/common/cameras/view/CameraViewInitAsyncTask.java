package com.welvera.android.domovea.ui.common.cameras.view;

import android.util.Log;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl.MjpegInputStream;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl.StatusInputStream;
import com.welvera.android.domovea.ui.common.cameras.view.inputstream.impl.StillImageInputStream;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;

/**
 * Opens the stream of a camera in the background and gives it to its CameraView. The stream comes
 * from the camera's configuration: its MJPEG URL, else (or when the MJPEG stream cannot be opened,
 * or when the camera's media type is a still image) its still image URL; a camera with neither
 * shows the snapshots that its status pushes.
 */
public class CameraViewInitAsyncTask extends BasicAsyncTask<CameraViewInitAsyncTask.CameraInitArgs, Void, CameraViewInitAsyncTask.Result> {

	private static final String TAG = CameraViewInitAsyncTask.class.getSimpleName();

	private final CameraInitArgs initArgs;

	public CameraViewInitAsyncTask(CameraInitArgs... initArgs) {
		super(initArgs);
		this.initArgs = initArgs != null && initArgs.length > 0 ? initArgs[0] : null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (initArgs != null && initArgs.cameraView != null) {
			initArgs.cameraView.showLoading();
		}
	}

	@Override
	protected Result doInBackgroundManaged(CameraInitArgs... params) throws Throwable {
		CameraInitArgs args = params[0];
		Camera camera = args.camera;
		Result result = new Result();
		result.args = args;
		if (camera == null) {
			throw new IllegalArgumentException("No camera to show");
		}
		String login = isEmpty(camera.cameraLogin) ? null : camera.cameraLogin;
		String password = camera.cameraPassword;

		boolean stillPreferred = isStillMediaType(camera.mediaType);
		if (!stillPreferred && !isEmpty(camera.mjpegStream)) {
			try {
				result.stream = MjpegInputStream.read(camera.mjpegStream, login, password);
				return result;
			} catch (Exception e) {
				// The still image, when there is one, is tried next.
				Log.w(TAG, "MJPEG stream of " + camera.objectId + " cannot be opened", e);
			}
		}
		if (!isEmpty(camera.stillImageStream)) {
			result.stream = StillImageInputStream.read(camera.stillImageStream, login, password);
		} else if (stillPreferred && !isEmpty(camera.mjpegStream)) {
			result.stream = MjpegInputStream.read(camera.mjpegStream, login, password);
		}
		// A null stream means the status snapshots, bound on the UI thread.
		return result;
	}

	@Override
	protected void doPostExecuteWithResult(Result result) {
		super.doPostExecuteWithResult(result);
		CameraInitArgs args = result.args;
		CameraInputStream stream = result.stream;
		if (stream == null) {
			stream = StatusInputStream.read(args.statusService, args.statusListener, args.camera);
		}
		args.cameraView.setInputStream(stream);
	}

	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		if (initArgs != null && initArgs.cameraView != null) {
			initArgs.cameraView.showError();
		}
	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		// A stream opened for a cancelled task is never shown: close it.
		if (result != null && result.stream != null) {
			final CameraInputStream stream = result.stream;
			new Thread(new Runnable() {
				@Override
				public void run() {
					stream.closeStream();
				}
			}).start();
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * True for a media type naming single pictures (JPEG) rather than a motion stream (MJPEG).
	 */
	private static boolean isStillMediaType(String mediaType) {
		if (mediaType == null) {
			return false;
		}
		String type = mediaType.trim().toUpperCase(java.util.Locale.US);
		return (type.contains("JPEG") || type.contains("JPG")) && !type.startsWith("M");
	}

	/**
	 * What the task needs: the camera, the view that shows it, and the status service and listener
	 * through which a camera without stream URL gets its snapshots.
	 */
	public static class CameraInitArgs {
		public final Camera camera;
		public final CameraView cameraView;
		public final StatusService statusService;
		public final StatusSubsetListenerImpl statusListener;

		public CameraInitArgs(Camera camera, CameraView cameraView, StatusService statusService, StatusSubsetListenerImpl statusListener) {
			this.camera = camera;
			this.cameraView = cameraView;
			this.statusService = statusService;
			this.statusListener = statusListener;
		}
	}

	public static class Result {
		public CameraInitArgs args;
		public CameraInputStream stream;
	}

	/**
	 * Builds a new task for each execution; executing again cancels the previous one.
	 */
	public static class Retryable extends RetryableAsyncTask<CameraInitArgs, CameraViewInitAsyncTask> {

		@Override
		protected CameraViewInitAsyncTask instanciateTask(CameraInitArgs... params) {
			return new CameraViewInitAsyncTask(params);
		}
	}
}
