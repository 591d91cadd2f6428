package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.camera.StatusCamera;

import java.util.concurrent.ExecutorService;

/**
 * Loads camera snapshots: the one the camera status holds (pushed by a local server), otherwise
 * one asked from the resource service (remote server). A snapshot changes over time, so a cached
 * one is only shown while a fresh one is fetched. The generic camera picture is shown until a
 * snapshot arrives, and stays when there is none.
 */
public class CameraWorkerImpl extends ImageWorker implements CameraWorker {

	private final ResourceService resourceService;
	private final StatusService statusService;

	public CameraWorkerImpl(Context context, ExecutorService executor, ResourceService resourceService, Resources resources, StatusService statusService) {
		super(context, executor, true);
		this.resourceService = resourceService;
		this.statusService = statusService;
		setLoadingImage(BitmapFactory.decodeResource(resources, R.drawable.pic_video));
	}

	@Override
	public void loadScreenshot(CameraAndTarget cameraAndTarget, ImageView imageView) {
		loadImage(cameraAndTarget, imageView, null, null);
	}

	@Override
	public void loadScreenshot(CameraAndTarget cameraAndTarget, ImageView imageView, Runnable onLoaded) {
		loadImage(cameraAndTarget, imageView, null, onLoaded);
	}

	@Override
	protected String getCacheKeyFromData(Object data) {
		// For example, camera "cam1" at 320x240 gives "camera_cam1_320_240".
		CameraAndTarget cameraAndTarget = (CameraAndTarget) data;
		return "camera_" + cameraAndTarget.camera.objectId + "_" + cameraAndTarget.targetWidth + "_" + cameraAndTarget.targetHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		CameraAndTarget cameraAndTarget = (CameraAndTarget) data;
		BaseIdentifier cameraIdentifier = BaseIdentifier.parse(cameraAndTarget.camera);

		AbstractPropertyObject status = statusService.getSyncDeviceStatus(cameraIdentifier);
		if (status instanceof StatusCamera && ((StatusCamera) status).snapshot != null) {
			Bitmap bitmap = ((StatusCamera) status).getBitmap(cameraAndTarget.targetWidth, cameraAndTarget.targetHeight);
			if (bitmap != null) {
				return bitmap;
			}
		}

		byte[] snapshot = resourceService.getCameraSnapshot(cameraIdentifier);
		return ImageResizerToolkit.decodeSampledBitmapFromByteArray(snapshot, cameraAndTarget.targetWidth, cameraAndTarget.targetHeight);
	}

	/**
	 * A camera and the size its snapshot is shown at.
	 */
	public static class CameraAndTarget {
		public Camera camera;
		public int targetWidth;
		public int targetHeight;

		public CameraAndTarget(Camera camera, int targetWidth, int targetHeight) {
			this.camera = camera;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}

		/**
		 * Same camera (by object id) at the same size.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof CameraAndTarget)) {
				return false;
			}
			CameraAndTarget other = (CameraAndTarget) obj;
			String objectId = camera != null ? camera.objectId : null;
			String otherObjectId = other.camera != null ? other.camera.objectId : null;
			return (objectId == null ? otherObjectId == null : objectId.equals(otherObjectId))
					&& targetWidth == other.targetWidth && targetHeight == other.targetHeight;
		}

		@Override
		public int hashCode() {
			int result = camera != null && camera.objectId != null ? camera.objectId.hashCode() : 0;
			result = 31 * result + targetWidth;
			return 31 * result + targetHeight;
		}
	}
}
