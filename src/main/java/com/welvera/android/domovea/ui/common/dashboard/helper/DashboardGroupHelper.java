/*
 * Extends the group text-status cell with a status icon. Each group status update, or the default
 * case, is mapped through the subclass's getImageId to a drawable id. That drawable is loaded into
 * the holder's ImageView through the shared bitmap worker, or the view is hidden when the id is
 * null.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public abstract class DashboardGroupHelper extends AbstractDashboardHelper {
    
    /**
     * Holds only the status ImageView. It is filled by the cell that calls handleImageStatus.
     */
    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }
    
    
    public DashboardGroupHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, statusListener, imageWorker, resources);

    }

    
    /**
     * Binds a new status handler to dataObject's identifier on every call. Text and image handlers
     * are bound separately, so each view updates independently from the same status stream.
     */
    public void handleImageStatus(final ImageStatusPartViewHolder imageStatusPartViewHolder) {
        StatusHandlerPattern<StatusGroup, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
            }
            
            @Override
            protected void handleStatus(Void holder, StatusGroup status) {
                Integer id = getImageId(status);
                if(id != null) {
                    imageStatusPartViewHolder.imageStatus.setVisibility(TextView.VISIBLE);
                    // The image is loaded through imageWorker rather than set directly, so
                    // decoding happens in that worker.
                    smoothLoadImage(imageWorker, id, imageStatusPartViewHolder.imageStatus);    
                }else {
                    imageStatusPartViewHolder.imageStatus.setVisibility(TextView.INVISIBLE);
                }
            }
            
            @Override
            protected void handleDefaultStatus(Void holder) {
                // Passing null lets the subclass choose an icon for the no-status case, or return
                // null to hide it.
                Integer id = getImageId(null);
                if(id != null) {
                    imageStatusPartViewHolder.imageStatus.setVisibility(TextView.VISIBLE);
                    smoothLoadImage(imageWorker, id, imageStatusPartViewHolder.imageStatus);    
                }else{
                    imageStatusPartViewHolder.imageStatus.setVisibility(TextView.INVISIBLE);
                }
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
    }

    /**
     * Receives the group status, or null when there is none. Returns a drawable resource id, or
     * null to make the icon invisible.
     */
    protected abstract Integer getImageId(StatusGroup status);
    
    
}
