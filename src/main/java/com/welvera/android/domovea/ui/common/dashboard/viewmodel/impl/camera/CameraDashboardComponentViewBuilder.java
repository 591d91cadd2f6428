package com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.camera;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.ui.common.dashboard.viewmodel.impl.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Camera dashboard component
 */
public class CameraDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

    /** Refresh time for displaying a new camera in case multiple cameras are available */
    protected static final int REFRESH_CAMERA_TIME_MS = 20 * 1000;

    /** Camera name text */
    protected TextView cameraNameText;

    /** Associated camera view */
    protected CameraView cameraView;

    /** Camera view initialization task */
    protected CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

    /** Refresh time for displaying a new camera in case multiple cameras are available */
    protected int refreshTimeMs = REFRESH_CAMERA_TIME_MS;

    /** Camera currently displayed */
    protected int displayedIndex = 0;

    /** Handler used if several cameras are available */
    protected Handler handler = new Handler();

    /** Current displayed camera */
    private DataObject currentCamera = null;

    /** Dashboard camera model */
    protected final DashboardCameraModel cameraModel;

    /** Runnable used for updating in case multiple cameras are available */
    protected Runnable refreshCameraViewRunnable = new Runnable() {

        // Reschedules itself after each switch, so cameras keep cycling until destroyCamera
        // removes the callback.
        @Override
        public void run() {
            // Update camera view
            updateCameraView();

            // Update view
            handler.postDelayed(refreshCameraViewRunnable, refreshTimeMs);
        }
    };

    /** Settings service */
    protected SettingsService settingsService;

    /**
     * Constructor
     * 
     * @param model dashboard component model
     * @param args view builder arguments
     */
    public CameraDashboardComponentViewBuilder(DashboardCameraModel model, ViewBuilderArgs args) {
        super(model, args);
        this.cameraModel = model;
        // Kept because prepareComponentView reads the camera switch delay from it.
        settingsService = args.settingsService;
    }

    @Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub bodyPartstub) {
        // Prepare view
        bodyPartstub.setLayoutResource(R.layout.common_dashboard_viewmodel_impl_cameraviewmodel);
        // Fields must be stored before initFirstCamera, which uses cameraView and cameraNameText.
        // The delay must also be read before launchRefreshThread schedules the first switch.
        View inflatedBodyPart = bodyPartstub.inflate();
        storeCameraFields(inflatedBodyPart);

        // Retrieve dashboard camera delay
        refreshTimeMs = settingsService.getDashboardCameraWidgetSwitchDelayInSeconds() * 1000;

        // Init first camera
        initFirstCamera();

        // Launch refresh thread
        launchRefreshThread();

        return inflatedBodyPart;
    }

    /**
     * Launch refresh thread in case there is multiple cameras
     */
    protected void launchRefreshThread() {
        // Cycling only makes sense with two or more cameras. The first switch happens after one
        // full delay, so the first camera stays for that long.
        if (cameraModel.cameras.size() > 1) {
            handler.postDelayed(refreshCameraViewRunnable, refreshTimeMs);
        }
    }

    /**
     * Init first camera displayed
     */
    protected void initFirstCamera() {
        if (cameraModel.cameras.size() > 0) {
            // Entries are cast to Camera when the init arguments are built, so the list must hold
            // only cameras.
            DataObject cameraDescription = cameraModel.cameras.get(displayedIndex);
            currentCamera = cameraDescription;

            // Init of the camera
            CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera)cameraDescription, cameraView, statusService, statusListener);
            cameraViewInitAsyncTask.execute(new CameraViewInitAsyncTask.CameraInitArgs[]{cameraInitArgs});

            // Camera name
            cameraNameText.setText(cameraDescription.objectName);
        }
    }

    /**
     * Store all fields
     * 
     * @param inflatedBodyPart container of fields
     */
    protected void storeCameraFields(View inflatedBodyPart) {
        cameraNameText = (TextView)inflatedBodyPart.findViewById(R.id.camera_name);
        cameraView = (CameraView)inflatedBodyPart.findViewById(R.id.camera_view);
    }

    /**
     * Add next camera to view. Update only if multiple cameras are available.
     */
    protected void updateCameraView() {
        if (cameraView != null) {
            // Wraps round to the first camera. For example, with 3 cameras the index goes 0, 1, 2,
            // 0.
            displayedIndex++;
            if (displayedIndex >= cameraModel.cameras.size()) {
                displayedIndex = 0;
            }
            DataObject cameraDescription = cameraModel.cameras.get(displayedIndex);
            currentCamera = cameraDescription;

            // Init of the camera
            CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera)cameraDescription, cameraView, statusService, statusListener);
            cameraViewInitAsyncTask.execute(new CameraViewInitAsyncTask.CameraInitArgs[]{cameraInitArgs});

            // Camera name
            cameraNameText.setText(cameraDescription.objectName);
        }
    }

    /**
     * Destroy camera view
     */
    public void destroyCamera() {
        if (cameraView != null) {
            // Stop scheduled update
            handler.removeCallbacks(refreshCameraViewRunnable);

            // Destroy camera
            cameraView.destroy();

            // Cancel asynchronous tasks
            cameraViewInitAsyncTask.clean();
        }
    }

    /**
     * Pause camera view
     */
    public void pauseCamera() {
        if (cameraView != null) {
            cameraView.pausePlayback();
        }
    }

    /**
     * Resume camera view
     */
    public void resumeCamera() {
        if (cameraView != null) {
            cameraView.resumePlayback();
        }
    }

    /**
     * Refresh stream if necessary. Do update only when give parameter is the same as current one.
     * 
     * @param changedDataObject changed data object in other fragment
     */
    public void refereshViewIfNecessary(DataObject changedDataObject) {

        // Compares parsed identifiers rather than references, so a changed copy of the displayed
        // camera still triggers a reinit of the stream.
        if (changedDataObject != null && currentCamera != null && BaseIdentifier.parse(changedDataObject).equals(BaseIdentifier.parse(currentCamera))) {
            // Init of the camera
            CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera)currentCamera, cameraView, statusService, statusListener);
            cameraViewInitAsyncTask.execute(new CameraViewInitAsyncTask.CameraInitArgs[]{cameraInitArgs});
        }
    }
    
    /**
     * Get the current displayed camera.
     * 
     * @return current diplayed camera.
     */
    public DataObject getCurrentCamera() {
        
        // Reads the list at displayedIndex, so at least one camera must be present.
        return cameraModel.cameras.get(displayedIndex);
    }
}
