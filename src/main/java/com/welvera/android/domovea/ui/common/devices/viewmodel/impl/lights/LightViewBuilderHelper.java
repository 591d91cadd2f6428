/*
 * Builds the command configurations and the list-cell state part for binary, dimmable,
 * relative-dimmable and RGB-typed lights, all tied to the one data object given at construction.
 * Each command getter returns a configuration that holds an icon, a label and runnables. When a
 * runnable runs, it parses the object's identifier and sends the matching command through the
 * shared command service. prepareStatePartForCellView inflates or reuses the cell's state view and
 * keeps its children in a holder stored as the view's tag. It then binds a status handler that
 * draws the on/off icon, plus a percentage text for dimmable kinds, from statuses delivered
 * through the status service and listener.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.services.command.proxy.light.CommandDimmableLight;
import com.welvera.android.domovea.services.command.proxy.light.CommandRelativeDimmableLight;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.lights.StatusDimmableLight;
import com.welvera.android.domovea.services.status.lights.StatusLight;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIStoppableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.utils.UnitEnum;

public class LightViewBuilderHelper {

    /**
     * Identifies the light: every runnable parses its identifier at run time rather than once, and
     * its objectType selects the status handling branch.
     */
    protected final DataObject dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;

    public LightViewBuilderHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }


    /**
     * Returns a one-click button with the off icon and a localized label; its runnable sends
     * switch-off for this object through the binary light proxy on each click.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable() {
            @Override
            public void run() {
                CommandBinaryLight.switchOff(commandService,BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Mirror of the switch-off command, with the on icon and label, sending switch-on.
     */
    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable() {
            @Override
            public void run() {
                CommandBinaryLight.switchOn(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getActivateTimerCommand() {
        // The label depends on the device metadata, so dataObject must be a Device here, or the
        // cast throws ClassCastException as soon as this getter is called, before any click.
        String label = LocalizationUtils.getTimerCommandLabel(resources, ((Device) dataObject).metadata);
        return new UIClickableButtonCommandConf(R.drawable.timer_start_style,
                label, new Runnable() {
            @Override
            public void run() {
                CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getSetTimerCommand() {
        return null;
    }

    /**
     * Builds a stoppable button with the minus icon and no label: the first runnable sends a
     * relative step down and the second sends stop for the same object, both through the relative
     * dimmable proxy.
     */
    public UIButtonCommandConf getStepDownCommand() {
        return new UIStoppableButtonCommandConf(R.drawable.buttons_b_less, null,
                new Runnable() {
                    @Override
                    public void run() {
                       CommandRelativeDimmableLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                       CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Same pairing as the step-down button, with the plus icon: the first runnable steps up, the
     * second sends stop.
     */
    public UIButtonCommandConf getStepUpCommand() {
        return new UIStoppableButtonCommandConf(R.drawable.buttons_b_more, null,
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRelativeDimmableLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * The end images come from the caller; moving the slider sends an absolute level through the
     * dimmable proxy, while its position is read back from the loadLevel of dimmable statuses
     * arriving via statusService and statusListener.
     */
    public UISliderCommandConf getSetLevelCommand(int leftImageResource, int rightImageResource) {

        return new UISliderCommandConf<>(
                    leftImageResource, rightImageResource,
                    null,
                    new UISliderCommand() {
                        @Override
                        public void run(int sliderPosition) {
                            CommandDimmableLight.setLevel(commandService,BaseIdentifier.parse(dataObject), sliderPosition);
                        }
                    },
                    new ProgressFromStatus<StatusDimmableLight>() {
                        @Override
                        public Integer getProgressFromStatus(StatusDimmableLight status) {
                            // loadLevel is an Integer that can be null (the status part checks for
                            // it), and it is returned as is.
                            return status.loadLevel;
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Each end-button press sends a relative step immediately followed by
                            // stop, so one press issues a single step paired with its stop.
                            CommandRelativeDimmableLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                            CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            CommandRelativeDimmableLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
                            CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
                        }
                    },
                    statusService, statusListener
            );
    }


    /**
     * Precondition: view is either a ViewStub, inflated here into the light state layout, or a
     * view previously returned by this method whose tag holds its StatusPartViewHolder; any other
     * view makes the cast throw or leaves a null holder. Callers must keep the returned view, not
     * the stub.
     */
    public View prepareStatePartForCellView(View view){
        StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub)view).setLayoutResource(R.layout.common_devices_viewmodel_impl_light_statepart);
            // inflate replaces the stub in its parent, so from here on the inflated view is the
            // one filled in and returned.
            view = ((ViewStub) view).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
            statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
            statusPartViewHolder.timerStatus = (ImageView) view.findViewById(R.id.status_image);

            // Caching the holder in the tag lets a recycled cell skip the findViewById lookups on
            // later binds.
            view.setTag(statusPartViewHolder);
        }else{
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        // Binary lights get an on/off icon only, the three dimmable kinds also get a percentage
        // text, and any other type throws IllegalStateException.
        switch (ItemTypeEnum.getById(dataObject.objectType)){
            case BINARY_LIGHT:
                StatusPartViewHolder partHolder = statusPartViewHolder;
                StatusHandlerPattern<StatusLight,StatusPartViewHolder,BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLight, StatusPartViewHolder,BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(StatusPartViewHolder holder) {
                        // Hides the text of the captured holder, since binary lights show no
                        // level.
                        partHolder.statusText.setVisibility(View.GONE);
                    }
                    @Override
                    protected void handleStatus(StatusPartViewHolder holder, StatusLight status) {
                        if(status.powerState){
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                        }
                        else{
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(StatusPartViewHolder holder) {
                        // With no status known yet, the icon shows the off state.
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off,holder.status);
                    }
                };
                // Hands the handler the services, the parsed identifier, the icon view and the
                // holder; the callbacks overridden above receive that holder to draw into.
                statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
                break;

            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
            case RGB_LIGHT:
                StatusPartViewHolder partHolder2 = statusPartViewHolder;
                StatusHandlerPattern<StatusDimmableLight,StatusPartViewHolder,BaseIdentifier> statusHandlerrgb = new StatusHandlerPattern<StatusDimmableLight, StatusPartViewHolder,BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(StatusPartViewHolder holder) {
                        // Dimmable kinds show a level, so the text is made visible again, which
                        // also undoes a GONE left by a binary binding on the same layout.
                        partHolder2.statusText.setVisibility(View.VISIBLE);
                    }
                    @Override
                    protected void handleStatus(StatusPartViewHolder holder, StatusDimmableLight status) {
                        if(status.powerState) {
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                        }else{
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                        }
                        if(status.loadLevel != null){
                            // A level of 40 is passed to formatUnit as 40.0 with the percentage
                            // unit; a null level goes through the same formatter as a null Double,
                            // as in the default status below.
                            holder.statusText.setText(UnitUtils.formatUnit(Double.valueOf(status.loadLevel.doubleValue()), UnitEnum.PERCENTAGE));
                        }else{
                            holder.statusText.setText(UnitUtils.formatUnit((Double)null, UnitEnum.PERCENTAGE));
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(StatusPartViewHolder holder) {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off,holder.status);
                        holder.statusText.setText(UnitUtils.formatUnit((Double)null, UnitEnum.PERCENTAGE));
                    }
                };
                statusHandlerrgb.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
                break;
            default:
                // The message carries the raw objectType, so an unsupported light can be
                // identified.
                throw new IllegalStateException("Unhandled light type : "+dataObject.objectType);
        }


        return view;
    }

    /**
     * Holds the three children of the light state layout; timerStatus is looked up at inflation,
     * but neither handler here draws to it.
     */
    public static class StatusPartViewHolder
    {
        /** View holder for the status icon */
        public ImageView status;
        /** View holder for the text status*/
        public TextView statusText;
        /**View holder for timer status*/
        public ImageView timerStatus;
    }
}
