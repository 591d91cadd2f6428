/*
 * Builds a camera's list cell: name, description, a screenshot with a loading animation over it,
 * and an inline command bar with fullscreen and archives buttons. prepareCellPartForCellView
 * inflates the cell from its stub on first use and caches the views in a CellPartCameraViewHolder
 * tag. It then fills the text, starts the animation, requests the screenshot and builds the
 * command part. A callback handed to the camera worker hides the loading indicator. Each command
 * opens a tablet or smartphone activity chosen by isTablet and passes the camera as a Parcelable
 * extra. The archives button's visibility depends on the camera's archive list status.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.camera;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ButtonVisibleFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableArchiveButtonConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.ui.tablet.cameras.CameraArchivesActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraDetailActivity;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.List;

public class CameraViewBuilder extends BasicDataObjectViewBuilder<Camera> {
	
	/**
	 * View references cached on the inflated cell part so later rebinds skip findViewById.
	 */
	public static class CellPartCameraViewHolder {
		public TextView deviceName;
		public TextView deviceDescription;
		public ImageView image;
		public ImageView imageState;
		public View commandPart;
	}
	
	public CameraViewBuilder(Camera dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		
		new Handler();
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.CAMERA_VIEWMODEL_TYPE;
	}

	/**
	 * On the first call the view is still a ViewStub and gets inflated; later calls receive the
	 * inflated view stored in the holder. Slot 1 gets fullscreen and slot 2 gets archives, and
	 * render also receives the result of the snapshot rights check.
	 */
	@Override
	protected View prepareCommandPartForCellView(View view) {
		
		if (view instanceof ViewStub) {
			view = InlineCommandViewBuilder.inflate((ViewStub)view);
		}
		
		InlineCommandWithStateViewBuilder inlineCommandViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		
		inlineCommandViewBuilder.addButtonCommand(1, getFullScreenCommand());
		inlineCommandViewBuilder.addButtonCommand(2, getArchivesCommand());
		
		inlineCommandViewBuilder.render(view, RightsUtils.hasSnapshotRight(dataObject));
		
		return view;
	}

	
	protected View prepareCellPartForCellView(View view) {
		CellPartCameraViewHolder cellPartViewHolder;
		
		if (view instanceof ViewStub) {
			((ViewStub)view).setLayoutResource(R.layout.tablet_devices_viewmodel_impl_camera_cameraviewmodel);
			view = ((ViewStub)view).inflate();
			
			cellPartViewHolder = new CellPartCameraViewHolder();
			cellPartViewHolder.deviceName = (TextView)view.findViewById(R.id.device_name);
			cellPartViewHolder.deviceDescription = (TextView)view.findViewById(R.id.device_description);
			cellPartViewHolder.image = (ImageView)view.findViewById(R.id.image);
			cellPartViewHolder.imageState = (ImageView)view.findViewById(R.id.load_state_image);
			cellPartViewHolder.commandPart = view.findViewById(R.id.command_part);
			
			view.setTag(cellPartViewHolder);
		} else {
			cellPartViewHolder = (CellPartCameraViewHolder)view.getTag();
		}
		
		cellPartViewHolder.deviceName.setText(dataObject.objectName);
		cellPartViewHolder.deviceDescription.setText(getDescription());
		
		// The animation is shown before the screenshot request, so it covers the image while
		// loading until the worker runs the hide callback.
		loadLoadingImageState(cellPartViewHolder.imageState);
		
		loadDataObjectIcon(cellPartViewHolder.image, cellPartViewHolder.imageState);
		
		// On first bind commandPart is still the stub; storing the returned inflated view back in
		// the holder keeps later rebinds from inflating the same stub twice.
		View commandPart = prepareCommandPartForCellView(cellPartViewHolder.commandPart);
		
		if (commandPart != null) {
			cellPartViewHolder.commandPart = commandPart;
		}
		
		return view;		
	}
	
	/**
	 * The cast requires animation_camera to be an animation-list drawable. The Handler binds to
	 * the calling thread's Looper, and posting defers start() to a later turn of that queue, after
	 * the current binding has finished.
	 */
	private void loadLoadingImageState(ImageView loadState) {
		loadState.setVisibility(View.VISIBLE);
		loadState.setImageResource(R.drawable.animation_camera);
		final AnimationDrawable animation = (AnimationDrawable)loadState.getDrawable();
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				animation.start();
			}
		});
	}
	
	/**
	 * The screenshot is requested at the list-cell size from the camera_screenshoot_list
	 * dimensions, and stateImageView is hidden by the runnable the worker receives.
	 */
	protected void loadDataObjectIcon(final ImageView imageView, final ImageView stateImageView) {
		
		Runnable hideWhenFinishedRunnable = new Runnable() {
			
			@Override
			public void run() {
				stateImageView.setVisibility(View.GONE);
			}
		};
		
		CameraWorkerImpl.CameraAndTarget cameraAndTarget = new CameraWorkerImpl.CameraAndTarget(dataObject, resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_width), resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_height));
		this.cameraWorker.loadScreenshot(cameraAndTarget, imageView, hideWhenFinishedRunnable);
	}

	protected boolean hasDetailPart() {
		return true;
	}
	
	/**
	 * The camera list is read inside putExtra, so it reflects the list at click time; the extras
	 * are "Camera" for this camera and "CameraList" for all cameras.
	 */
	private UIButtonCommandConf getFullScreenCommand() {
		return new UIClickableButtonCommandConf(R.drawable.buttons_camera_b_camfullscreen, resources.getString(R.string.label_camera_fullscreen), new Runnable() {
			
			@Override
			public void run() {
				Class targetActivity;
				if (isTablet) {
					targetActivity = CameraDetailActivity.class;
				} else {
					targetActivity = com.welvera.android.domovea.ui.smartphone.cameras.CameraDetailActivity.class;
				}
				intentHelper.goToActivity(targetActivity, new IntentHelper.IntentPutExtra() {
					
					@Override
					public void putExtra(Intent intent) {
						List<DataObject> cameras = itemsService.getCameraList();
						intent.putExtra("Camera", (Parcelable)dataObject);
						intent.putParcelableArrayListExtra("CameraList", ListHelper.toArrayList(cameras));
					}
				});
			}
		});
	}
	
	/**
	 * Unlike fullscreen, archives passes only the "Camera" extra.
	 */
	private UIButtonCommandConf getArchivesCommand() {
		
		Runnable gotoArchivesRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				Class targetActivity;
				if (isTablet) {
					targetActivity = CameraArchivesActivity.class;
				} else {
					targetActivity = com.welvera.android.domovea.ui.smartphone.cameras.CameraArchivesActivity.class;
				}
					
				intentHelper.goToActivity(targetActivity, new IntentHelper.IntentPutExtra() {
					
					@Override
					public void putExtra(Intent intent) {
						intent.putExtra("Camera", (Parcelable)dataObject);
					}
				});
			}
		};

		// The button is visible only when the status holds a non-null, non-empty archive list; for
		// example, zero archives hides it.
		return new UIClickableArchiveButtonConf(R.drawable.buttons_camera_b_camarchives, resources.getString(R.string.archive_title_key), gotoArchivesRunnable, new ButtonVisibleFromStatus<ArchiveListStatus>() {

			@Override
			public boolean isVisible(ArchiveListStatus status) {
				return status.archiveList != null && status.archiveList.size() > 0;
			}
		}, resourceService, resourceListener);
	}
}
