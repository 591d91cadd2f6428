/*
 * Shows one notification in detail: onManagerReady reads the Notification and tablet flag from the
 * arguments, then fills the title, message and date. If the notification names a known camera, an
 * animated placeholder is shown and then replaced by the linked archive's image or the camera
 * screenshot. The buttons and their click actions depend on the notification type, and goBack
 * closes the detail through the handler or the activity. Two retryable background tasks fetch the
 * archive by notification id and share the cached archive field, and onDestroy cleans both.
 */
package com.welvera.android.domovea.ui.common.notifications;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.support.fragment.ImageWorkerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.ui.tablet.cameras.CameraArchivesDetailActivity;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;

public class NotificationDetailFragment extends ImageWorkerDomoveaFragment {

	private static final String TAG = NotificationDetailFragment.class.getSimpleName();
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it; used
	 * to start the camera animation and to run onBackPressed.
	 */
	private final Handler handler = new Handler();
	private Button firstButton;
	/**
	 * Read from the IsTablet argument; decides which archive detail activity goToArchive opens.
	 */
	private boolean isTablet;
	private Button secondButton;
	private ImageView archiveStateImageView;
	private ImageView archiveImageView;

	/**
	 * Resolved from notification.cameraUrn in onManagerReady; stays null when the URN is empty or
	 * matches no camera, and then no image load is started from onManagerReady.
	 */
	private Camera camera;
	/**
	 * Archive linked to the notification, set by whichever task returns it first; once set, the
	 * doorphone button opens it directly and LoadArchiveImageAsyncTask returns it instead of
	 * fetching again.
	 */
	private Archive archive;
	private TextView notificationTitle;
	private TextView notificationMessage;
	private TextView notificationDate;
	private Notification notification;
	/**
	 * Retryable wrappers held for the fragment's lifetime; onDestroy cleans both.
	 */
	private RetryableLoadArchiveImageAsyncTask loadArchiveImageAsyncTask = new RetryableLoadArchiveImageAsyncTask();
	private RetryableSeeArchiveAsyncTask seeArchiveAsyncTask = new RetryableSeeArchiveAsyncTask();
	
