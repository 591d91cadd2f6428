/*
 * Drives the dashboard's home-status cell. Its text and its icon follow the StatusHouse of the
 * server identified by model.currentServerIdentifier. Each handler matches the current house
 * status against the model's house-status DataObjects, using the local id of each object. For
 * text, it picks either a localized default name or the object's own name. For the image, it loads
 * that object's icon. The two handlers are bound independently, and each passes its own view to
 * bind.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.services.status.automation.StatusHouse;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardHomeStatusHelper implements DashboardHelper {
    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }
    
    /**
     * Supplies both the server identifier to watch and the list of house-status objects to match
     * against.
     */
    protected final DashboardHomeStatusModel model;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final DomoveaResourceWorker resourceWorker;
    protected final ResourceIdByNameResolver resourceIdByNameResolver;
    protected final Resources resources;
    
    
    public DashboardHomeStatusHelper(DashboardHomeStatusModel model, CommandService commandService, StatusService statusService,
            StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        this.model = model;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resourceWorker= resourceWorker;
        this.resourceIdByNameResolver= resourceIdByNameResolver;
        this.resources = resources;
    }


    /**
     * Binds to the server identifier, not to a DataObject, using the overload that also receives
     * the target text view.
     */
    @Override
    public void handleDescriptionStatus(final DescriptionStatusViewHolder cellPartViewHolder) {
        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
            }
            
            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
                // Every object whose local id maps to the current status writes the text. If
                // several match, the last one in list order wins. If none match, the previous text
                // stays.
                for(DataObject houseStatus : model.houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if(hs == status.status){
                        // When the object still carries the enum's default name, the localized
                        // string for that status is shown. Otherwise the name set on the object is
                        // shown as-is.
                        cellPartViewHolder.textStatus.setText(hs.isDefault(houseStatus.objectName) ? resources.getString(hs.getNameId()) : houseStatus.objectName);
                    }
                }
            }
            
            @Override
            protected void handleDefaultStatus(Void holder) {
                // Clears the text when no house status is available, so a recycled cell never
                // shows a stale value.
                cellPartViewHolder.textStatus.setText("");
            }
        };
        
        statusHandler.bind(statusService, statusListener, model.currentServerIdentifier, cellPartViewHolder.textStatus, null);
    }
    
    /**
     * Mirrors handleDescriptionStatus but loads an icon. It binds to the same server identifier
     * with the image view.
     */
    public void handleImageStatus(final ImageStatusPartViewHolder imageStatusPartViewHolder) {
        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
            }
            
            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
                for(DataObject houseStatus : model.houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if(hs == status.status){
                        // A new IconUtils is built for each match. The object's icon is loaded
                        // asynchronously, and the enum's white image id is passed along with it.
                        IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker,resourceIdByNameResolver);
                        iconUtils.asyncloadDataObjectIcon(houseStatus, hs.getWhiteImageId(), imageStatusPartViewHolder.imageStatus);
                    }
                }
            }
            
            @Override
            protected void handleDefaultStatus(Void holder) {
                // Shows a fixed unknown-state icon until a house status arrives.
                smoothLoadImage(imageWorker, R.drawable.housestatus_white_hs_unknown, imageStatusPartViewHolder.imageStatus);  
            }
        };
        
        statusHandler.bind(statusService, statusListener, model.currentServerIdentifier, imageStatusPartViewHolder.imageStatus,null);
    }
}
