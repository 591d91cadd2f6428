package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a row of command buttons. A layout holds, for each slot i (1-based), a container layout_i,
 * an image button button_i and a label text_i. Commands fill the slots in the order they were added;
 * slots without a command are hidden.
 */
public abstract class AbstractButtonCommandViewBuilder {

	private static final int[] LAYOUT_IDS = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6 };
	private static final int[] BUTTON_IDS = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6 };
	private static final int[] TEXT_IDS = { R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5, R.id.text_6 };

	/** Most slots a command layout can have. */
	public static final int MAX_BUTTONS = BUTTON_IDS.length;

	protected final Resources resources;
	protected final StatusService statusService;
	protected final ResourceService resourceService;
	protected final StatusSubsetListenerImpl statusListener;
	protected final DataObject dataObject;

	protected final List<UIButtonCommandConf> commands = new ArrayList<UIButtonCommandConf>();

	public AbstractButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService,
			StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}

	/**
	 * Adds the command of the next slot.
	 */
	public void addCommand(UIButtonCommandConf command) {
		commands.add(command);
	}

	/**
	 * Adds a plain clickable command for the next slot.
	 */
	public void addCommand(int imageResource, String text, Runnable command) {
		addCommand(new UIClickableButtonCommandConf(imageResource, text, command));
	}

	/**
	 * Adds a plain clickable command for the next slot, with its label given as a string resource.
	 */
	public void addCommand(int imageResource, int textResource, Runnable command) {
		addCommand(new UIClickableButtonCommandConf(imageResource, resources.getString(textResource), command));
	}

	/**
	 * Inflates the layout in the stub, looks up its first numberOfButtons slots into the holder and
	 * keeps the holder as the view's tag.
	 */
	public static View inflate(ViewStub viewStub, int numberOfButtons, int layoutResource, ButtonCommandViewHolder holder) {
		if (numberOfButtons < 0 || numberOfButtons > MAX_BUTTONS) {
			throw new IllegalArgumentException("Unexpected number of buttons (0 to " + MAX_BUTTONS + ") : " + numberOfButtons);
		}
		viewStub.setLayoutResource(layoutResource);
		View view = viewStub.inflate();
		for (int i = 0; i < numberOfButtons; i++) {
			ImageButton button = (ImageButton) view.findViewById(BUTTON_IDS[i]);
			View layout = view.findViewById(LAYOUT_IDS[i]);
			holder.buttons.add(button);
			// A layout without a container per slot uses the button itself as the container.
			holder.layouts.add(layout != null ? layout : button);
			holder.texts.add((TextView) view.findViewById(TEXT_IDS[i]));
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Binds the commands on the buttons of a view inflated by inflate.
	 */
	public void render(View view, boolean hasRights) {
		renderButtons(view, hasRights, false);
	}

	/**
	 * Binds the commands; when layoutClickable, the whole slot container takes the tap instead of the
	 * button alone.
	 */
	public void render(View view, boolean hasRights, boolean layoutClickable) {
		renderButtons(view, hasRights, layoutClickable);
	}

	/**
	 * The binding itself, not overridable, so that subclasses overriding render can call it without
	 * going round through their own render.
	 */
	protected final void renderButtons(View view, boolean hasRights, boolean layoutClickable) {
		ButtonCommandViewHolder holder = (ButtonCommandViewHolder) view.getTag();
		int slots = holder.buttons.size();
		if (commands.size() > slots) {
			throw new IllegalStateException(commands.size() + " commands for a layout of " + slots + " buttons");
		}
		for (int i = 0; i < slots; i++) {
			ImageButton button = holder.buttons.get(i);
			View layout = holder.layouts.get(i);
			TextView text = holder.texts.get(i);
			if (i >= commands.size()) {
				// A recycled row may show fewer commands than before.
				layout.setVisibility(View.GONE);
				continue;
			}
			UIButtonCommandConf command = commands.get(i);
			layout.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			if (command.getImageResource() != 0) {
				button.setImageResource(command.getImageResource());
			}
			if (text != null) {
				if (command.getText() != null) {
					text.setText(command.getText());
					text.setVisibility(View.VISIBLE);
				} else {
					text.setText(null);
					text.setVisibility(View.GONE);
				}
			}

			// Listeners of a previous bind are cleared first.
			button.setOnClickListener(null);
			button.setOnTouchListener(null);
			if (layout != button) {
				layout.setOnClickListener(null);
				layout.setOnTouchListener(null);
				layout.setClickable(layoutClickable && hasRights);
			}
			button.setEnabled(hasRights);
			if (hasRights) {
				if (layoutClickable && layout != button) {
					// The button lets the taps through to its container.
					button.setClickable(false);
					button.setFocusable(false);
					command.bindCommand(layout);
				} else {
					button.setClickable(true);
					command.bindCommand(button);
				}
			}
			layout.setEnabled(hasRights);
			if (command.supportStatusFeedback()) {
				command.bindStatusFeedback(layout, button, text, layoutClickable && layout != button, dataObject);
			}
		}
	}

	/**
	 * Enables or disables the buttons of a view inflated by inflate. Without rights they keep the
	 * state render gave them.
	 */
	public static void setEnabled(View view, boolean isEnabled, boolean hasRight) {
		if (hasRight) {
			ButtonCommandViewHolder holder = (ButtonCommandViewHolder) view.getTag();
			for (int i = 0; i < holder.buttons.size(); i++) {
				holder.buttons.get(i).setEnabled(isEnabled);
				holder.layouts.get(i).setEnabled(isEnabled);
			}
		}
	}

	/**
	 * The views of each slot, kept as the inflated view's tag. Subclasses extend it with their own
	 * views.
	 */
	public static class ButtonCommandViewHolder {
		public final List<View> layouts = new ArrayList<View>();
		public final List<ImageButton> buttons = new ArrayList<ImageButton>();
		public final List<TextView> texts = new ArrayList<TextView>();
	}
}
