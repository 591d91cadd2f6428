/*
 * Adds color to the dimmable light state, both as red, green and blue channels and as hue and
 * saturation.
 */
package com.welvera.android.domovea.services.status.lights;

import com.welvera.android.domovea.connector.data.BaseIdentifier;

public class StatusRGBLight extends StatusDimmableLight {

    /**
     * Each channel is boxed, so an unset channel stays null.
     */
    public Integer redValue;
    public Integer greenValue;
    public Integer blueValue;
    public Integer hueValue;
    public Integer saturationValue;

    public StatusRGBLight(BaseIdentifier id) {
        super(id);
    }
}
