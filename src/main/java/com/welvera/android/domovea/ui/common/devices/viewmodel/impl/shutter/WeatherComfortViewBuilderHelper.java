/*
 * Builds the weather-comfort controls and status sections for a shutter device. The command
 * getters return button configurations whose Runnables send weather-comfort, sun-tracking and
 * presence/absence commands through the CommandService, addressed by the identifier parsed from
 * the held Device. The status preparers inflate a layout into a ViewStub on first use and keep the
 * child views in a holder stored as the view's tag. They then bind a StatusHandlerPattern to the
 * StatusService and the shared listener, so incoming status updates redraw those views. All
 * methods share the six collaborators supplied to the constructor.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.weathercomfort.CommandWeatherComfort;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort531;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.lights.LightViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.ShadeTracking;

/**
 * Weather comfort view builder facility.
 */
public class WeatherComfortViewBuilderHelper {
    // ----- Nested Classes.
    
    public static class StatusPartViewHolder {
        /**
         * Each cell preparer fills only the field its own layout uses: shadeTracking for the
         * standard cell and absencePresenceImageView for the 531 cell. The remaining fields are
         * left null, so a holder only works with the preparer that created it.
         */
        public ImageView windImageView;
        public ImageView frostImageView;
        public ImageView heatingProtectionImageView;
        public ImageView heatingRecoveryImageView;
        public ShadeTracking shadeTracking;
        public ImageView absencePresenceImageView;
    }

    // ----- Constructors.

