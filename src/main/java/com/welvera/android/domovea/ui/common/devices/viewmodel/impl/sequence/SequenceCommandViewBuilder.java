/*
 * Builds and refreshes the row for an automation sequence: a toggle button that switches it
 * between automatic and manual mode, plus an optional running-state label. The static inflate
 * creates the view and fills a holder with its widgets. Render reads that holder back from the
 * view's tag, wires the click to send a mode command, and binds a status handler that updates the
 * widgets as sequence statuses arrive. Render depends on inflate having been run for the same
 * view.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sequence;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.services.status.automation.StatusSequence;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.ui.common.support.rights.RightsUtils;

public class SequenceCommandViewBuilder extends AbstractButtonCommandViewBuilder {

   /**
    * Used only by the toggle's click action, to send the switch-to-auto or switch-to-manual
    * command.
    */
   private final CommandService commandService;

   public SequenceCommandViewBuilder(Resources resources, StatusService statusService,
            ResourceService resourceService, StatusSubsetListenerImpl statusListener,
            DataObject dataObject, CommandService commandService) {
      super(resources, statusService, resourceService, statusListener, dataObject);
      this.commandService = commandService;
   }

   public static View inflate(ViewStub viewStub, int layoutResource) {
      // The holder is handed to the base inflate and filled here, so render can take it back from
      // the view's tag without searching the view again.
      final SequenceCommandViewBuilderHolder buttonCommandViewHolder = new SequenceCommandViewBuilderHolder();

      final View inflatedView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2,
               layoutResource, buttonCommandViewHolder);
      // Keep the pointer to the button, it will be used when the statuses are set
      buttonCommandViewHolder.toggleButton = (ToggleButton) inflatedView
               .findViewById(R.id.toggle_button);

      // The running-state label is optional: layouts without R.id.running_state leave
      // runningStateText null, and every later use checks for that.
      final View runningStateView = inflatedView.findViewById(R.id.running_state);
      if (runningStateView != null) {
         buttonCommandViewHolder.runningStateText = (TextView) runningStateView;
      }

      return inflatedView;
   }

   @Override
   public void render(final View view, final boolean hasRights) {
      // The cast requires the holder set up through inflate; a view built any other way fails
      // here.
      final SequenceCommandViewBuilderHolder sequenceCommandViewBuilderHolder = (SequenceCommandViewBuilderHolder) view
               .getTag();

      // Disable the auto/manu button if the user lacks the schedule right
      sequenceCommandViewBuilderHolder.toggleButton.setEnabled(RightsUtils.hasScheduleRight(dataObject));

      // Each render installs a new listener, replacing the one left on a recycled view, so the
      // click acts on the current dataObject.
      sequenceCommandViewBuilderHolder.toggleButton.setOnClickListener(new BackgroundOnClickListener(
               new Runnable() {

                  public void run() {
                     // The ToggleButton has already flipped its checked state when the click
                     // fires, so checked here means the user asked for automatic mode.
                     final boolean isAuto = sequenceCommandViewBuilderHolder.toggleButton
                              .isChecked();
                     if (isAuto) {
                        CommandSequence.switchToAuto(commandService,
                                 BaseIdentifier.parse(dataObject));
                     }
                     else {
                        CommandSequence.switchToManual(commandService,
                                 BaseIdentifier.parse(dataObject));
                     }
                  }
               }));

      // Register a status handler
      final StatusHandlerPattern<StatusSequence, SequenceCommandViewBuilderHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, SequenceCommandViewBuilderHolder, BaseIdentifier>() {

         protected void handleDefaultStatus(SequenceCommandViewBuilderHolder holderRef) {
            // No default status, the startup will be handled
            // when SequenceMode status will arrive.
         }

         @Override
         protected void handleHolderRecycling(SequenceCommandViewBuilderHolder holderRef) {
            // Hide the button if this status has not been received yet.
            holderRef.toggleButton.setVisibility(View.GONE);
            if (holderRef.runningStateText != null) {
               holderRef.runningStateText.setVisibility(View.INVISIBLE);
            }
         }

         @Override
         protected void handleStatus(SequenceCommandViewBuilderHolder holderRef,
                  StatusSequence status) {
            // Only AUTO and MANU show the button, checked for AUTO and unchecked for MANU; a null
            // or other mode hides it, since equals on the constant is false for null.
            if (SequenceModeEnum.AUTO.equals(status.mode)) {
               holderRef.toggleButton.setVisibility(View.VISIBLE);
               holderRef.toggleButton.setChecked(true);
            }
            else if (SequenceModeEnum.MANU.equals(status.mode)) {
               holderRef.toggleButton.setVisibility(View.VISIBLE);
               holderRef.toggleButton.setChecked(false);
            }
            else {
               holderRef.toggleButton.setVisibility(View.GONE);
            }
            
            if (holderRef.runningStateText != null) {
               // Only RUNNING and PAUSED show the label with their text; any other state makes it
               // INVISIBLE, which keeps its space in the layout, unlike the button's GONE.
               switch(status.status) {
               case RUNNING:
                  holderRef.runningStateText.setText(R.string.sequences_running_key);
                  holderRef.runningStateText.setVisibility(View.VISIBLE);
                  break;
               case PAUSED:
                  holderRef.runningStateText.setText(R.string.sequences_paused_key);
                  holderRef.runningStateText.setVisibility(View.VISIBLE);
                  break;
               default:
                  holderRef.runningStateText.setVisibility(View.INVISIBLE);
               }
            }
         }
      };

      // Bind the pattern to the statusService
      statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(this.dataObject),
               sequenceCommandViewBuilderHolder.toggleButton, sequenceCommandViewBuilderHolder);

      super.render(view, hasRights);
   }

   /**
    * Extends the base holder with this row's own widgets; inflate fills both fields, and
    * runningStateText may stay null.
    */
   private static class SequenceCommandViewBuilderHolder extends ButtonCommandViewHolder {

      public ToggleButton toggleButton;
      public TextView runningStateText;
   }

}
