/*
 * Shows one camera and binds its controls once the manager is ready. The fragment is built from a
 * Camera stored in its arguments. onManagerReady gets the services and finds the linked light and
 * pulse devices. It registers one status listener for the camera and light, prepares the stream
 * arguments and binds every button, showing each only when the camera can do it and the rights
 * allow it. The stream opens only when the page is active and the manager is ready, whichever of
 * the two comes second. Later activations and lifecycle callbacks only pause or resume playback,
 * and onDestroy tears down the view and both tasks.
 */
package com.welvera.android.domovea.ui.common.cameras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.bo.Preset;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.camera.CommandIPCamera;
import com.welvera.android.domovea.services.command.proxy.camera.CommandPTZCamera;
import com.welvera.android.domovea.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.resource.UIArchiveListener;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.ui.common.cameras.tools.GotoArchivesAction;
import com.welvera.android.domovea.ui.common.cameras.tools.ManageArchiveButtonTask;
import com.welvera.android.domovea.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.PresetWorkerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One camera in full: its live view, its PTZ moves, zoom and presets when it has them, the
 * doorphone's door opening and light when linked, a snapshot button and the way to its archives.
 * The stream only plays between resumeCamera and pauseCamera, so a pager plays only the page shown.
 */
public class CameraDetailFragment extends ArchiveListenerDomoveaFragment {

	/** Commands go out one after the other, off the UI thread, in the order of the clicks. */
	private static final ExecutorService commandExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Read from the arguments in onCreate, which throws when the "Camera" key is missing.
	 */
	private Camera camera;
	/**
	 * May stay null; the archive button click then does nothing.
	 */
	private GotoArchivesAction gotoArchiveAction;
	/**
	 * Decides whether the "all cameras" button shows; the field is read again at click time.
	 */
	private Runnable gotoCameraAction;

	private CameraView cameraView;
	private Button archiveButton;
	/**
	 * Each execute builds a new CameraViewInitAsyncTask and cancels the previous one.
	 */
	private final CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();
	private final ManageArchiveButtonTask.Retryable manageArchiveButtonTask = new ManageArchiveButtonTask.Retryable();
	/**
	 * Null until onManagerReady, so startStream does nothing before then; a resumeCamera that
	 * comes earlier is served by onManagerReady.
	 */
	private CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs;

	/** Set by resumeCamera, cleared by pauseCamera: whether this page's camera should play. */
	private boolean active = false;
	/**
	 * Set once the stream task has been launched and never cleared, so later activations only
	 * resume playback instead of opening another stream.
	 */
	private boolean streamStarted = false;

	/**
	 * Stores the camera under the "Camera" key that onCreate requires.
	 */
	public static CameraDetailFragment newInstance(Camera camera) {
		CameraDetailFragment fragment = new CameraDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("Camera", camera);
		fragment.setArguments(args);
		return fragment;
	}

	public void setGotoArchiveAction(GotoArchivesAction gotoArchiveAction) {
		this.gotoArchiveAction = gotoArchiveAction;
	}

	/**
	 * Action of the "all cameras" button; without one the button is hidden.
	 */
	public void setGotoCameraAction(Runnable gotoCameraAction) {
		this.gotoCameraAction = gotoCameraAction;
		// Before the view exists there is nothing to bind; onViewCreated binds the button later
		// with whatever action is set by then.
		if (getView() != null) {
			bindGotoCameraButton(getView());
		}
	}

