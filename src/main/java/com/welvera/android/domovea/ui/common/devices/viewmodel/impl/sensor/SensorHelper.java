/*
 * Maps sensor readings to drawable and string resource ids for display. There are icon sets for
 * luminosity bands, wind speed, rain state, humidity and temperature, and wind, rain and
 * temperature also come in a small variant. Numeric readings arrive as nullable Doubles; a null
 * reading falls back to the same icon the matching default method returns. Wind speed is converted
 * to m/s and temperature to Celsius before being compared against fixed thresholds. Every method
 * is static and keeps no state.
 */
package com.welvera.android.domovea.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.status.sensor.LuminosityThresholdEnum;
import com.welvera.android.domovea.utils.UnitEnum;

public class SensorHelper {

    public static Integer defaultLuminosityImageID() {
        return R.drawable.s_lum1;
    }

    public static Integer defaultHumidityImageId() {
        return R.drawable.s_humidity1;
    }

    /**
     * The no-argument defaults delegate with isSmall false, so they always return the large icon.
     */
    public static Integer defaultRainStateImageID() {
        return defaultRainStateImageID(false);
    }

    public static Integer defaultRainStateImageID(boolean isSmall) {
        return isSmall ? R.drawable.s_norainsmall : R.drawable.s_norain;
    }

    public static Integer defaultTemperatureImageID() {
        return defaultTemperatureImageID(false);
    }

    public static Integer defaultTemperatureImageID(boolean isSmall) {
        return isSmall ? R.drawable.s_temperature1small : R.drawable.s_temperature1;
    }

    public static Integer defaultWindImageID() {
        return defaultWindImageID(false);
    }

    public static Integer defaultWindImageID(boolean isSmall) {
        return isSmall ? R.drawable.s_anemometer1small : R.drawable.s_anemometer1;
    }

    /**
     * A null threshold gives the DARK icon, which is also defaultLuminosityImageID. Each constant
     * listed has its own icon, s_lum1 through s_lum9. A constant without a case reaches the
     * default branch and throws.
     */
    public static Integer luminosityImageId(LuminosityThresholdEnum luminosityEnum) {

        Integer imageId;

        if (luminosityEnum != null) {

            switch (luminosityEnum) {

                case DARK:
                    imageId = R.drawable.s_lum1;
                    break;

                case LIGHT_BULB:
                    imageId = R.drawable.s_lum2;
                    break;

                case CHANDELIER_LIGHTING:
                    imageId = R.drawable.s_lum3;
                    break;

                case NEON_LIGHTNING:
                    imageId = R.drawable.s_lum4;
                    break;

                case SUNLIGHT_ROOM:
                    imageId = R.drawable.s_lum5;
                    break;

                case RAIN:
                    imageId = R.drawable.s_lum6;
                    break;

                case CLOUDY:
                    imageId = R.drawable.s_lum7;
                    break;

                case PARTIALLY_CLOUDY:
                    imageId = R.drawable.s_lum8;
                    break;

                case FULL_SUN:
                    imageId = R.drawable.s_lum9;
                    break;

                default:
                    throw new IllegalStateException("unhandled LuminosityThresholdEnum : " + luminosityEnum.toString());
            }

        } else {
            imageId = R.drawable.s_lum1;
        }

        return imageId;
    }

    /**
     * A null value returns the default icon without looking at the unit. A non-null value in any
     * unit other than km/h or m/s ends in the exception branch.
     */
    public static Integer imageWindSpeed(Double value, UnitEnum unitEnum, boolean isSmall) {
        int defaultSmallImageId = R.drawable.s_anemometer1small;

        Integer imageId;

        if (value != null) {

            if ((unitEnum == UnitEnum.KILOMETER_PER_HOUR) || (unitEnum == UnitEnum.METER_PER_SECOND)) {
                double speed = value;

                // Dividing km/h by 3.6 gives m/s, so all thresholds below are in m/s. For example,
                // 36 km/h becomes 10 m/s, which is above 8 but not above 12, so it gets
                // anemometer4.
                if (unitEnum == UnitEnum.KILOMETER_PER_HOUR) {
                    speed /= 3.6;
                }

                // The bands use strict lower bounds: above 12 gives icon 5, (8,12] gives 4, (4,8]
                // gives 3 and (0,4] gives 2. Zero or a negative speed gets the default icon 1.
                if (speed > 12) {
                    imageId = isSmall ? R.drawable.s_anemometer5small : R.drawable.s_anemometer5;

                } else if (speed > 8) {
                    imageId = isSmall ? R.drawable.s_anemometer4small : R.drawable.s_anemometer4;

                } else if (speed > 4) {
                    imageId = isSmall ? R.drawable.s_anemometer3small : R.drawable.s_anemometer3;

                } else if (speed > 0) {
                    imageId = isSmall ? R.drawable.s_anemometer2small : R.drawable.s_anemometer2;

                } else {
                    imageId = isSmall ? defaultSmallImageId : R.drawable.s_anemometer1;
                }

            } else {
                throw new IllegalStateException("unhandled WindSpeed UnitEnum : " + unitEnum.toString());
            }

        } else {
            imageId = isSmall ? defaultSmallImageId : R.drawable.s_anemometer1;
        }

        return imageId;
    }

