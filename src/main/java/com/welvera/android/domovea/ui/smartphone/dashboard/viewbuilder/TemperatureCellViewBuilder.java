/*
 * Builds the dashboard temperature cell, whose state part is a single text view showing the
 * temperature of the model's device; there is no expandable part. The unit is read once in the
 * constructor from the device metadata. handleTextStatus binds a StatusHandlerPattern to the
 * status service, and the handler's callbacks write the text, using that unit or the one carried
 * in the status.
 */
package com.welvera.android.domovea.ui.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.connector.common.MetadataEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.ui.common.dashboard.model.DashboardTemperatureModel;
import com.welvera.android.domovea.ui.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.utils.UnitEnum;

public class TemperatureCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

   private final DashboardTemperatureModel model;
   private final String unit;

   public TemperatureCellViewBuilder(DashboardTemperatureModel dataObject, ViewBuilderArgs args) {
      super(dataObject, args);
      model = dataObject;

      // unit stays null when the TEMPERATURE_UNIT metadata key is absent. The status callbacks
      // then fall back to the unit carried in each status, or to no unit at all.
      unit = model.temperatureDevice.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id) ? UnitEnum.getByKey(model.temperatureDevice.metadata
         .get(MetadataEnum.TEMPERATURE_UNIT.id)).unit : null;
   }

   @Override
   public int getViewModelType() {
      return DataObjectViewBuilderTypeEnum.DASHBOARD_TEMPERATURE_VIEWMODEL_TYPE;
   }

   @Override
   protected int getImageRessource() {
      return R.drawable.icons_dashboard_o_dashboardtemp;
   }

   @Override
   protected View prepareExpandablePartForCellView(View view) {
      // No expandable part displayed
      return null;
   }

   @Override
   protected boolean hasExpandablePart() {
      return false;
   }

   /**
    * Inflates the text state layout on the first call and stores its holder in the tag. Later
    * calls reuse that holder and bind a new status handler to the same TextView.
    */
   @Override
   protected View prepareStatePartForCellView(View view) {
      TextStatusPartViewHolder viewHolder = null;

      if (view instanceof ViewStub) {
         ((ViewStub) view).setLayoutResource(R.layout.common_devices_viewmodel_impl_basicsensor_statepart_text);
         view = ((ViewStub) view).inflate();

         // Create view holder
         viewHolder = new TextStatusPartViewHolder();
         viewHolder.textStatus = (TextView) view.findViewById(R.id.status_text);
         view.setTag(viewHolder);
      } else {
         viewHolder = (TextStatusPartViewHolder) view.getTag();
      }

      handleTextStatus(viewHolder);

      return view;
   }

   /**
    * The holder type is Void, so every holder argument is null. The callbacks reach the TextView
    * through the captured viewHolder instead.
    */
   protected void handleTextStatus(final TextStatusPartViewHolder viewHolder) {
      final StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>() {

         @Override
         protected void handleHolderRecycling(Void holder) {
            // Nothing to do
         }

         @Override
         protected void handleStatus(Void holder, StatusTemperatureSensor status) {
            // A null temperature shows a placeholder. With a metadata unit u the text is "---", a
            // space, then u; without one it is just "---".
            if (status.temperature == null) {
               viewHolder.textStatus.setText("---" + (unit == null ? "" : " " + unit));
            } else {
               // Unit precedence is the metadata unit, then the status's temperatureUnit, else an
               // empty string. For example, 21.46 with unit u formats as "21.5" followed directly
               // by u, with no space, unlike the placeholder. The default locale decides the
               // decimal separator.
               String displayUnit = unit == null ? status.temperatureUnit == null ? "" : status.temperatureUnit.unit : unit;
               viewHolder.textStatus.setText(String.format("%.1f%s", status.temperature, displayUnit));
            }
         }

         @Override
         protected void handleDefaultStatus(Void holder) {
            // Same text as the null-temperature case.
            viewHolder.textStatus.setText("---" + (unit == null ? "" : " " + unit));
         }
      };

      statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(model.temperatureDevice), viewHolder.textStatus, null);
   }

   public static class TextStatusPartViewHolder {

      public TextView textStatus;

   }

}
