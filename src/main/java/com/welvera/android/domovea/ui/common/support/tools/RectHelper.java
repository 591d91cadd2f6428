package com.welvera.android.domovea.ui.common.support.tools;

import android.graphics.Rect;
import android.view.View;

/**
 * Rechteck-Funktionen, die einen Android-{@link View} betreffen
 */
public class RectHelper
{

	/**
	 * Erzeugt das Rechteck für den angegebenen {@link View}
	 * 
	 * @param view der {@link View}, für den das Rechteck erzeugt wird.
	 * @return das erzeugte Rechteck, oder null falls view null ist
	 */
	public static final Rect fromView(View view)
	{
		Rect rect = null;

		if (view != null)
		{
			int[] location = new int[2];
			view.getLocationInWindow(location);

			// Left comes from window coordinates, but top equals view.getTop(), which is
			// parent-relative: window (10,150) with top 40 gives a top of 40.
			int deltaY = location[1] - view.getTop();
			rect = new Rect(location[0], location[1] - deltaY, location[0] + view.getWidth(), location[1] - deltaY + view.getHeight());
		}

		return rect;
	}

}
