/*
 * Shows or hides a camera's archive button after checking in the background whether the camera has
 * archives. doInBackgroundManaged reads only the first InitArgs. The button travels in the Result
 * so that doPostExecuteWithResult can make it visible or gone. Retryable creates a fresh task from
 * the given arguments through instanciateTask.
 */
package com.welvera.android.domovea.ui.common.cameras.tools;

import android.view.View;
import android.widget.Button;

import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;

public class ManageArchiveButtonTask extends
		BasicAsyncTask<ManageArchiveButtonTask.InitArgs, Void, ManageArchiveButtonTask.Result> {

	public ManageArchiveButtonTask(InitArgs... initArgs) {
		super(initArgs);
	}

	@Override
	protected Result doInBackgroundManaged(InitArgs... initArgs)
			throws Throwable {
		Result result = new Result();
		result.archiveButton = initArgs[0].archiveButton;
		// Starts false, so a camera without the snapshot right hides the button and the resource
		// service is never asked.
		result.hasArchive = false;

		if (RightsUtils.hasSnapshotRight(initArgs[0].camera)) {
			result.hasArchive = initArgs[0].manager.getBusinessService(ResourceService.class)
					.cameraHasArchive(
							BaseIdentifier.parse(initArgs[0].camera));
		}
		return result;
	}

	@Override
	protected void doPostExecuteWithResult(Result result) {
		super.doPostExecuteWithResult(result);

		if (result.hasArchive) {
			result.archiveButton.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden button also gives up its space in the
			// layout.
			result.archiveButton.setVisibility(View.GONE);
		}
	}

	public static class InitArgs {
		public Button archiveButton;
		public Manager manager;
		public Camera camera;
	}

	public static class Result {
		public Button archiveButton;
		public Boolean hasArchive;
	}

	public static class Retryable extends RetryableAsyncTask<InitArgs, ManageArchiveButtonTask> {

		@Override
		protected ManageArchiveButtonTask instanciateTask(InitArgs... initArgs) {
			return new ManageArchiveButtonTask(initArgs);
		}
		
	}

}
