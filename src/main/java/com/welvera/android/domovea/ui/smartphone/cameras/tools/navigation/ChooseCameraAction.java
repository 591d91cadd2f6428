/*
 * Single-method callback that receives a chosen Camera and acts on it.
 */
package com.welvera.android.domovea.ui.smartphone.cameras.tools.navigation;

import com.welvera.android.domovea.bo.Camera;

public interface ChooseCameraAction {

	void run(Camera camera);

}
