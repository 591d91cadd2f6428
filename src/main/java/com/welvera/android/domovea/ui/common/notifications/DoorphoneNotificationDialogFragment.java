/*
 * Shows a doorphone notification as a dialog with live camera video, action buttons and an
 * optional row to switch a linked light. The arguments written by newInstance are read back in
 * onCreate, views are bound in onViewCreated, and onManagerReady then wires services, status
 * listening and buttons. The action buttons are open, which pulses a linked device when one
 * exists, see camera and ignore. The dialog closes itself after the camera's jump delay unless
 * paused first. Playback and the timer follow the fragment's resume, pause and destroy calls.
 */
package com.welvera.android.domovea.ui.common.notifications;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.cameras.DoorphoneLightCommandViewBuilder;
import com.welvera.android.domovea.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.ui.tablet.cameras.CameraDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DoorphoneNotificationDialogFragment extends DialogDomoveaFragment {
	private ImageButton closeButton;
	private CameraView cameraView;
	private View linkedCommandPart;
	private Notification notification;
	private NotificationService notificationService;
	private View commandPart;
	/**
	 * Runs camera view initialisation off the UI thread; onDestroy releases it through clean().
	 */
	private CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();
	/**
	 * True gives a floating, untitled dialog with a transparent background that opens the tablet
	 * camera detail screen; false gives a frameless AppTheme window that opens the smartphone one.
	 */
	private boolean dialogStyle;
	private Camera camera;
	
	/**
	 * Handler used to schedule the dialog autoclose
	 */
	private Handler handler;
	/**
	 * Posted by startTimer with the camera's jump delay and removed by stopTimer, so it dismisses
	 * the dialog only if no pause happened first.
	 */
	private Runnable closeNotificationTask = new Runnable() {
		
		@Override
		public void run() {
			dismiss();
		}
	};
	
	public DoorphoneNotificationDialogFragment() {
		// Back presses and outside touches do not close the dialog, so only the close button, the
		// see or ignore buttons and the timer dismiss it.
		setCancelable(false);
	}
	
	/**
	 * The keys "Notification" and "DialogStyle" must match those read in onCreate.
	 */
	public static final DoorphoneNotificationDialogFragment newInstance(Notification notification, boolean dialogStyle) {
		DoorphoneNotificationDialogFragment fragment = new DoorphoneNotificationDialogFragment();
		
		Bundle args = new Bundle();
		
		args.putParcelable("Notification", notification);
		args.putBoolean("DialogStyle", dialogStyle);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the thread running onCreate, so the auto-close task runs on that thread.
		handler = new Handler();
		
		Bundle arguments = getArguments();
		if (arguments == null) {
			throw new IllegalStateException(
					"DoorphoneNotificationDialogFragment no arguments found");
		}
		if (!arguments.containsKey("Notification")) {
			throw new IllegalStateException(
					"DoorphoneNotificationDialogFragment need an Intent with a Notification");
		}
		this.notification = (Notification) arguments.getParcelable("Notification");
		// An absent "DialogStyle" key reads as false, giving the frameless full-window mode.
		this.dialogStyle = arguments.getBoolean("DialogStyle");

		// setStyle has to run here, before the dialog is created, to take effect.
		if(!dialogStyle){ setStyle(DialogDomoveaFragment.STYLE_NO_FRAME, R.style.AppTheme); }

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_notification_doorphone_dialog, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if(dialogStyle){
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		cameraView = (CameraView) view.findViewById(R.id.camera_view);
		// The light command row is inflated now, even without a linked light, and is shown or
		// hidden at the end of onManagerReady.
		linkedCommandPart = DoorphoneLightCommandViewBuilder.inflate((ViewStub)view.findViewById(R.id.linked_command_part));
	}
	
	@Override
	protected void onManagerReady() {
		notificationService = manager.getBusinessService(NotificationService.class);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// A null or empty URN reaches the exception below, so the timer is never started.
		if ((notification.cameraUrn != null)
				&& (notification.cameraUrn.length() != 0)) {
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			camera = itemsService.getCameraByUrn(notification.cameraUrn);
			StatusService statusService = manager.getBusinessService(StatusService.class);
			// Holds the linked light first, when there is one, then the camera; a single status
			// listener built from this list is shared by the camera view and both button builders.
			List<BaseIdentifier> listenedIds = new ArrayList<BaseIdentifier>();

			CameraTools cameraTools = new CameraTools(itemsService);
			Device linkedLightDevice = cameraTools.getLinkedLightDevice(camera);
			if(linkedLightDevice!=null){
				listenedIds.add(BaseIdentifier.parse(linkedLightDevice));
			}
			listenedIds.add(BaseIdentifier.parse(camera));
			
			StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(listenedIds, statusService);
			// Registered before the init task runs, so the camera view gets a listener that is
			// already active.
			registerStatusListener(statusListener, statusService);
			
			cameraViewInitAsyncTask.execute(new CameraViewInitAsyncTask.CameraInitArgs(camera,
					cameraView, statusService, statusListener));
			
			final CommandService commandService = manager.getBusinessService(CommandService.class);
			final Device linkedPulseDevice = cameraTools.getLinkedPulseDevice(camera);
			
			// Button slots are 3 when a pulse device is linked (open, see, ignore) and 2
			// otherwise, matching the addCommand calls that follow.
			commandPart=ButtonCommandViewBuilder.inflate((ViewStub) getView()
					.findViewById(R.id.command_part),linkedPulseDevice!=null?3:2);
			ResourceService resourceService=manager.getBusinessService(ResourceService.class);
			ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(
					getResources(),statusService,resourceService,statusListener,camera);
			if(linkedPulseDevice!=null){
				commandViewBuilder.addCommand(
					R.drawable.buttons_doorphone_b_notif_dp_open,
					R.string.doorphone_open_key,
					new Runnable() {
						
						@Override
						public void run() {
							CommandPulseButton.pulse(commandService,
									BaseIdentifier.parse(linkedPulseDevice));
						}
					});
			}
			// This local handler shadows the field and is used only to post the dismissals of the
			// see and ignore buttons.
			final Handler handler=new Handler();
			commandViewBuilder.addCommand(
					R.drawable.buttons_doorphone_b_notif_dp_seecamera,
					R.string.doorphone_see_key, new Runnable() {
						
						@Override
						public void run() {
							// Dismissal is posted rather than called directly, so the activity
							// launch and validation below run first; isVisible skips dismissing a
							// dialog no longer shown.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (isVisible()) {
										dismiss();
									}
								}
							});
							// The same dialogStyle flag picks the tablet or smartphone camera
							// detail activity, and both receive the camera under the "Camera"
							// extra.
							if (dialogStyle) {
								Intent intent = new Intent();
								intent.setClass(ctx,CameraDetailActivity.class);
								intent.putExtra("Camera",camera);
								ctx.startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(ctx,com.welvera.android.domovea.ui.smartphone.cameras.CameraDetailActivity.class);
								intent.putExtra("Camera",camera);
								ctx.startActivity(intent);
							}
							// Only the see and ignore buttons mark the notification validated; the
							// close button and the auto-close timer do not.
							notificationService.setValidated(notification);
						}
					});
			commandViewBuilder.addCommand(
					R.drawable.buttons_doorphone_b_notif_dp_ignore,
					R.string.doorphone_ignore_key, new Runnable() {
						
						@Override
						public void run() {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (isVisible()) {
										dismiss();
									}
								}
							});
							notificationService.setValidated(notification);
						}
					});
			commandViewBuilder.render(commandPart,true);
			if(linkedLightDevice!=null){

				final DoorphoneLightCommandViewBuilder commandViewBuilder2 = new DoorphoneLightCommandViewBuilder(
						imageWorker, getResources(), statusService,
						resourceService, statusListener, linkedLightDevice);
				commandViewBuilder2.addCommand(R.drawable.stateindication_b_off,
						R.string.turn_off_key, new Runnable() {
							
							@Override
							public void run() {
								// The command service is looked up on each press instead of
								// reusing the final one captured above.
								CommandService commandService=manager.getBusinessService(CommandService.class);
								CommandBinaryLight.switchOff(commandService, BaseIdentifier.parse(linkedLightDevice));
							}
						});
				commandViewBuilder2.addCommand(R.drawable.stateindication_b_on,
						R.string.turn_on_key, new Runnable() {
							
							@Override
							public void run() {
								CommandService commandService=manager.getBusinessService(CommandService.class);
								CommandBinaryLight.switchOn(commandService, BaseIdentifier.parse(linkedLightDevice));
							}
						});
				commandViewBuilder2.render(linkedCommandPart,true);
				linkedCommandPart.setVisibility(View.VISIBLE);
			}else{
				// With no linked light, the inflated row is hidden so it takes no space.
				linkedCommandPart.setVisibility(View.GONE);
			}
		} else {
			throw new IllegalStateException("No camera urn defined for the doorphone notification");
		}
		
		// Reached only after a camera was resolved, because the delay comes from
		// camera.getJumpDelayInMS().
		startTimer();
	}
	
	@Override
	public void onResume() {
		this.cameraView.resumePlayback();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume does not post the task again, so after a pause the dialog stays open until a
		// button closes it.
		stopTimer();
		this.cameraView.pausePlayback();
	}
	
	@Override
	public void onDestroy() {
		// Destroys the camera view and then cleans the init task that may still reference it.
		this.cameraView.destroy();
		this.cameraViewInitAsyncTask.clean();
		super.onDestroy();
	}
	
	private void startTimer() {
		handler.postDelayed(closeNotificationTask, camera.getJumpDelayInMS());
	}
	
	private void stopTimer() {
		handler.removeCallbacks(closeNotificationTask);
	}
}
