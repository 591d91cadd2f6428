/*
 * Builds the tablet cell and detail views of a weather comfort device: presence and absence
 * buttons in the cell row, a three-button shade tracking row in the detail part, and a detail
 * state part that follows live status. The state part is bound to StatusWeatherComfort531 updates
 * through a StatusHandlerPattern that toggles alarm and heating icons, swaps the presence image
 * and feeds each front's name and on/off flag into a FrontSelectorDialog. That dialog is kept in a
 * field shared with the partial-activation button, whose popover shows it and whose click sends
 * the dialog's string value. Because the button configuration reads the field when it is built,
 * the detail state part has to be prepared before the detail part for the popover to receive a
 * dialog.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.shutters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Device;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.proxy.weathercomfort.CommandWeatherComfort;
import com.welvera.android.domovea.services.status.weathercomfort.StatusWeatherComfort531;
import com.welvera.android.domovea.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.shutter.WeatherComfortViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIDisplayPopoverButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.FrontSelectorDialog;
import com.welvera.android.domovea.ui.common.support.view.weathercomfort.ShadeTracking;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.utils.async.AsyncThreadHelper;

public class WeatherComfort531ViewBuilder extends AbstractGeneratedDeviceViewBuilder
{
   /**
    * Supplies the presence and absence commands, the cell state part and the number of fronts used
    * across this builder.
    */
   private final WeatherComfortViewBuilderHelper weatherComfortViewBuilderHelper;
   /**
    * Not final: replaced by a new dialog each time the detail state part is prepared, and read
    * both by the status handler and by the partial-activation command.
    */
   private FrontSelectorDialog frontSelectorDialog;

   public WeatherComfort531ViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs)
   {
      super(dataObject, viewBuilderArgs);
      weatherComfortViewBuilderHelper = new WeatherComfortViewBuilderHelper(dataObject,
                                                                            commandService,
                                                                            statusService,
                                                                            statusListener,
                                                                            imageWorker,
                                                                            resources);
   }

   @Override
   public int getViewModelType()
   {
      return DataObjectViewBuilderTypeEnum.WEATHER_COMFORT_531_VIEWMODEL_TYPE;
   }

   @Override
   protected boolean hasSpecificDetailPart()
   {
      // Always true, so the detail view for this device always includes a specific detail part.
      return true;
   }

   @Override
   protected View prepareDetailPartForDetailView(LayoutInflater inflater,
                                                 ViewStub specificDetailStub)
   {
      // The shade tracking stub lives inside this layout, so it has to be inflated before the
      // lookup below.
      specificDetailStub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_weathercomfort_detailpart_viewmodel);
      View detailView = specificDetailStub.inflate();

      // Three button slots, one for each command added in prepareShadeTrackingPartDetailView:
      // presence, absence and partial activation.
      int num = 3;
      View shadeTrackingView = ButtonCommandViewBuilder.inflate((ViewStub) detailView.findViewById(R.id.shade_tracking_part),
                                                                num);
      prepareShadeTrackingPartDetailView(shadeTrackingView);

      return detailView;
   }

   private void prepareShadeTrackingPartDetailView(View shadeTrackingView)
   {
      ButtonCommandViewBuilder shadeTrackingCommandViewBuilder = new ButtonCommandViewBuilder(resources,
                                                                                              statusService,
                                                                                              resourceService,
                                                                                              statusListener,
                                                                                              dataObject);
      shadeTrackingCommandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getWeatherComfortSetPresenceCommand());
      shadeTrackingCommandViewBuilder.addCommand(weatherComfortViewBuilderHelper.getWeatherComfortSetAbsenceCommand());
      // getShadeTrackingPartiallyCommand is called here, so frontSelectorDialog must already have
      // been set by the detail state part for the popover to get a dialog.
      shadeTrackingCommandViewBuilder.addCommand(getShadeTrackingPartiallyCommand());
      shadeTrackingCommandViewBuilder.render(shadeTrackingView,
                                             RightsUtils.hasCommandRight(dataObject));
   }

   @Override
   protected View prepareCommandPartForCellView(View cellView)
   {
      View view = cellView;

      // An uninflated ViewStub is inflated into the inline command layout; an already inflated
      // view is filled as given.
      if (view instanceof ViewStub)
      {
         view = InlineCommandViewBuilder.inflate((ViewStub) view);
      }

      InlineCommandWithStateViewBuilder commandStateViewBuilder = new InlineCommandWithStateViewBuilder(resources,
                                                                                                        statusService,
                                                                                                        resourceService,
                                                                                                        statusListener,
                                                                                                        dataObject);

      // Presence and absence commands
      commandStateViewBuilder.addButtonCommand(1,
                                               weatherComfortViewBuilderHelper.getWeatherComfortSetPresenceCommand());
      commandStateViewBuilder.addButtonCommand(2,
                                               weatherComfortViewBuilderHelper.getWeatherComfortSetAbsenceCommand());

      // Only presence and absence are added to the cell row; the partial shade tracking button
      // appears only in the detail part.
      commandStateViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
      return view;
   }

   @Override
   protected View prepareStatePartForCellView(View cellView)
   {
      // The cell state part is left entirely to the helper, unlike the detail state part, which is
      // bound to status here.
      return weatherComfortViewBuilderHelper.prepareWeatherComfort531StatePartForCellView(cellView);
   }

   @Override
   protected View prepareCommandAndStatePartForDetailView(ViewStub statePartViewStub)
   {
      statePartViewStub.setLayoutResource(R.layout.common_devices_viewmodel_impl_weathercomfort531_statepart);
      View view = statePartViewStub.inflate();

      // The holder collects the state views once and is set as the view's tag; the status handler
      // then updates these references instead of searching the view again.
      WeatherComfortViewBuilderHelper.StatusPartViewHolder statePartViewHolder = new WeatherComfortViewBuilderHelper.StatusPartViewHolder();
      statePartViewHolder.shadeTracking = (ShadeTracking) view.findViewById(R.id.shade_tracking);
      // Made visible and given the helper's number of fronts before any status arrives.
      statePartViewHolder.shadeTracking.setVisibility(View.VISIBLE);
      view.setTag(statePartViewHolder);

      statePartViewHolder.shadeTracking.setNumberOfFronts(weatherComfortViewBuilderHelper.numberOfFronts());
      statePartViewHolder.windImageView = (ImageView) view.findViewById(R.id.status_wind);
      statePartViewHolder.frostImageView = (ImageView) view.findViewById(R.id.status_frost);
      statePartViewHolder.heatingProtectionImageView = (ImageView) view.findViewById(R.id.status_heating_protection);
      statePartViewHolder.heatingRecoveryImageView = (ImageView) view.findViewById(R.id.status_heating_recovery);
      statePartViewHolder.absencePresenceImageView = (ImageView) view.findViewById(R.id.status_absencepresence);

      // Built with the helper's number of fronts; each call replaces the dialog in the field that
      // the status handler and the partial-activation click read.
      frontSelectorDialog = new FrontSelectorDialog(this.context,
                                                    weatherComfortViewBuilderHelper.numberOfFronts());

      StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier> deviceStatusBinder = new StatusHandlerPattern<StatusWeatherComfort531, WeatherComfortViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>()
      {
         // The holder keeps nothing that needs releasing, so recycling needs no cleanup.
         @Override
         protected void handleHolderRecycling(WeatherComfortViewBuilderHelper.StatusPartViewHolder curtainStatusHolder)
         {
            // Nothing to do
         }

         @Override
         protected void handleStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder statePartViewHolderLocal,
                                     StatusWeatherComfort531 statusWeatherComfort531)
         {
            // The shade tracking view gets the raw string, X characters included; only the
            // per-front loop works on the stripped copy.
            String sunTrackingFarde = statusWeatherComfort531.sunStrackingState;
            statePartViewHolderLocal.shadeTracking.setTrackingState(sunTrackingFarde);

            // Removing every X makes the loop index count only the remaining characters; for
            // example, "TXT" becomes "TT", giving fronts 0 and 1, both flagged true because each
            // character is 'T'. Any other character gives false.
            sunTrackingFarde = sunTrackingFarde.replace("X", "");
            for (int index = 0, length = sunTrackingFarde.length(); index < length; index++)
            {
               boolean svOn;
               svOn = sunTrackingFarde.charAt(index) == 'T';
               String frontName;
               // The metadata key is built from a one-based number, so index 0 reads the
               // FrontName1 entry and index 1 reads FrontName2.
               MetadataEnum frontNameMetadataEnum = MetadataEnum.getByLocalName("FrontName" + (index + 1));
               frontName = dataObject.metadata.get(frontNameMetadataEnum.id);
               // The index is passed as both of the first two arguments, and the label comes from
               // LocalizationUtils combining the metadata front name with the index.
               frontSelectorDialog.setFrontData(index,
                                                index,
                                                LocalizationUtils.frontNameWithMetadata(context,
                                                                                        frontName,
                                                                                        index),
                                                svOn);
            }
            // A frost alarm shows the icon and starts the alpha_anim animation; otherwise the
            // animation is cleared before hiding, so one started by an earlier alarm status does
            // not keep running.
            if (statusWeatherComfort531.isFrostAlarm)
            {
               statePartViewHolderLocal.frostImageView.setVisibility(View.VISIBLE);
               Animation anim = AnimationUtils.loadAnimation(statePartViewHolderLocal.frostImageView.getContext(),
                                                             R.anim.alpha_anim);
               statePartViewHolderLocal.frostImageView.startAnimation(anim);
            } else
            {
               statePartViewHolderLocal.frostImageView.clearAnimation();
               statePartViewHolderLocal.frostImageView.setVisibility(View.GONE);
            }

            // Wind follows the same show-and-animate or clear-and-hide rule as frost.
            if (statusWeatherComfort531.isWindAlarm)
            {
               statePartViewHolderLocal.windImageView.setVisibility(View.VISIBLE);
               Animation anim = AnimationUtils.loadAnimation(statePartViewHolderLocal.windImageView.getContext(),
                                                             R.anim.alpha_anim);
               statePartViewHolderLocal.windImageView.startAnimation(anim);
            } else
            {
               statePartViewHolderLocal.windImageView.clearAnimation();
               statePartViewHolderLocal.windImageView.setVisibility(View.GONE);
            }

            // The heating protection and recovery icons only change visibility and have no
            // animation.
            if (statusWeatherComfort531.isHeatingProtection)
            {
               statePartViewHolderLocal.heatingProtectionImageView.setVisibility(View.VISIBLE);
            } else
            {
               statePartViewHolderLocal.heatingProtectionImageView.setVisibility(View.GONE);
            }

            if (statusWeatherComfort531.isHeatingRecovery)
            {
               statePartViewHolderLocal.heatingRecoveryImageView.setVisibility(View.VISIBLE);
            } else
            {
               statePartViewHolderLocal.heatingRecoveryImageView.setVisibility(View.GONE);
            }

            // The presence image is never hidden here; only its drawable switches between presence
            // and absence.
            if (statusWeatherComfort531.presenceAbsence)
            {
               statePartViewHolderLocal.absencePresenceImageView.setImageResource(R.drawable.s_presence);
            } else
            {
               statePartViewHolderLocal.absencePresenceImageView.setImageResource(R.drawable.s_absence);
            }
         }

         @Override
         protected void handleDefaultStatus(WeatherComfortViewBuilderHelper.StatusPartViewHolder statePartViewHolderLocal)
         {
            // Resets the alarm and heating icons as a status with every flag false would, but
            // leaves the presence image and the shade tracking view as they were.
            statePartViewHolderLocal.frostImageView.clearAnimation();
            statePartViewHolderLocal.frostImageView.setVisibility(View.GONE);
            statePartViewHolderLocal.windImageView.clearAnimation();
            statePartViewHolderLocal.windImageView.setVisibility(View.GONE);
            statePartViewHolderLocal.heatingProtectionImageView.setVisibility(View.GONE);
            statePartViewHolderLocal.heatingRecoveryImageView.setVisibility(View.GONE);
            // Every front up to the helper's count is reset with an empty front name and false,
            // since no status string is available to derive them.
            for (int index = 0; index < weatherComfortViewBuilderHelper.numberOfFronts(); index++)
            {
               frontSelectorDialog.setFrontData(index,
                                                index,
                                                LocalizationUtils.frontNameWithMetadata(context,
                                                                                        "",
                                                                                        index),
                                                false);
            }
         }
      };

      // Binding uses the identifier parsed from this device, the shared statusListener and the
      // holder built above, whose type the handlers are declared to receive.
      deviceStatusBinder.bind(statusService,
                              statusListener,
                              BaseIdentifier.parse(this.dataObject),
                              statePartViewHolder.shadeTracking,
                              statePartViewHolder);

      return view;
   }

   private UIButtonCommandConf getShadeTrackingPartiallyCommand()
   {
      // Runs on the button click and only hands the send to AsyncThreadHelper.launch, so the
      // command is not sent inside the click runnable itself.
      Runnable onButtonClickRunnable = new Runnable()
      {
         @Override
         public void run()
         {
            AsyncThreadHelper.launch(new Runnable()
            {
               @Override
               public void run()
               {
                  // The field and the dialog's string value are both read when the command is
                  // sent, so the latest dialog and the fronts selected at that moment are used.
                  CommandWeatherComfort.setSunTrackingAllFronts(commandService, BaseIdentifier.parse(dataObject), frontSelectorDialog.getStringValue());
               }
            });
         }
      };
      // Receives the dialog the field holds when this conf is built, along with the partial shade
      // tracking drawable, the partial activation label and the click runnable.
      return new UIDisplayPopoverButtonCommandConf(R.drawable.b_shadetracking_partially,
                                                   resources.getString(R.string.label_partial_activation),
                                                   frontSelectorDialog,
                                                   onButtonClickRunnable);
   }
}
