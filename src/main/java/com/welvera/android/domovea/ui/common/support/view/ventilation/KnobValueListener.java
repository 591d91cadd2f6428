package com.welvera.android.domovea.ui.common.support.view.ventilation;

/**
 * Told of the speed step the user set on a {@link KnobView}.
 */
public interface KnobValueListener {
	void valueChanged(int speed);
}
