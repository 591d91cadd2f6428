/*
 * Shows a grid of camera tiles for the cameras in cameraList and wires each tile once the manager
 * is ready. Index i of cameraList matches tile i in the grid holder, init task i and init args i,
 * and code that looks up a camera by position relies on this. Status updates for a visible camera
 * run its init task again, while startCameras, resetCameras and destroyCameras act on every tile.
 * A start asked for before the manager is ready is remembered in startCamera and done in
 * onManagerReady. Each tile's archive button is shown or hidden by a background check, run once
 * per tile and again on every archive added or deleted.
 */
package com.welvera.android.domovea.ui.tablet.cameras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.resource.UIArchiveListener;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.camera.StatusCamera;
import com.welvera.android.domovea.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.ui.common.cameras.view.CameraViewInitAsyncTask.CameraInitArgs;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraGridFragment extends ArchiveListenerDomoveaFragment {

    /**
     * Every camera, used for status listening and for fullscreen paging; cameraList holds only the
     * cameras shown in this grid.
     */
    private List<DataObject> cameraFullList;
    private List<DataObject> cameraList;
    private ViewStub camerasGrid;
    private View camerasGridView;
    /**
     * Parallel to cameraInitParamList and cameraList: entry i of each belongs to the same camera,
     * and both start empty until onManagerReady.
     */
    private List<CameraViewInitAsyncTask.Retryable> cameraViewInitAsyncTaskList = new ArrayList<CameraViewInitAsyncTask.Retryable>();
    private List<CameraInitArgs> cameraInitParamList = new ArrayList<CameraInitArgs>();
    /**
     * Set by startCameras (or cleared by resetCameras) before the manager is ready, then read once
     * in onManagerReady.
     */
    public boolean startCamera = false;
    /**
     * Passed to CameraGridViewBuilder.inflate to size the grid, so it can differ from
     * cameraList.size().
     */
    private int cameraTotalCount;
    private CameraGridViewBuilder cameraGridViewBuilder;

    public static CameraGridFragment newInstance(List<DataObject> cameraFullList, List<DataObject> cameraList, int cameraTotalCount) {
        CameraGridFragment fragment = new CameraGridFragment();

        Bundle args = new Bundle();
        // Both lists go into the bundle as ArrayLists under the keys onCreate demands.
        args.putParcelableArrayList("CameraList", ListHelper.toArrayList(cameraList));
        args.putParcelableArrayList("CameraFullList", ListHelper.toArrayList(cameraFullList));
        args.putInt("CameraTotalCount", cameraTotalCount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Missing arguments or any missing key throws IllegalStateException, so the fragment must
        // be built through newInstance.
        if (arguments == null) {
            throw new IllegalStateException("Missing bundle in CameraGridFragment");
        }
        if (!arguments.containsKey("CameraList")) {
            throw new IllegalStateException("CameraList is missing");
        }
        cameraList = arguments.getParcelableArrayList("CameraList");
        if (!arguments.containsKey("CameraFullList")) {
            throw new IllegalStateException("CameraFullList is missing");
        }
        cameraFullList = arguments.getParcelableArrayList("CameraFullList");
        if (!arguments.containsKey("CameraTotalCount")) {
            throw new IllegalStateException("CameraTotalCount is missing");
        }
        cameraTotalCount = arguments.getInt("CameraTotalCount");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.tablet_camera_cameragridfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        camerasGrid = (ViewStub) getView().findViewById(R.id.cameras_grid);
        // The grid is inflated from the stub and filled for cameraList; later code reads its
        // CameraViewHolder back from the view tag.
        camerasGridView = CameraGridViewBuilder.inflate(camerasGrid, cameraTotalCount);
        cameraGridViewBuilder = new CameraGridViewBuilder();
        cameraGridViewBuilder.render(camerasGridView, cameraList);
    }

    @Override
    protected void onManagerReady() {
        StatusService statusService = manager.getBusinessService(StatusService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        CommandService commandService = manager.getBusinessService(CommandService.class);
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);

        // Covers each camera in the full list plus its linked light device, if any, so the subset
        // listener hears about both.
        List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
        List<Camera> cameras = new ArrayList<Camera>();
        CameraTools cameraTools = new CameraTools(itemsService);
        for (DataObject dataObject : cameraFullList) {
            identifiers.add(BaseIdentifier.parse(dataObject));
            cameras.add((Camera) dataObject);
            Device lightLinkedDevice = cameraTools.getLinkedLightDevice((Camera) dataObject);
            if (lightLinkedDevice != null) {
                identifiers.add(BaseIdentifier.parse(lightLinkedDevice));
            }
        }
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifiers, statusService);
        registerStatusListener(statusListener, statusService);

        StatusHandlerPattern<StatusCamera, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCamera, Void, BaseIdentifier>() {
            @Override
            protected void handleStatus(Void holder, StatusCamera status) {
                // Skips the update until the parallel lists hold entries, then scans for the
                // matching camera. Example: a status for the camera at grid index 2 runs init task
                // 2 again with args 2.
                if (cameraList.size() > 0 && cameraViewInitAsyncTaskList.size() > 0 && cameraInitParamList.size() > 0) {
                    for (int i = 0; i < cameraList.size(); i++) {
                        DataObject camera = cameraList.get(i);
                        if (status.identifier.equals(BaseIdentifier.parse(camera))) {
                            if (cameraViewInitAsyncTaskList.get(i) != null && cameraInitParamList.get(i) != null) {
                                cameraViewInitAsyncTaskList.get(i).execute(cameraInitParamList.get(i));
                            }
                        }
                    }
                }
            }

            @Override
            protected void handleHolderRecycling(Void holder) {
                // Do nothing.
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // Do nothing.
            }
        };

        // Bound for every camera, but a status only has an effect when its camera is in
        // cameraList.
        for (DataObject dataObject : cameraFullList) {
            statusHandler.bind(statusService, statusListener, BaseIdentifier.parse((Camera) dataObject));
        }

        Map<Camera, CameraBasicControlView> controlViewByCamera = new HashMap<Camera, CameraBasicControlView>();
        for (int i = 0; i < cameraList.size(); i++) {
            DataObject camera = cameraList.get(i);
            identifiers.add(BaseIdentifier.parse(camera));

            CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

            CameraBasicControlView cameraControler = ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras.get(i);
            // Tile i of the holder is linked to camera i, with the full camera list passed for the
            // fullscreen screen's paging.
            cameraControler.linkCamera((Camera) camera, cameras, commandService);

            CameraInitArgs cameraInitArgs = new CameraInitArgs((Camera) camera, cameraControler.getCameraView(), statusService, statusListener);
            cameraInitParamList.add(cameraInitArgs);
            cameraViewInitAsyncTaskList.add(cameraViewInitAsyncTask);
            // Starts at once only if startCameras was called before the manager was ready;
            // otherwise the task waits for startCameras or a status update.
            if (startCamera) {
                cameraViewInitAsyncTask.execute(cameraInitArgs);
            }
            controlViewByCamera.put((Camera) camera, cameraControler);
            // Starts each tile with the archive button shown or hidden according to rights and
            // stored archives.
            new ManageArchiveButtonTask(cameraControler).execute((Camera) camera);
        }
        // The map built in this loop is rekeyed by object id inside ArchiveListenerImpl.
        registerArchiveListener(resourceService, new ArchiveListenerImpl(controlViewByCamera));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes on every tile only once the manager is ready, matching the check in
        // onPause.
        if (isManagerReady()) {
            for (CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras) {
                cameraControl.getCameraView().resumePlayback();
            }
        }
    }

    @Override
    public void onPause() {
        if (isManagerReady()) {
            for (CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()) .cameras) {
                cameraControl.getCameraView().pausePlayback();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Camera views are destroyed first, then each init task is cleaned.
        destroyCameras();
        for (CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask : cameraViewInitAsyncTaskList) {
            cameraViewInitAsyncTask.clean();
        }
        super.onDestroy();
    }

    /**
     * When ready, every task runs with its matching args; otherwise the request is only recorded
     * for onManagerReady.
     */
    public void startCameras() {
        if (isManagerReady()) {
            for (int i = 0; i < cameraViewInitAsyncTaskList.size(); i++) {
                cameraViewInitAsyncTaskList.get(i).execute(cameraInitParamList.get(i));
            }
        } else {
            startCamera = true;
        }
    }

    public void resetCameras() {
        // When the manager is not ready there is nothing to reset, so this only cancels a recorded
        // start request.
        if (isManagerReady()) {
            for (CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras) {
                cameraControl.getCameraView().reset();
            }
        } else {
            startCamera = false;
        }
    }

    public void destroyCameras() {
        // Reads the holder from the grid view's tag, so it needs onViewCreated to have run.
        for (CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras) {
            cameraControl.getCameraView().destroy();
        }
    }

    /**
     * Keys both maps by camera objectId, which archive events give as cameraURN, so an event
     * reaches the tile of its camera.
     */
    private class ArchiveListenerImpl implements UIArchiveListener {
        private final Map<String, CameraBasicControlView> controlViewMap;
        private final Map<String, Camera> cameraMap;

        public ArchiveListenerImpl(Map<Camera, CameraBasicControlView> controlViewByCamera) {
            controlViewMap = new HashMap<String, CameraBasicControlView>();
            cameraMap = new HashMap<String, Camera>();

            for (Map.Entry<Camera, CameraBasicControlView> entry : controlViewByCamera.entrySet()) {
                controlViewMap.put(entry.getKey().objectId, entry.getValue());
                cameraMap.put(entry.getKey().objectId, entry.getKey());
            }
        }

        @Override
        public List<String> getCameraURNList() {
            return new ArrayList<String>(cameraMap.keySet());
        }

        @Override
        public void fireArchiveAdded(Archive archive) {
            // Adding and deleting both rerun the full check instead of flipping the button, so the
            // result reflects the archives left.
            new ManageArchiveButtonTask(controlViewMap.get(archive.cameraURN)).execute(cameraMap.get(archive.cameraURN));
        }

        @Override
        public void fireArchiveDeleted(Archive archive) {
            new ManageArchiveButtonTask(controlViewMap.get(archive.cameraURN)).execute(cameraMap.get(archive.cameraURN));
        }
    }

    /**
     * Decides archive button visibility for the first camera passed, which is the only one it
     * reads.
     */
    private class ManageArchiveButtonTask extends
            BasicAsyncTask<Camera, Void, Boolean> {

        private final CameraBasicControlView controlView;

        public ManageArchiveButtonTask(CameraBasicControlView controlView, Camera... params) {
            super(params);
            this.controlView = controlView;
        }

        @Override
        protected Boolean doInBackgroundManaged(Camera... cameras)
                throws Throwable {
            // Without snapshot rights the button is hidden without asking ResourceService.
            if (!RightsUtils.hasSnapshotRight(cameras[0])) {
                return false;
            }
            ResourceService resourceService = manager.getBusinessService(ResourceService.class);
            return resourceService.cameraHasArchive(BaseIdentifier.parse(cameras[0]));
        }

        @Override
        protected void doPostExecuteWithResult(Boolean result) {
            super.doPostExecuteWithResult(result);
            // The result is applied to the tile this task was made for once the background work
            // ends.
            controlView.setArchiveButtonVisible(result);
        }
    }
}
