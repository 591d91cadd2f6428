/*
 * Builds the tablet inline command row: up to six image buttons with text labels in one-based
 * slots, plus five separators. The static inflate methods inflate a stub and store an
 * InlineCommandViewHolder of the row's widgets as the view's tag. Callers then queue commands and
 * separators with addButtonCommand, addCommandSeparator or loadCellViewFromConfiguation. render
 * reads the holder back and shows only the queued slots. Subclasses can add per-button behavior
 * through handleExtraFeatures.
 */
package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InlineCommandViewBuilder {
    private static final String TAG = InlineCommandViewBuilder.class.getSimpleName();
    private static final int MAX_BUTTONS = 6;

    /**
     * Each id table is built on first use by its getter and then shared by every instance; index i
     * holds the id for slot i + 1.
     */
    private static int[] resourcesButtons = null;
    private static int[] resourcesTexts = null;
    private static int[] resourcesLayouts = null;
    /**
     * Sized MAX_BUTTONS - 1, so separator positions run from 1 to 5.
     */
    private static int[] resourcesSeparators = null;

    protected class PositionedCommand {
        public int position;
        public UIButtonCommandConf command;

        public PositionedCommand(int position, UIButtonCommandConf command) {
            super();
            this.position = position;
            this.command = command;
        }
    }

    /**
     * Both lists only grow: what is queued on one builder stays for every later render. Adding the
     * same position twice keeps both entries, and the later command is set on the same slot last.
     */
    private final List<PositionedCommand> positionedCommandList = new ArrayList<PositionedCommand>();
    private final List<Integer> separatorPositionList = new ArrayList<Integer>();

    protected final Resources resources;

    /**
     * @return the resourcesbuttons
     */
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

    /**
     * @return the resources texts
     */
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

    /**
     * @return the resources layouts
     */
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

    /**
     * @return the resources separator
     */
    public static int[] getResourcesSeparators() {
        if (resourcesSeparators == null) {
            resourcesSeparators = new int[MAX_BUTTONS - 1];
            resourcesSeparators[0] = R.id.separator_1;
            resourcesSeparators[1] = R.id.separator_2;
            resourcesSeparators[2] = R.id.separator_3;
            resourcesSeparators[3] = R.id.separator_4;
            resourcesSeparators[4] = R.id.separator_5;
        }
        return resourcesSeparators;
    }

    public InlineCommandViewBuilder(Resources resources) {
        this.resources = resources;
    }

    public void addButtonCommand(int position, UIButtonCommandConf command) {
        positionedCommandList.add(new PositionedCommand(position, command));
    }

    public void addCommandSeparator(int position) {
        separatorPositionList.add(position);
    }

    /**
     * Collects each slot's layout, button and text in slot order, then the separators and the
     * slider widgets, into a holder set as the view's tag. render expects a view made by one of
     * these inflate methods, because it reads that tag.
     */
    public static View inflate(ViewStub deviceCellCommandViewStub, int layoutRessourceId) {
        deviceCellCommandViewStub
                .setLayoutResource(layoutRessourceId);
        View inlineCommandView = deviceCellCommandViewStub.inflate();
        InlineCommandViewHolder inlineCommandViewHolder = new InlineCommandViewHolder();
        for (int i = 0; i < MAX_BUTTONS; i++) {
            inlineCommandViewHolder.layouts.add(inlineCommandView
                    .findViewById(getResourcesLayouts()[i]));
            inlineCommandViewHolder.buttons.add((ImageButton) inlineCommandView
                    .findViewById(getResourcesButtons()[i]));
            inlineCommandViewHolder.texts.add((TextView) inlineCommandView.findViewById(getResourcesTexts()[i]));
        }
        for (int i = 0; i < MAX_BUTTONS - 1; i++) {
            inlineCommandViewHolder.separators.add(inlineCommandView.findViewById(getResourcesSeparators()[i]));
        }

        inlineCommandViewHolder.sliderLayout = inlineCommandView.findViewById(R.id.slider_layout);
        inlineCommandViewHolder.slider = (SeekBar) inlineCommandView.findViewById(R.id.slider);
        inlineCommandViewHolder.sliderLeftImageView = (ImageView) inlineCommandView.findViewById(R.id.left_slider_image);
        inlineCommandViewHolder.sliderRightImageView = (ImageView) inlineCommandView.findViewById(R.id.right_slider_image);
        inlineCommandViewHolder.sliderTextView = (TextView) inlineCommandView.findViewById(R.id.slider_label);

        inlineCommandView.setTag(inlineCommandViewHolder);

        return inlineCommandView;
    }

    public static View inflate(ViewStub deviceCellCommandViewStub) {
        return InlineCommandViewBuilder.inflate(deviceCellCommandViewStub, R.layout.tablet_devices_viewmodel_impl_tools_inlinecommand);
    }

    /**
     * Creates the UI
     *
     * @param inlineCommandView
     */
    public void render(View inlineCommandView, boolean hasRights) {
        InlineCommandViewHolder inlineCommandViewHolder = (InlineCommandViewHolder) inlineCommandView
                .getTag();

        // The slider is always hidden, since this builder renders only buttons.
        inlineCommandViewHolder.sliderLayout.setVisibility(View.GONE);

        List<Integer> separatorVisibleIndex = new ArrayList<Integer>();
        List<Integer> buttonVisibleIndex = new ArrayList<Integer>();

        for (PositionedCommand positionedCommand : positionedCommandList) {
            UIButtonCommandConf command = positionedCommand.command;
            // Positions are one-based, so the slot index is position - 1. A position outside 1 to
            // 6 makes List.get throw IndexOutOfBoundsException.
            View layout = inlineCommandViewHolder.layouts.get(positionedCommand.position - 1);
            ImageButton button = inlineCommandViewHolder.buttons.get(positionedCommand.position - 1);
            button.setImageResource(command.getImageResource());

            button.setVisibility(View.VISIBLE);

            // Without rights the button stays visible but is disabled and no command is bound.
            // With rights it is enabled again, which resets a button disabled by an earlier render
            // of the same view.
            if (!hasRights) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
                command.bindCommand(button);
            }
            TextView text = inlineCommandViewHolder.texts.get(positionedCommand.position - 1);
            // A null text leaves the label INVISIBLE rather than GONE, so it keeps its space in
            // the slot.
            if (command.getText() != null) {
                text.setVisibility(View.VISIBLE);
                text.setText(command.getText());
            } else {
                text.setVisibility(View.INVISIBLE);
            }

            buttonVisibleIndex.add(positionedCommand.position - 1);

            // The hook runs after each command's standard setup, always with layoutClickable false
            // here.
            handleExtraFeatures(command, button, text, layout, false);
        }

        // Slots without a command are made INVISIBLE, not GONE, so the queued slots keep their
        // places. For example, commands at positions 1 and 2 leave indices 2 to 5 invisible.
        for (int i = 0; i < inlineCommandViewHolder.buttons.size(); i++) {
            if (!buttonVisibleIndex.contains(i)) {
                inlineCommandViewHolder.buttons.get(i).setVisibility(View.INVISIBLE);
                inlineCommandViewHolder.texts.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // Separator positions are one-based too, valid from 1 to 5, and the next loop hides every
        // separator not listed.
        for (Integer separatorPosition : separatorPositionList) {
            inlineCommandViewHolder.separators.get(separatorPosition - 1).setVisibility(View.VISIBLE);
            separatorVisibleIndex.add(separatorPosition - 1);
        }

        for (int i = 0; i < inlineCommandViewHolder.separators.size(); i++) {
            if (!separatorVisibleIndex.contains(i)) {
                inlineCommandViewHolder.separators.get(i).setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Empty hook for subclasses, called by render once per queued command with that slot's button,
     * label and layout.
     */
    protected void handleExtraFeatures(UIButtonCommandConf command,
                                       ImageButton button, TextView textView, View layout, boolean layoutClickable) {
        // Do nothing
    }

    /**
     * inflate fills these lists in slot order, so index i is slot i + 1. Layouts, buttons and
     * texts hold MAX_BUTTONS entries, and separators hold one fewer.
     */
    public static class InlineCommandViewHolder {
        public List<ImageButton> buttons = new ArrayList<ImageButton>();
        public List<TextView> texts = new ArrayList<TextView>();
        public List<View> separators = new ArrayList<View>();
        public List<View> layouts = new ArrayList<View>();
        public SeekBar slider;
        public ImageView sliderLeftImageView;
        public ImageView sliderRightImageView;
        public TextView sliderTextView;
        public View sliderLayout;
    }

    /**
     * Queues each configured button under its map key, used as its one-based slot. A null
     * configuration queues nothing. Nothing is rendered here, so render must follow with the
     * inflated view.
     */
    public void loadCellViewFromConfiguation(View inflateCellView, TabletCellsAndDetailsViewsConfig configuration) {
        if (configuration != null) {
            Map<Integer, UIButtonCommandConf> buttons = configuration.globalViewsConfig.getButtonsLayout();
            if (buttons.size() > 0) {
                for (Integer key : buttons.keySet()) {
                    UIButtonCommandConf commandConf = buttons.get(key);
                    this.addButtonCommand(key, commandConf);
                }
            }
            List<Integer> separators = configuration.globalViewsConfig.getSeparatorList();
            if (separators.size() > 0) {
                // List entries are used directly as one-based separator positions.
                for (Integer position : separators) {
                    this.addCommandSeparator(position);
                }
            }
        }
    }
}