    /**
     * All four combinations of raining and size map to distinct icons; the not-raining pair
     * matches defaultRainStateImageID.
     */
    public static Integer imageRainState(boolean isRaining, boolean isSmall) {
        return isRaining ? (isSmall ? R.drawable.s_rainsmall : R.drawable.s_rain) : (isSmall ? R.drawable.s_norainsmall : R.drawable.s_norain);
    }

    public static Integer textIdRainState(boolean isRaining) {
        return isRaining ? R.string.raining_key : R.string.no_raining_key;
    }

    /**
     * The value is compared as is, with no unit parameter. The bands are [0.5,33.5), [33.5,66.5)
     * and [66.5,99.5), with anything below 0.5 giving icon 1 and 99.5 or more giving icon 5. For
     * example, 66.5 is not below 66.5, so it gets s_humidity4.
     */
    public static Integer imageHumidity(Double value) {
        Integer imageId;

        if (value != null) {

            if (value < 0.5) {
                imageId = R.drawable.s_humidity1;

            } else if (value < 33.5) {
                imageId = R.drawable.s_humidity2;

            } else if (value < 66.5) {
                imageId = R.drawable.s_humidity3;

            } else if (value < 99.5) {
                imageId = R.drawable.s_humidity4;

            } else {
                imageId = R.drawable.s_humidity5;
            }

        } else {
            imageId = R.drawable.s_humidity1;
        }

        return imageId;
    }

    /**
     * As with wind, a null value skips the unit check and returns the default icon. Only Celsius
     * and Fahrenheit readings are compared.
     */
    public static Integer imageTemperature(Double value, UnitEnum unitEnum, boolean isSmall) {
        int defaultSmallImageId = R.drawable.s_temperature1small;

        Integer imageId;

        if (value != null) {

            if ((unitEnum == UnitEnum.CELSIUS) || (unitEnum == UnitEnum.FAHRENHEIT)) {

                double temperature = value;

                if (unitEnum == UnitEnum.FAHRENHEIT) {
                    // For example, 86°F becomes (86 - 32) / 1.8 = 30. That is not above 30, so the
                    // reading falls into the above-20 band and gets temperature4.
                    temperature = (temperature - 32) / 1.8d;//Conversion fahrenheit->celsius
                }

                // The Celsius bands are: above 30, (20,30], (10,20] and (0,20]... more precisely
                // (0,10], with zero or below getting the default icon 1.
                if (temperature > 30) {
                    imageId = isSmall ? R.drawable.s_temperature5small : R.drawable.s_temperature5;

                } else if (temperature > 20) {
                    imageId = isSmall ? R.drawable.s_temperature4small : R.drawable.s_temperature4;

                } else if (temperature > 10) {
                    imageId = isSmall ? R.drawable.s_temperature3small : R.drawable.s_temperature3;

                } else if (temperature > 0) {
                    imageId = isSmall ? R.drawable.s_temperature2small : R.drawable.s_temperature2;

                } else {
                    imageId = isSmall ? defaultSmallImageId : R.drawable.s_temperature1;
                }

            } else {
                throw new IllegalStateException("unhandled Temperature UnitEnum : " + unitEnum.toString());
            }

        } else {
            imageId = isSmall ? defaultSmallImageId : R.drawable.s_temperature1;
        }

        return imageId;
    }
}
