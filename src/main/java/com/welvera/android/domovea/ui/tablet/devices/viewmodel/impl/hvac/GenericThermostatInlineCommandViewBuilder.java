/*
 * Lays out a row of up to six image buttons with captions and five separators for a thermostat's
 * inline command part. The static inflate sets the layout on a ViewStub, gathers the child views
 * into an InlineCommandViewHolder and stores it as the view's tag. Callers then register commands
 * and separators by 1-based position and call render. render reads that tag, so it needs a view
 * produced by inflate. The view id arrays are built lazily in static fields and shared by all
 * instances.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

import java.util.ArrayList;
import java.util.List;

public class GenericThermostatInlineCommandViewBuilder {
	private static final String TAG = GenericThermostatInlineCommandViewBuilder.class.getSimpleName();
	
	/**
	 * Size of the button, text and layout id arrays; separators number one fewer because each sits
	 * between two neighbouring slots.
	 */
	private static final int MAX_BUTTONS = 6;
	
	/**
	 * Filled on the first call to the matching getter and kept for the life of the class.
	 */
	private static int[] resourcesButtons = null;
	private static int[] resourcesTexts = null;
	private static int[] resourcesLayouts = null;
	private static int[] resourcesSeparators = null;
	
	public static int[] getResourcesButtons() {
		if (resourcesButtons == null) {
			resourcesButtons = new int[MAX_BUTTONS];
			
			resourcesButtons[0] = R.id.button_1;
			resourcesButtons[1] = R.id.button_2;
			resourcesButtons[2] = R.id.button_3;
			resourcesButtons[3] = R.id.button_4;
			resourcesButtons[4] = R.id.button_5;
			resourcesButtons[5] = R.id.button_6;
		}
		return resourcesButtons;
	}
	
	public static int[] getResourcesTexts() {
		if (resourcesTexts == null) {
			resourcesTexts = new int[MAX_BUTTONS];

			resourcesTexts[0] = R.id.text_1;
			resourcesTexts[1] = R.id.text_2;
			resourcesTexts[2] = R.id.text_3;
			resourcesTexts[3] = R.id.text_4;
			resourcesTexts[4] = R.id.text_5;
			resourcesTexts[5] = R.id.text_6;
		}
		return resourcesTexts;
	}
	
	public static int[] getResourcesLayouts() {
		if (resourcesLayouts == null) {
			resourcesLayouts = new int[MAX_BUTTONS];

			resourcesLayouts[0] = R.id.layout_1;
			resourcesLayouts[1] = R.id.layout_2;
			resourcesLayouts[2] = R.id.layout_3;
			resourcesLayouts[3] = R.id.layout_4;
			resourcesLayouts[4] = R.id.layout_5;
			resourcesLayouts[5] = R.id.layout_6;
		}
		return resourcesLayouts;
	}
	
	public static int[] getResourcesSeparators() {
		if (resourcesSeparators == null) {
			// Five separator ids for six slots, one between each adjacent pair.
			resourcesSeparators = new int[MAX_BUTTONS-1];

			resourcesSeparators[0] = R.id.separator_1;
			resourcesSeparators[1] = R.id.separator_2;
			resourcesSeparators[2] = R.id.separator_3;
			resourcesSeparators[3] = R.id.separator_4;
			resourcesSeparators[4] = R.id.separator_5;
		}
		return resourcesSeparators;
	}
	
	/**
	 * Links a 1-based slot position to the command drawn there.
	 */
	protected class PositionedCommand {
		public int position;
		public UIButtonCommandConf command;

		public PositionedCommand(int position, UIButtonCommandConf command) {
            this.position = position;
            this.command = command;
        }
	}
	
	/**
	 * List index i holds the views of position i+1, since inflate adds them in id-array order.
	 */
	public static class InlineCommandViewHolder {
		public List<ImageButton> buttons = new ArrayList<ImageButton>();
		public List<TextView> texts = new ArrayList<TextView>();
		public List<View> separators = new ArrayList<View>();
		public List<View> layouts = new ArrayList<View>();
		
		// slider-related content
		public View sliderLayout;
		public SeekBar slider;
		public TextView sliderTextView;
		public ImageView sliderLeftImageView;
		public ImageView sliderRightImageView;
	}
	
	/**
	 * Commands are drawn in registration order; two commands at one position both write to the
	 * same slot and the later one wins.
	 */
	private final List<PositionedCommand> positionedCommandList = new ArrayList<PositionedCommand>();
	private final List<Integer> separatorPositionList = new ArrayList<Integer>();
	private final Resources resources;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
    private final DataObject dataObject;
    private final GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;
    protected final InAppBitmapWorker imageWorker;
	
	public GenericThermostatInlineCommandViewBuilder(GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper,
			Resources resources,
			StatusService statusService, 
			StatusSubsetListenerImpl statusListener,
			final DataObject dataObject, 
			InAppBitmapWorker imageWorker) {
		
		this.resources = resources;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
		this.abstractThermostatViewBuilderHelper = abstractThermostatViewBuilderHelper;
		this.imageWorker = imageWorker;
	}
	
	/**
	 * Position must be 1 to 6; anything else makes render throw IndexOutOfBoundsException.
	 */
	public void addButtonCommand(int position, UIButtonCommandConf command) {
		positionedCommandList.add(new PositionedCommand(position, command));
	}
	
	/**
	 * Position must be 1 to 5; position p shows separator index p-1.
	 */
	public void addCommandSeparator(int position) {
		separatorPositionList.add(position);
	}
	
	public static View inflate(ViewStub stub) {
		stub.setLayoutResource(R.layout.tablet_devices_viewmodel_impl_generic_thermostat_inlinecommand);
		View resultView = stub.inflate();
		
		InlineCommandViewHolder holder = new InlineCommandViewHolder();
		
		// Index i maps to layout, button and text number i+1 in the id arrays, which keeps the
		// holder lists aligned with 1-based positions.
		for (int i = 0; i < MAX_BUTTONS; i++) {
			holder.layouts.add(resultView.findViewById(getResourcesLayouts()[i]));
			holder.buttons.add((ImageButton)resultView.findViewById(getResourcesButtons()[i]));
			holder.texts.add((TextView)resultView.findViewById(getResourcesTexts()[i]));
		}
		
		for (int i = 0; i < MAX_BUTTONS-1; i++) {
			holder.separators.add(resultView.findViewById(getResourcesSeparators()[i]));
		}
		
		holder.sliderLayout = resultView.findViewById(R.id.slider_layout);
		holder.slider = (SeekBar)resultView.findViewById(R.id.slider);
		holder.sliderLeftImageView = (ImageView)resultView.findViewById(R.id.left_slider_image);
		holder.sliderRightImageView = (ImageView)resultView.findViewById(R.id.right_slider_image);
		holder.sliderTextView = (TextView)resultView.findViewById(R.id.slider_label);
		
		// render gets every child view back from this tag instead of searching the layout again.
		resultView.setTag(holder);
		
		return resultView;
	}
	
	public void render(View view, boolean enableCommandButtons) {

		// Each render shows modepart and hides the slider, so this builder only ever shows the
		// button row.
		view.findViewById(R.id.modepart).setVisibility(View.VISIBLE);
		InlineCommandViewHolder viewHolder = (InlineCommandViewHolder)view.getTag();
		viewHolder.sliderLayout.setVisibility(View.GONE);
		
		List<Integer> visibleSeparatorPositionList = new ArrayList<Integer>();
		List<Integer> visibleButtonPositionList = new ArrayList<Integer>();
		for (PositionedCommand positionedCommand : positionedCommandList) {
			UIButtonCommandConf command = positionedCommand.command;
			
			// For example, position 3 gives index 2, which is layout_3, button_3 and text_3.
			View layout = viewHolder.layouts.get(positionedCommand.position - 1);
			ImageButton buttonView = viewHolder.buttons.get(positionedCommand.position - 1);
			buttonView.setImageResource(command.getImageResource());
			buttonView.setVisibility(View.VISIBLE);
			
			// With buttons disabled, bindCommand is skipped, so this render attaches no command to
			// the button.
			if (enableCommandButtons) {
				buttonView.setEnabled(true);
				command.bindCommand(buttonView);
			}
			else {
				buttonView.setEnabled(false);
			}
			
			TextView textView = viewHolder.texts.get(positionedCommand.position - 1);
			if (command.getText() != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(command.getText());
			}
			else {
				// INVISIBLE rather than GONE keeps the caption's space, so buttons stay aligned.
				textView.setVisibility(View.INVISIBLE);
			}
			// Collected so the next loop can hide every slot that no command claimed.
			visibleButtonPositionList.add(positionedCommand.position - 1);
			handleExtraFeatures(command, buttonView, textView, layout, false);
		}
		
		// For example, commands at positions 1 and 2 leave indices 2 to 5 hidden; their layouts
		// keep their current visibility.
		for (int i = 0; i < viewHolder.buttons.size(); i++) {
			if (!visibleButtonPositionList.contains(i)) {
				viewHolder.buttons.get(i).setVisibility(View.INVISIBLE);
				viewHolder.texts.get(i).setVisibility(View.INVISIBLE);
			}
		}

		// A separator registered at position 2 turns on index 1, separator_2; every other
		// separator is then hidden.
		for (Integer separatorPosition : separatorPositionList) {
			viewHolder.separators.get(separatorPosition - 1).setVisibility(View.VISIBLE);
			visibleSeparatorPositionList.add(separatorPosition - 1);
		}

		for (int i = 0; i < viewHolder.separators.size(); i++) {

			if (!visibleSeparatorPositionList.contains(i)) {
				viewHolder.separators.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Gère les spécificités d'un bouton
	 * ici, le status du bouton
	 * 
	 * @param command
	 * @param buttonView
	 */
	protected void handleExtraFeatures(UIButtonCommandConf command, ImageButton buttonView, TextView textView, View layoutView, boolean isCellView) {
		// Status feedback is bound only for commands that support it, and render always passes
		// false as isCellView.
		if (command.supportStatusFeedback()) {
			command.bindStatusFeedback(layoutView, buttonView, textView, isCellView, dataObject);
		}
	}
}
