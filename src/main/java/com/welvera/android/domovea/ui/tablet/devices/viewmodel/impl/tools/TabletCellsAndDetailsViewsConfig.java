package com.welvera.android.domovea.ui.tablet.devices.viewmodel.impl.tools;

import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a tablet device shows in its cell and in its generated detail part: commands by slot
 * (1 to 6, three per detail line), separators, and an optional slider.
 */
public class TabletCellsAndDetailsViewsConfig {

	public final ViewsConfig globalViewsConfig = new ViewsConfig();

	/**
	 * The commands and slider of one view.
	 */
	public static class ViewsConfig {
		private final Map<Integer, UIButtonCommandConf> buttonsLayout = new TreeMap<Integer, UIButtonCommandConf>();
		private final List<Integer> separatorList = new ArrayList<Integer>();
		@SuppressWarnings("rawtypes")
		private UISliderCommandConf sliderCommandConf;
		private UIButtonCommandConf sliderLeftButton;
		private UIButtonCommandConf sliderRightButton;

		/**
		 * Puts the command at the 1-based slot position, replacing any command there.
		 */
		public void addButtonCommand(int position, UIButtonCommandConf command) {
			buttonsLayout.put(position, command);
		}

		/**
		 * @return the commands by slot, in slot order
		 */
		public Map<Integer, UIButtonCommandConf> getButtonsLayout() {
			return buttonsLayout;
		}

		public List<Integer> getSeparatorList() {
			return separatorList;
		}

		@SuppressWarnings("rawtypes")
		public UISliderCommandConf getSliderCommandConf() {
			return sliderCommandConf;
		}

		@SuppressWarnings("rawtypes")
		public void setSliderCommandConf(UISliderCommandConf sliderCommandConf) {
			this.sliderCommandConf = sliderCommandConf;
		}

		public void setSliderLeftButton(UIButtonCommandConf sliderLeftButton) {
			this.sliderLeftButton = sliderLeftButton;
		}

		public void setSliderRightButton(UIButtonCommandConf sliderRightButton) {
			this.sliderRightButton = sliderRightButton;
		}
	}
}