    /**
     * Constructor.
     * @param dataObject the data module
     */
    public WeatherComfortViewBuilderHelper(Device dataObject, CommandService commandService,
            StatusService statusService, StatusSubsetListenerImpl statusListener, 
            InAppBitmapWorker imageWorker, Resources resources) {
        // Stores the collaborators as given, without null checks; every later method depends on
        // them.
        super();
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    // ----- Fields.

    private final Device dataObject;
    /**
     * Used by every command Runnable below, both in the returned button configurations and in the
     * detail view's click listeners.
     */
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;

    // ----- Methods.
    
    /**
     * Get the weather comfort deactivate command control.
     * @return the control
     */
    public UIButtonCommandConf getWeatherComfortDeactivateCommand() {
        // Each call builds a new configuration. The identifier is parsed inside run(), so it is
        // taken from dataObject at click time, not at build time. This deactivate variant sends
        // false; the activate variant below differs only in its icon, label and the true flag.
        return new UIClickableButtonCommandConf(R.drawable.b_weathercomfort_unactive, 
                resources.getString(R.string.weather_comfort_deactivate), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setWeatherComfortEnabled(WeatherComfortViewBuilderHelper.this.commandService,
                        BaseIdentifier.parse(dataObject),
                        false);
            }
        });
    }

    /**
     * Get the weather comfort activate command control.
     * @return the control
     */
    public UIButtonCommandConf getWeatherComfortActivateCommand() {
        return new UIClickableButtonCommandConf(R.drawable.b_weathercomfort_active, 
                resources.getString(R.string.weather_comfort_activate), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setWeatherComfortEnabled(WeatherComfortViewBuilderHelper.this.commandService,
                        BaseIdentifier.parse(dataObject),
                        true);
            }
        });
    }

    
    /**
     * Get shade tracking activate command control.
     * @return the control
     */
    public UIButtonCommandConf getShadeTrackingActivateCommand() {
        // The "shade tracking" icon and label map onto setSunTrackingEnabled. The activate and
        // deactivate variants differ only in the boolean they send.
        return new UIClickableButtonCommandConf(R.drawable.b_shadetracking_active, 
                resources.getString(R.string.shade_tracking_activate), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setSunTrackingEnabled(WeatherComfortViewBuilderHelper.this.commandService,
                        BaseIdentifier.parse(dataObject),
                        true);
            }
        });
    }

    /**
     * Get shade tracking deactivate command control.
     * @return the control
     */
    public UIButtonCommandConf getShadeTrackingDeactivateCommand() {
        return new UIClickableButtonCommandConf(R.drawable.b_shadetracking_unactive, 
                resources.getString(R.string.shade_tracking_deactivate), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setSunTrackingEnabled(WeatherComfortViewBuilderHelper.this.commandService,
                        BaseIdentifier.parse(dataObject),
                        false);
            }
        });
    }

    /**
     * Get presence command control.
     * @return the control
     */
    public UIButtonCommandConf getWeatherComfortSetPresenceCommand() {
        // Presence and absence are separate commands without a flag, unlike the enable/disable
        // pairs above.
        return new UIClickableButtonCommandConf(R.drawable.s_presence, 
                resources.getString(R.string.setPresence), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setPresence(WeatherComfortViewBuilderHelper.this.commandService,
                        BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Get absence command control.
     * @return the control
     */
    public UIButtonCommandConf getWeatherComfortSetAbsenceCommand() {
        return new UIClickableButtonCommandConf(R.drawable.s_absence, 
                resources.getString(R.string.setAbsence), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setAbsence(WeatherComfortViewBuilderHelper.this.commandService,
                        BaseIdentifier.parse(dataObject));
            }
        });
    }

    
    // ----- Status related methods.

    /**
     * Version for cells.
     */
    public View prepareStatePartForCellView(View view) {
        StatusPartViewHolder statusPartViewHolder;

        // A ViewStub means the cell is new: inflate it and build the holder. Any other view is
        // treated as recycled, and its tag is cast to StatusPartViewHolder. Passing a view that
        // this method did not return therefore fails at the cast.
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_weathercomfort_statepart_cell);
            // inflate() replaces the stub in the hierarchy, so the inflated view, not the stub, is
            // the one tagged and returned.
            view = ((ViewStub) view).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.shadeTracking = (ShadeTracking) view.findViewById(R.id.shade_tracking);
            // The widget is made visible explicitly whenever a new cell is built.
            statusPartViewHolder.shadeTracking.setVisibility(View.VISIBLE);
            view.setTag(statusPartViewHolder);
        }
        else {
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        // The front count is re-read from metadata on every call, recycled or not. A missing key
        // passes null to setNumberOfFronts, for example "2" gives 2, and a non-numeric value makes
        // parseInt throw NumberFormatException.
        String nofString = dataObject.metadata.get(MetadataEnum.WEATHER_COMFORT_NUMBER_OF_FRONTS.id);
        Integer numberOfFronts = (nofString != null) ? Integer.parseInt(nofString) : null;
        statusPartViewHolder.shadeTracking.setNumberOfFronts(numberOfFronts);

        // Recycling and default handling are no-ops. Without a status, the shade tracking widget
        // keeps whatever tracking state it last showed.
        StatusHandlerPattern<StatusWeatherComfort, StatusPartViewHolder, BaseIdentifier> statusHandler2 = 
                new StatusHandlerPattern<StatusWeatherComfort, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
                @Override
                protected void handleHolderRecycling(StatusPartViewHolder holder) {
                }

                @Override
                protected void handleStatus(StatusPartViewHolder holder,
                        StatusWeatherComfort status) {
                    // Only the sun tracking state is shown in the cell; the other
                    // StatusWeatherComfort fields are ignored here.
                    holder.shadeTracking.setTrackingState(status.sunStrackingState);
                }

                @Override
                protected void handleDefaultStatus(StatusPartViewHolder holder) {
                };
            };
        // The handler is rebound on every call, with the shade tracking widget as the bound view,
        // so a recycled cell follows this device's status.
        statusHandler2.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.shadeTracking, statusPartViewHolder);

        return view;
    }

    /**
     * Version for cells.
     */
    public View prepareWeatherComfort531StatePartForCellView(View view) {
        StatusPartViewHolder statusPartViewHolder;

        // Same first-use versus recycled logic as the standard cell, but it inflates the 531
        // layout and uses only the presence/absence image.
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_weathercomfort531_statepart_cell);
            view = ((ViewStub) view).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.absencePresenceImageView = (ImageView) view.findViewById(R.id.absence_presence_status);
            statusPartViewHolder.absencePresenceImageView.setVisibility(View.VISIBLE);
            view.setTag(statusPartViewHolder);
        }
        else {
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        StatusHandlerPattern<StatusWeatherComfort531, StatusPartViewHolder, BaseIdentifier> statusHandler2 = 
                new StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {
                @Override
                protected void handleHolderRecycling(StatusPartViewHolder holder) {
                }

                @Override
                protected void handleStatus(StatusPartViewHolder holder, StatusWeatherComfort531 status) {
                    // A true presenceAbsence shows the presence icon and false shows the absence
                    // icon. These are the same drawables used by the set-presence and set-absence
                    // buttons.
                    if(status.presenceAbsence) {
                        holder.absencePresenceImageView.setImageResource(R.drawable.s_presence);
                    } else {
                        holder.absencePresenceImageView.setImageResource(R.drawable.s_absence);
                    }
                }

                @Override
                protected void handleDefaultStatus(StatusPartViewHolder holder) {
                };
            };
        statusHandler2.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.shadeTracking, statusPartViewHolder);

        return view;
    }

    /**
     * Preparer version for the weather comfort detail view.
     * @param viewStub the stub to inflate with the section provided by this preparer.
     */
    public void prepareWeatherComfortPartDetailView(ViewStub viewStub) {
        // The stub is inflated unconditionally, with no recycled-view branch. Android only lets a
        // stub inflate while it still has a parent, so each stub can be prepared once.
        viewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_weathercomfort_command_status);
        View view = viewStub.inflate();

        // Set-up command, activate.
        GreyedImageButton f2ImageButton = (GreyedImageButton) view.findViewById(R.id.button_2);
        // In this layout, button_2/text_2 are the activate control and button_1/text_1 are the
        // deactivate control.
        f2ImageButton.setImageDrawable(resources.getDrawable(R.drawable.b_weathercomfort_active));
        TextView f2TextView = (TextView) view.findViewById(R.id.text_2);
        f2TextView.setText(R.string.weather_comfort_activate);

        // Set-up command, deactivate.
        GreyedImageButton f1ImageButton = (GreyedImageButton) view.findViewById(R.id.button_1);
        f1ImageButton.setImageDrawable(resources.getDrawable(R.drawable.b_weathercomfort_unactive));
        TextView f1TextView = (TextView) view.findViewById(R.id.text_1);
        f1TextView.setText(R.string.weather_comfort_deactivate);

        // Set-up status.
        ImageView weatherComfortStatusImageView = (ImageView) view.findViewById(R.id.status_image);
        TextView weatherComfortStatusTextView = (TextView) view.findViewById(R.id.status_text);

        // Possible actions.
        f2ImageButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // The click listeners send the same enable and disable commands as the
                // configuration getters above. Here they are wrapped in BackgroundOnClickListener
                // rather than returned as UIButtonCommandConf.
                CommandWeatherComfort.setWeatherComfortEnabled(commandService, BaseIdentifier.parse(dataObject),
                        true);
            }
        }));
        f1ImageButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setWeatherComfortEnabled(commandService, BaseIdentifier.parse(dataObject),
                        false);
            }
        }));

        // The light helper's holder is reused because this section needs only a status image and a
        // status text.
        LightViewBuilderHelper.StatusPartViewHolder statusPartViewHolder = new LightViewBuilderHelper.StatusPartViewHolder();
        statusPartViewHolder.status = weatherComfortStatusImageView;
        statusPartViewHolder.statusText = weatherComfortStatusTextView;
        StatusHandlerPattern<StatusWeatherComfort, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> statusHandler2 = new StatusHandlerPattern<StatusWeatherComfort, LightViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(LightViewBuilderHelper.StatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(LightViewBuilderHelper.StatusPartViewHolder holder, StatusWeatherComfort status) {
                Drawable d;
                String text;
                // There are three cases. If weatherComfortRunning and weatherComfort are both
                // true, the view shows "running" with the in-progress icon. If only weatherComfort
                // is true, it shows the activated text with the allowed icon. Otherwise it shows
                // the deactivated text with the stopped icon. Example: running=true,
                // weatherComfort=false falls through to the stopped case, because running alone is
                // not enough.
                if( status.weatherComfortRunning && status.weatherComfort) {
                    text = resources.getString(R.string.weather_comfort_running);
                    d = resources.getDrawable(R.drawable.s_weathercomfort_inprogress);
                    
                }
                else if (status.weatherComfort) {
                    text = resources.getString(R.string.activate_key);
                    d = resources.getDrawable(R.drawable.s_weathercomfort_allowed);
                }
                else {
                    text = resources.getString(R.string.deactivate_key);
                    d = resources.getDrawable(R.drawable.s_weathercomfort_stopped);
                }

                holder.statusText.setText(text);
                holder.status.setImageDrawable(d);
            }

            @Override
            protected void handleDefaultStatus(LightViewBuilderHelper.StatusPartViewHolder holder) {
                // Until a status is available, the text shows dashes and the image shows the
                // default icon.
                holder.statusText.setText("---");
                holder.status.setImageDrawable(resources.getDrawable(R.drawable.s_weathercomfort_default));
            }
        };
        // Binding is tied to the status image view.
        statusHandler2.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
    }

    /**
     * Get the number of fronts.
     * @return the number of fronts
     */
    public Integer numberOfFronts() {
        // Same metadata parsing as the cell preparer, but a missing value becomes 0 instead of
        // null. For example, "3" gives 3 and an absent key gives 0, while a non-numeric value
        // still throws NumberFormatException.
        String nofString = dataObject.metadata.get(MetadataEnum.WEATHER_COMFORT_NUMBER_OF_FRONTS.id);
        Integer numberOfFronts = (nofString != null) ? Integer.parseInt(nofString) : null;
        return (numberOfFronts == null) ? 0 : numberOfFronts;
    }
}
