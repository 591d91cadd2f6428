/*
 * Base for button command configurations: it keeps the image resource and text given at
 * construction, returns them unchanged, and leaves click binding to subclasses. Status feedback is
 * off by default, so callers should check supportStatusFeedback before calling bindStatusFeedback,
 * which throws here; subclasses that enable feedback override both together.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.bo.DataObject;

abstract class AbstractUIButtonCommandConf implements UIButtonCommandConf {
	
	/**
	 * Set once in the constructor; subclasses read both fields directly, for example to restore
	 * the default icon and label.
	 */
	protected final int imageResource;
	protected final String text;
	
	public AbstractUIButtonCommandConf(int imageResource, String text) {
		this.imageResource = imageResource;
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#getText()
	 */
	@Override
	public String getText() {
		return text;
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#getImageResource()
	 */
	@Override
	public int getImageResource() {
		return imageResource;
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#bindCommand(android.view.View)
	 */
	@Override
	public abstract void bindCommand(View button);

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#supportStatusFeedback()
	 */
	@Override
	public boolean supportStatusFeedback() {
		// False keeps callers from reaching the throwing bindStatusFeedback below unless a
		// subclass overrides both methods.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.welvera.android.domovea.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf#bindStatusFeedback(android.view.View, android.widget.ImageButton, android.widget.TextView, boolean, com.welvera.android.domovea.bo.DataObject)
	 */
	@Override
	public void bindStatusFeedback(View layout, ImageButton button, TextView textView, boolean layoutClickable, DataObject dataObject) {
		throw new UnsupportedOperationException();
	}
}