	private NotificationDetailHandler notificationDetailHandler;

	
	/**
	 * Passed to the image workers along with the target view; when run it hides the state overlay
	 * so the loaded image shows. The error path does not pass it, so the error drawable stays
	 * visible there.
	 */
	private Runnable afterLoadingRunnable = new Runnable() {

		@Override
		public void run() {
			NotificationDetailFragment.this.archiveStateImageView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Stores the notification both in the field and in the arguments; onManagerReady reads it back
	 * from the arguments, which survive fragment recreation.
	 */
	public static NotificationDetailFragment newInstance(Notification notification, boolean isTablet) {
		NotificationDetailFragment result = new NotificationDetailFragment();
		result.notification = notification;
		Bundle arguments = new Bundle();
		arguments.putParcelable("Notification", notification);
		arguments.putBoolean("IsTablet", isTablet);
		result.setArguments(arguments);
		return result;
	}
	
	/**
	 * Optional; when set, goBack asks it to close the detail instead of pressing back on the
	 * activity.
	 */
	public void setNotificationDetailHandler(NotificationDetailHandler notificationDetailHandler) {
		this.notificationDetailHandler = notificationDetailHandler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_notification_detailfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		notificationTitle = (TextView) view.findViewById(R.id.notification_title);
		notificationMessage = (TextView) view.findViewById(R.id.notification_message);
		// Lets long messages scroll inside the text view.
		notificationMessage.setMovementMethod(new ScrollingMovementMethod());
		notificationDate = (TextView) view.findViewById(R.id.notification_date);
		archiveStateImageView = (ImageView) view.findViewById(R.id.archive_state);
		archiveImageView = (ImageView) view.findViewById(R.id.archive);
		firstButton = (Button) view.findViewById(R.id.first_button);
		secondButton = (Button) view.findViewById(R.id.second_button);
		
	}
	
	/**
	 * Runs once the manager is available, because both services and the archive lookups come from
	 * it; throws IllegalStateException when no Notification argument was given.
	 */
	@Override
	protected void onManagerReady() {

		final NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		
		Bundle arguments = getArguments();
		if (arguments == null || !arguments.containsKey("Notification")) { 
			throw new IllegalStateException("NotificationDetailFragment need an Intent with a Notification");
		} else {
			isTablet = arguments.getBoolean("IsTablet", false);

			final Notification notification = arguments.getParcelable("Notification");
			// The background tasks read the field, which is not restored when the fragment is recreated
			this.notification = notification;
			
			
			// Doorphone and security notifications use fixed titles, and security takes its
			// message from a string resource chosen by the notification.
			if(notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION) {
				notificationTitle.setText(R.string.label_doorphone_somebody_rang_key);
				notificationMessage.setText(notification.message);
			} else if (notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
				notificationTitle.setText(R.string.security_key);
				notificationMessage.setText(getString(notification.getSecurityMessageLabelId()));
			} else {
				notificationTitle.setText(notification.title);
				notificationMessage.setText(notification.message);
			}
			
			// Built on each call with the default locale and time zone; prints a two-digit year
			// followed by 24-hour time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy - HH:mm:ss"); //$NON-NLS-1$
			notificationDate.setText(sdf.format(notification.date));

			// Only a non-empty URN leads to a thumbnail; a URN matching no camera only logs a
			// warning and leaves the image views as the layout set them.
			if (notification.cameraUrn != null && notification.cameraUrn.length() != 0) {
				camera = itemsService.getCameraByUrn(notification.cameraUrn);

				if (camera != null) {
					
					// Afficher tout de suite la miniature de la caméra
					archiveImageView.setVisibility(View.VISIBLE);
					archiveStateImageView.setVisibility(View.VISIBLE);
					// The overlay shows the camera animation on a grey background until
					// afterLoadingRunnable hides it.
					archiveStateImageView.setBackgroundResource(R.color.darkerGreyBackground);
					archiveStateImageView.setImageResource(R.drawable.animation_camera);
					final AnimationDrawable animation = (AnimationDrawable) archiveStateImageView.getDrawable();
					// Starting is deferred to a later message on the handler, so the animation
					// starts after this setup returns rather than during it.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							animation.start();
						}
					});
					
					// A non-blank notification id means an archive may exist, so it is fetched
					// first, with a fallback to the screenshot if none comes back; without an id
					// the screenshot is loaded straight away.
					if (notification.notificationId != null && !"".equals(notification.notificationId.trim())) { //$NON-NLS-1$
						loadArchiveImageAsyncTask.execute();
					} else {						
						cameraWorker.loadScreenshot(
								new CameraWorkerImpl.CameraAndTarget(camera, 
										getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_width), 
										getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_height)), 	
										archiveImageView, 
										afterLoadingRunnable);
					}

				} else {
                    Log.w(TAG, "No camera found with the id :" + notification.cameraUrn);
				}
			}

			// Basic and security show one OK button that validates, doorphone shows See plus OK,
			// extended maps the notification's own buttons, and any other type hides both.
			switch (notification.notificationType) {
			case BASIC_NOTIFICATION:
				secondButton.setVisibility(View.GONE);
				firstButton.setText(R.string.ok_key);
				firstButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
					@Override
					public void run() {
						notificationService.setValidated(notification);
						goBack();
					}
				}));
				firstButton.setVisibility(View.VISIBLE);
				break;
			case DOORPHONE_NOTIFICATION:
				firstButton.setText(R.string.doorphone_see_key);
				// Opens the archive directly if the load task already cached it; otherwise it
				// fetches the archive behind a loading dialog.
				firstButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (archive == null) {
							seeArchiveAsyncTask.execute();
						} else {
							goToArchive();
						}
					}
				});
				secondButton.setText(R.string.ok_key);
				secondButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
					@Override
					public void run() {
						notificationService.setValidated(notification);
						goBack();
					}
				}));
				firstButton.setVisibility(View.VISIBLE);
				secondButton.setVisibility(View.VISIBLE);
				break;
				
			case EXTENDED_NOTIFICATION:
				firstButton.setVisibility(View.GONE);
				secondButton.setVisibility(View.GONE);
				// Example: with two buttons, index 1 goes on the first button and index 0 on the
				// second; with one, only the second button shows index 0; any other count,
				// including zero, throws.
				switch (notification.notificationButtons.size()) {
				case 1:
					break;
				case 2: 
					prepareButton(firstButton, notification, notification.notificationButtons.get(1), notificationService);
					break;
				default: 
					throw new IllegalStateException("unhandled notificationButtons size : " + notification.notificationButtons.size()); //$NON-NLS-1$

				}
				prepareButton(secondButton, notification, notification.notificationButtons.get(0), notificationService);
				break;
				
			case SECURITY_NOTIFICATION:
				secondButton.setVisibility(View.GONE);
				firstButton.setText(R.string.ok_key);
				firstButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
					@Override
					public void run() {
						notificationService.setValidated(notification);
						goBack();
					}
				}));
				firstButton.setVisibility(View.VISIBLE);
				break;
			default:
				firstButton.setVisibility(View.GONE);
				secondButton.setVisibility(View.GONE);
				break;

			}
		}
	}

	/**
	 * Shows the button with the enum's label; a click sends that response and goes back, but a
	 * NotConnectedException is only logged and the detail stays open.
	 */
	private void prepareButton(Button button, final Notification notification, final NotificationButtonEnum buttonEnum, final NotificationService service) {
		button.setVisibility(View.VISIBLE);
		button.setText(buttonEnum.buttonLabelId);
		button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				try {
					service.sendResponse(notification, buttonEnum);
					goBack();
				} catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		}));
	}

	/**
	 * Uses the handler callback when one is set; otherwise onBackPressed is posted to the handler
	 * so it runs on the handler's thread rather than in the caller.
	 */
	private void goBack() {
		if (notificationDetailHandler != null) {
			notificationDetailHandler.closeDetail();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					getActivity().onBackPressed();
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		// Both retryable tasks are cleaned before the superclass tears the fragment down.
		loadArchiveImageAsyncTask.clean();
		seeArchiveAsyncTask.clean();
		super.onDestroy();
	}

	
	/**
	 * Fetches the archive for the thumbnail and decides whether the archive image or the camera
	 * screenshot fills archiveImageView.
	 */
	private class LoadArchiveImageAsyncTask extends BasicAsyncTask<Void, Void, Archive> {

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}

		@Override
		protected Archive doInBackgroundManaged(Void... params) throws Throwable {
			Archive result = null;
			// Reuses the archive cached by SeeArchiveAsyncTask if it already ran; otherwise looks
			// it up by the camera's identifier and the notification id.
			if (archive == null) {
				final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
				result = resourceService.getArchiveByNotification(BaseIdentifier.parse(camera), notification.notificationId);
			} else {
				result = archive;
			}
			return result;
		}

		@Override
		protected void doPostExecuteWithResult(Archive result) {
			super.doPostExecuteWithResult(result);
			// A found archive enables the first button, is cached, and its image replaces the
			// placeholder; no archive disables the first button and the camera screenshot is
			// loaded instead.
			if (result != null) {
				firstButton.setEnabled(true);
				archive = result;
				archivesWorker.loadArchive(
						new ArchivesWorkerImpl.ArchiveAndTarget(result, 
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_width), 
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_height)),
								        		archiveImageView, 
								        		afterLoadingRunnable);
			} else {
				firstButton.setEnabled(false);	
				cameraWorker.loadScreenshot(
						new CameraWorkerImpl.CameraAndTarget(camera, 
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_width), 
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_height)), 	
								archiveImageView, 
								afterLoadingRunnable);				
			}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// On failure the overlay switches to a loading-archives state drawable and stays
			// visible, because no completion action runs.
			archiveStateImageView.setImageResource(R.drawable.stateindication_state_loadingarchives);
		}
	}

	/**
	 * Hands the wrapper a new LoadArchiveImageAsyncTask each time it calls instanciateTask.
	 */
	private class RetryableLoadArchiveImageAsyncTask extends RetryableAsyncTask<Void, LoadArchiveImageAsyncTask> {
		@Override
		protected LoadArchiveImageAsyncTask instanciateTask(Void... params) {
			return new LoadArchiveImageAsyncTask();
		}
	}

	
	
	/**
	 * Run by the doorphone See button when no archive is cached: it shows a loading dialog, always
	 * fetches the archive, and opens it.
	 */
	private class SeeArchiveAsyncTask extends ShowLoadingAsyncTask<Void, Void, Archive> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(ctx, R.string.loading_key, false, false);
		}
		
		@Override
		protected Archive doInBackgroundManaged(Void... params) throws Throwable {
			Archive result  = null;
			final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
			result = resourceService.getArchiveByNotification(BaseIdentifier.parse(camera), notification.notificationId);
			return result;
		}

		@Override
		protected void doPostExecuteWithResult(Archive result) {
			super.doPostExecuteWithResult(result);
			// ouvrir l'archive
			if (result != null) {
				firstButton.setEnabled(true);
				archive = result;
				goToArchive();

			} else {
				firstButton.setEnabled(false);				
			}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// Errors only show an error dialog; the button's enabled state is left as it was.
			showErrorDialog(ctx);
		}
		
		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}

	/**
	 * Hands the wrapper a new SeeArchiveAsyncTask each time it calls instanciateTask.
	 */
	private class RetryableSeeArchiveAsyncTask extends RetryableAsyncTask<Void, SeeArchiveAsyncTask> {
		@Override
		protected SeeArchiveAsyncTask instanciateTask(Void... params) {
			return new SeeArchiveAsyncTask();
		}
	}
	
	/**
	 * Both branches put the same extras: Camera, a one-element ArchiveList holding the cached
	 * archive, and Position 1. Only the target activity differs, and callers reach this only once
	 * archive is set.
	 */
	private void goToArchive() {
		Intent localIntent;
		if (isTablet) {
			localIntent = new Intent();
			localIntent.setClass(ctx, CameraArchivesDetailActivity.class);
			localIntent.putExtra("Camera", camera);
			localIntent.putExtra("ArchiveList", ListHelper.toArrayList(Collections.singletonList(archive)));
			localIntent.putExtra("Position", 1);
			startActivity(localIntent);

		} else {
			localIntent = new Intent();
			localIntent.setClass(ctx, com.welvera.android.domovea.ui.smartphone.cameras.CameraArchivesDetailActivity.class);
			localIntent.putExtra("Camera", camera);
			localIntent.putExtra("ArchiveList", ListHelper.toArrayList(Collections.singletonList(archive)));		
			localIntent.putExtra("Position", 1);
			startActivity(localIntent);
		} 
	}

}