	public Camera getCamera() {
		return camera;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments == null || !arguments.containsKey("Camera")) {
			throw new IllegalStateException("CameraDetailFragment needs a Camera");
		}
		camera = arguments.getParcelable("Camera");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_cameras_cameradetailfragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cameraView = (CameraView) view.findViewById(R.id.camera_view);
		archiveButton = (Button) view.findViewById(R.id.gotoarchives_button);
		((TextView) view.findViewById(R.id.camera_name)).setText(camera.objectName);
		// Shown once the background check finds archives.
		archiveButton.setVisibility(View.GONE);
		// Binds the action if one was set before the view existed.
		bindGotoCameraButton(view);
	}

	private void bindGotoCameraButton(View view) {
		Button gotoCamerasButton = (Button) view.findViewById(R.id.gotocameras_button);
		if (gotoCameraAction == null) {
			gotoCamerasButton.setVisibility(View.GONE);
		} else {
			gotoCamerasButton.setVisibility(View.VISIBLE);
			gotoCamerasButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is read at click time, so the latest action runs.
					if (gotoCameraAction != null) {
						gotoCameraAction.run();
					}
				}
			});
		}
	}

	@Override
	protected void onManagerReady() {
		// The view is used without a null check, so this must run after onViewCreated.
		View view = getView();
		final CommandService commandService = manager.getBusinessService(CommandService.class);
		final StatusService statusService = manager.getBusinessService(StatusService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		// One identifier shared by every camera command and by the status listener.
		final BaseIdentifier cameraIdentifier = BaseIdentifier.parse(camera);

		CameraTools cameraTools = new CameraTools(itemsService);
		final Device lightDevice = cameraTools.getLinkedLightDevice(camera);
		final Device pulseDevice = cameraTools.getLinkedPulseDevice(camera);

		// The listener watches the camera and, when linked, the light. It serves the status
		// snapshot stream and the light state text.
		List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
		identifiers.add(cameraIdentifier);
		if (lightDevice != null) {
			identifiers.add(BaseIdentifier.parse(lightDevice));
		}
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifiers, statusService);
		registerStatusListener(statusListener, statusService);

		cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs(camera, cameraView, statusService, statusListener);
		// Covers a resumeCamera that came before the manager was ready.
		if (active) {
			startStream();
		}

		// PTZ moves and zoom, each shown only when the camera can do it
		boolean canCommand = RightsUtils.hasCommandRight(camera);
		// Tilt enables up/down, pan enables left/right and zoom enables in/out, each only with the
		// command right on the camera.
		bindCommand(view, R.id.ptz_up_button, camera.tilt && canCommand, new Runnable() {
			@Override
			public void run() {
				CommandPTZCamera.moveUp(commandService, cameraIdentifier);
			}
		});
		bindCommand(view, R.id.ptz_down_button, camera.tilt && canCommand, new Runnable() {
			@Override
			public void run() {
				CommandPTZCamera.moveDown(commandService, cameraIdentifier);
			}
		});
		bindCommand(view, R.id.ptz_left_button, camera.pan && canCommand, new Runnable() {
			@Override
			public void run() {
				CommandPTZCamera.moveLeft(commandService, cameraIdentifier);
			}
		});
		bindCommand(view, R.id.ptz_right_button, camera.pan && canCommand, new Runnable() {
			@Override
			public void run() {
				CommandPTZCamera.moveRight(commandService, cameraIdentifier);
			}
		});
		bindCommand(view, R.id.zoom_in_button, camera.zoom && canCommand, new Runnable() {
			@Override
			public void run() {
				CommandPTZCamera.zoomIn(commandService, cameraIdentifier);
			}
		});
		bindCommand(view, R.id.zoom_out_button, camera.zoom && canCommand, new Runnable() {
			@Override
			public void run() {
				CommandPTZCamera.zoomOut(commandService, cameraIdentifier);
			}
		});
		// The group shows when any single move is available; a pan-only camera, for example, shows
		// the group with just left and right.
		view.findViewById(R.id.ptz_part).setVisibility(
				canCommand && (camera.tilt || camera.pan || camera.zoom) ? View.VISIBLE : View.GONE);

		// Presets
		List<Preset> presets = Collections.emptyList();
		// Presets from the items service come first, and the camera's own list is used when that
		// result is empty. With presets disabled the list stays empty and the section is hidden.
		if (camera.presetEnabled) {
			if (camera.id != null) {
				presets = itemsService.getCameraPresets(camera.id);
			}
			if (presets.isEmpty() && camera.presetList != null) {
				presets = camera.presetList;
			}
		}
		fillPresets(view, presets, canCommand, commandService, cameraIdentifier);

		// Snapshot
		bindCommand(view, R.id.snapshot_button, RightsUtils.hasSnapshotRight(camera), new Runnable() {
			@Override
			public void run() {
				// The snapshot button depends on the snapshot right alone, not on the command
				// right.
				CommandIPCamera.takeSnapshot(commandService, cameraIdentifier);
			}
		});

		// Archives
		archiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is set on the action before each run, so a shared action opens this
				// page's camera.
				if (gotoArchiveAction != null) {
					gotoArchiveAction.setCamera(camera);
					gotoArchiveAction.run();
				}
			}
		});
		// The same arguments serve the first check and every refresh.
		final ManageArchiveButtonTask.InitArgs archiveArgs = new ManageArchiveButtonTask.InitArgs();
		archiveArgs.archiveButton = archiveButton;
		archiveArgs.manager = manager;
		archiveArgs.camera = camera;
		// The button stays hidden (see onViewCreated) until this background check finds archives.
		manageArchiveButtonTask.execute(archiveArgs);
		registerArchiveListener(resourceService, new UIArchiveListener() {
			@Override
			public void fireArchiveAdded(Archive archive) {
				refreshArchiveButton(archiveArgs);
			}

			@Override
			public void fireArchiveDeleted(Archive archive) {
				refreshArchiveButton(archiveArgs);
			}

			@Override
			public List<String> getCameraURNList() {
				// Limits the archive events to this camera's objectId; each add or delete reruns
				// the check.
				return Collections.singletonList(camera.objectId);
			}
		});

		// Doorphone: door opening and light
		bindCommand(view, R.id.door_open_button, pulseDevice != null && RightsUtils.hasCommandRight(pulseDevice), new Runnable() {
			@Override
			public void run() {
				// The door button needs a linked pulse device and the command right on that
				// device, not on the camera.
				CommandPulseButton.pulse(commandService, BaseIdentifier.parse(pulseDevice));
			}
		});
		View lightPart = view.findViewById(R.id.light_part);
		if (lightDevice != null) {
			lightPart.setVisibility(View.VISIBLE);
			// The light buttons use the light's own command right.
			boolean canCommandLight = RightsUtils.hasCommandRight(lightDevice);
			final BaseIdentifier lightIdentifier = BaseIdentifier.parse(lightDevice);
			bindCommand(view, R.id.light_on_button, canCommandLight, new Runnable() {
				@Override
				public void run() {
					CommandBinaryLight.switchOn(commandService, lightIdentifier);
				}
			});
			bindCommand(view, R.id.light_off_button, canCommandLight, new Runnable() {
				@Override
				public void run() {
					CommandBinaryLight.switchOff(commandService, lightIdentifier);
				}
			});
			final TextView lightState = (TextView) view.findViewById(R.id.light_state);
			// A StatusLight sets the text to on or off; any other status falls back to the unknown
			// text.
			new StatusHandlerPattern<AbstractPropertyObject, TextView, BaseIdentifier>() {
				@Override
				protected void handleHolderRecycling(TextView holder) {
					// No recycling: the view belongs to this fragment.
				}

				@Override
				protected void handleStatus(TextView holder, AbstractPropertyObject status) {
					if (status instanceof StatusLight) {
						holder.setText(((StatusLight) status).powerState ? R.string.camera_light_on_key : R.string.camera_light_off_key);
					} else {
						handleDefaultStatus(holder);
					}
				}

				@Override
				protected void handleDefaultStatus(TextView holder) {
					holder.setText(R.string.camera_light_unknown_key);
				}
			}.bind(statusService, statusListener, lightIdentifier, null, lightState);
		} else {
			lightPart.setVisibility(View.GONE);
		}
		// The doorphone section shows when either a light or a pulse device is linked.
		view.findViewById(R.id.doorphone_part).setVisibility(
				lightDevice != null || pulseDevice != null ? View.VISIBLE : View.GONE);
	}

	private void refreshArchiveButton(final ManageArchiveButtonTask.InitArgs archiveArgs) {
		// Without an activity the fragment is detached and the refresh is dropped; otherwise the
		// rerun is posted to the UI thread, whatever thread the archive event came on.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					manageArchiveButtonTask.execute(archiveArgs);
				}
			});
		}
	}

	private void fillPresets(View view, List<Preset> presets, boolean canCommand, final CommandService commandService,
			final BaseIdentifier cameraIdentifier) {
		ViewGroup presetList = (ViewGroup) view.findViewById(R.id.preset_list);
		// Clearing first keeps a second call from adding the items twice.
		presetList.removeAllViews();
		if (presets.isEmpty() || !canCommand) {
			view.findViewById(R.id.preset_part).setVisibility(View.GONE);
			return;
		}
		view.findViewById(R.id.preset_part).setVisibility(View.VISIBLE);
		// A sorted copy leaves the caller's list, possibly the camera's own presetList, in its
		// order.
		List<Preset> sorted = new ArrayList<Preset>(presets);
		Collections.sort(sorted, new java.util.Comparator<Preset>() {
			@Override
			public int compare(Preset lhs, Preset rhs) {
				// Ascending rank; ranks 3, 1, 2 come out 1, 2, 3. Equal ranks keep their order
				// because Collections.sort is stable.
				return lhs.rank < rhs.rank ? -1 : (lhs.rank == rhs.rank ? 0 : 1);
			}
		});
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// Thumbnails are loaded as size×size squares.
		int size = getResources().getDimensionPixelSize(R.dimen.camera_preset_size);
		for (final Preset preset : sorted) {
			View item = inflater.inflate(R.layout.common_cameras_preset_item, presetList, false);
			ImageView image = (ImageView) item.findViewById(R.id.preset_image);
			TextView name = (TextView) item.findViewById(R.id.preset_name);
			name.setText(preset.presetName);
			presetWorker.loadPreset(new PresetWorkerImpl.PresetAndTarget(preset, size, size), image);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Preset moves go through the same executor as the buttons, so they keep click
					// order.
					runCommand(new Runnable() {
						@Override
						public void run() {
							CommandPTZCamera.withPresetId(commandService, cameraIdentifier, preset.presetId);
						}
					});
				}
			});
			presetList.addView(item);
		}
	}

	/**
	 * Shows the button when allowed and makes it send the command in the background.
	 */
	private void bindCommand(View view, int buttonId, boolean visible, final Runnable command) {
		View button = view.findViewById(buttonId);
		// A hidden button gets no listener here.
		if (!visible) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runCommand(command);
			}
		});
	}

	private static void runCommand(Runnable command) {
		// The executor is static, so commands from every camera page share one queue and run one
		// after the other.
		commandExecutor.execute(command);
	}

	private void startStream() {
		if (cameraInitArgs != null) {
			// Set before execute so that a later resumeCamera resumes instead of starting again.
			streamStarted = true;
			cameraViewInitAsyncTask.execute(cameraInitArgs);
		}
	}

	/**
	 * Plays the camera: opens its stream the first time, resumes it afterwards.
	 */
	public void resumeCamera() {
		active = true;
		// With no view or no manager yet, only the flag is kept.
		if (cameraView == null || !isManagerReady()) {
			// Started in onManagerReady.
			return;
		}
		if (!streamStarted) {
			startStream();
		} else {
			// The stream already exists; only its playback is resumed.
			cameraView.resumePlayback();
		}
	}

	/**
	 * Stops playing the camera until resumeCamera.
	 */
	public void pauseCamera() {
		active = false;
		if (cameraView != null) {
			cameraView.pausePlayback();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An inactive pager page stays paused through onResume, and a page not yet started has
		// nothing to resume.
		if (active && streamStarted && cameraView != null) {
			cameraView.resumePlayback();
		}
	}

	@Override
	public void onPause() {
		// Pauses whether or not the page is active; active is kept, so onResume can restart an
		// active page.
		if (cameraView != null) {
			cameraView.pausePlayback();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (cameraView != null) {
			// The view is destroyed first, then both tasks are cleaned.
			cameraView.destroy();
		}
		cameraViewInitAsyncTask.clean();
		manageArchiveButtonTask.clean();
		super.onDestroy();
	}
}
