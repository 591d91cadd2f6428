/*
 * Opens the archive screen for one camera. run picks the target activity, puts the camera in the
 * intent under "Camera" and starts it from the given activity. When the full archive list is
 * enabled, the configured archive activity is used, with a "parentName" extra if the camera is
 * live. Otherwise tablets use that same activity and phones use the archives filter activity. Call
 * setCamera before run, because the camera is read only when run executes.
 */
package com.welvera.android.domovea.ui.common.cameras.tools;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.ui.smartphone.cameras.CameraArchivesFilterActivity;

public class GotoArchivesAction implements Runnable {

    private final Activity activity;
    private final ResourceService resourceService;
    private final ItemsService itemsService;

    private final Class<? extends Activity> archiveActivityClass;

    private final boolean isTablet;
    /**
     * Not final and not set by the constructor, so one instance can be pointed at another camera
     * between runs.
     */
    private Camera camera;

    public GotoArchivesAction(Activity activity, ResourceService resourceService, ItemsService itemsService,
            Class<? extends Activity> archiveActivityClass, boolean isTablet)
    {
        this.activity = activity;
        this.resourceService = resourceService;
        this.itemsService = itemsService;
        this.archiveActivityClass = archiveActivityClass;
        this.isTablet = isTablet;
    }

    public void run()
    {
        try
        {
            Intent intent = new Intent();

            if (resourceService.isArchiveFullListEnabled())
            {
                intent.setClass(activity, archiveActivityClass);

                if (itemsService.isCameraLive(camera))
                {
                    intent.putExtra("parentName", activity.getString(R.string.live_view_key));
                }
            }
            else
            {
                if (this.isTablet)
                {
                    intent.setClass(activity, archiveActivityClass);
                }
                else
                {
                    intent.setClass(activity, CameraArchivesFilterActivity.class);
                }
            }

            intent.putExtra("Camera", camera);
            
            activity.startActivity(intent);
        }
        catch (NotConnectedException e)
        {
            // A NotConnectedException from the service checks ends the navigation. It is only
            // logged, and no activity is started.
            Log.w(GotoArchivesAction.class.getSimpleName(), "NotConnected exception ignored", e);
        }
    }
    
    public void setCamera(Camera camera) {
    	this.camera = camera;
    }
}
