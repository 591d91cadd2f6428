/*
 * Builds the dashboard data for a group of shutters: three command buttons (close, stop, open) and
 * the status image and label resource ids. Each button wraps a Runnable that sends one group
 * command through the inherited commandService. The target is the identifier parsed from the
 * inherited dataObject. The getImageId and getNameId overrides map a StatusGroup to drawable and
 * string ids. Both of them first ask hasShutterStateMode, which scans the shutters list. If no
 * shutter in the list reports a usable state mode, both fall back to state-independent resources.
 */
package com.welvera.android.domovea.ui.common.dashboard.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.other.StatusGroup;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

import java.util.List;

/**
 * Prepares all necessary data to display a shutter group in the dashboard.
 */
public class DashboardShutterGroupHelper extends DashboardGroupHelper
{
    /**
     * Shutters of this group, read only by hasShutterStateMode; every element is cast to Device
     * there, so each entry must be a Device.
     */
    private List<DataObject> shutters;
    /**
     * Drawable id returned by getImageId when no shutter has a state mode; it is returned as
     * given, so a null here yields a null image id.
     */
    private Integer resImgShutterWithNoState;

    public DashboardShutterGroupHelper(final List<DataObject> shutters,
            final DataObject dataObject, final CommandService commandService,
            final StatusService statusService,
            final StatusSubsetListenerImpl statusListener,
            final InAppBitmapWorker imageWorker, final Resources resources,
            Integer resImgShutterWithNoState)
    {
        // The base class receives the shared collaborators; commandService, dataObject and
        // resources used by the button builders below come from it.
        super(dataObject, commandService, statusService, statusListener,
                imageWorker, resources);
        this.shutters = shutters;
        this.resImgShutterWithNoState = resImgShutterWithNoState;
    }

    /**
     * Get the "close shutter" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the close shutter command
     */
    public UIButtonCommandConf getCloseShutterCommand()
    {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_down,
                resources.getString(R.string.label_shutter_action_close),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The identifier is parsed from dataObject inside run(), so it is computed
                        // on each click rather than when the button is built.
                        CommandGroup.closeShutters(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Get the "stop shutter" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the stop shutter command
     */
    public UIButtonCommandConf getStopShutterCommand()
    {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_stop,
                resources.getString(R.string.label_shutter_action_stop),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommandGroup.stopShutter(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Get the "open shutter" command definition.
     * 
     * @return a valid {@link UIButtonCommandConf} for the open shutter command
     */
    public UIButtonCommandConf getOpenShutterCommand()
    {
        return new UIClickableButtonCommandConf(
                R.drawable.buttons_b_up,
                resources.getString(R.string.label_shutter_action_open),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CommandGroup.openShutter(commandService, 
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    @Override
    protected Integer getImageId(final StatusGroup status)
    {
        Integer imageId;
        // State-specific images only make sense if at least one shutter tracks its state;
        // otherwise the fixed no-state image is used whatever the status says.
        if (hasShutterStateMode())
        {
            // A missing status or state is drawn like CLOSED, the same image as UNKNOWN.
            if (status == null || status.currentState == null)
            {
                imageId = R.drawable.stateindication_s_shutterclosed;
            }
            else
            {
                switch (status.currentState)
                {
                    case OPENED:
                        imageId = R.drawable.stateindication_s_shutteropen;
                        break;
                    case INTERMEDIATE:
                        imageId = R.drawable.stateindication_s_shuttermiddle;
                        break;
                    case CLOSED:
                        imageId = R.drawable.stateindication_s_shutterclosed;
                        break;
                    case UNKNOWN:
                        imageId = R.drawable.stateindication_s_shutterclosed;
                        break;
                    // Any shutter state without a case here throws, so a new state value needs its
                    // own branch in this method and in getNameId.
                    default:
                        throw new IllegalStateException(
                                "Unhandled shutter state : "
                                        + status.currentState);
                }
            }
        }
        else
        {
            imageId = resImgShutterWithNoState;
        }

        return imageId;
    }

    @Override
    protected Integer getNameId(final StatusGroup status)
    {
        Integer nameId;
        if (hasShutterStateMode())
        {
            if (status == null || status.currentState == null)
            {
                // Same fallback as getImageId: a missing status or state gets the closing label.
                nameId = R.string.group_shutters_indication_closing_key;
            }
            else
            {
                switch (status.currentState)
                {
                    // Both OPENED and INTERMEDIATE get the opening label, and CLOSED and UNKNOWN
                    // get the closing one. For example, a half-open group (INTERMEDIATE) gets the
                    // middle image but the opening text.
                    case OPENED:
                    case INTERMEDIATE:
                        nameId = R.string.group_shutters_indication_opening_key;
                        break;
                    case CLOSED:
                        nameId = R.string.group_shutters_indication_closing_key;
                        break;
                    case UNKNOWN:
                        nameId = R.string.group_shutters_indication_closing_key;
                        break;
                    default:
                        throw new IllegalStateException(
                                "Unhandled shutter state : "
                                        + status.currentState);
                }
            }
        }
        else
        {
            // With no state mode, a generic label is used whatever the status is.
            nameId = R.string.group_shutters_indication_key;
        }

        return nameId;
    }

    /**
     * 
     * @return true if any of this group shutters has a {@link ShutterStateModeEnum}
     *         null or not equals to none<br/>
     *         false otherwise
     */
    private boolean hasShutterStateMode()
    {
        // Stays false for an empty shutters list, so an empty group uses the no-state image and
        // the generic label.
        boolean result = false;
        for (DataObject shutterChecked : shutters)
        {
            String field = (((Device) shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
            ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum.getByName(field);

            // A mode that getByName cannot resolve (null) counts as having a state mode. Only an
            // explicit none mode on every shutter yields false. For example, modes [none, none,
            // null] give true at the third shutter.
            if (shutterStateMode == null || !shutterStateMode.isNone())
            {
                result = true;
                // One qualifying shutter decides the result, so the scan stops early.
                break;
            }
        }
        return result;
    }
}
