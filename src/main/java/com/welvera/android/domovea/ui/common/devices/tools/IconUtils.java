package com.welvera.android.domovea.ui.common.devices.tools;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Utils to load icons.
 * 
 */
public class IconUtils {

    private final InAppBitmapWorker             imageWorker;
    private final ResourceIdByNameResolver      resourceIdByNameResolver;
    private final DomoveaResourceWorker         resourceWorker;

    /**
     * Builds an icon loader.
     * 
     * @param imageWorker Image loader
     * @param resourceWorker Advanced resource loader
     * @param drawableIdNameResolver Resolver of drawable ids by name
     */
    public IconUtils(final InAppBitmapWorker imageWorker, final DomoveaResourceWorker resourceWorker, final ResourceIdByNameResolver drawableIdNameResolver) {
        super();
        this.imageWorker = imageWorker;
        this.resourceIdByNameResolver = drawableIdNameResolver;
        this.resourceWorker = resourceWorker;
    }

    /**
     * Get default icon from data object type
     * @param type
     * @return Int - R.drawable
     */
    public static int getDefaultImageId(final ItemTypeEnum type) {

	// Fallback image, kept only for SCENE and SEQUENCE, which leave the switch without assigning.
	int imageId = R.drawable.l0_b_e_000_1;

	// Switching on a null enum throws NullPointerException.
	switch (type) {
        case GROUP:
            imageId = R.drawable.l0_a_a_0001;
            break;

        case BINARY_LIGHT:
            imageId = R.drawable.l0_b_a_000_2;
            break;

        case DIMMABLE_LIGHT:
        case RELATIVE_DIMMABLE_LIGHT:
            imageId = R.drawable.l0_b_a_000_1;
            break;

        // thermostat
        case MIXED_COMMAND_THERMOSTAT:
        case HEATING_COOLING_THERMOSTAT:
        case THERMOSTAT:
        case GENERIC_THERMOSTAT_DEVICE:
            imageId = R.drawable.l0_b_d_000_5;
            break;
            
        // ecs mode selector
        case ECS_MODE_SELECTOR:
            imageId = R.drawable.l0_b_d_0002;
            break;
            
        // global mode selector
        case GLOBAL_MODE_SELECTOR:
            imageId = R.drawable.l0_b_d_000_4;
            break;
            
        // atc thermostat
        case ATC_THERMOSTAT:
            imageId = R.drawable.l0_b_d_000_7;
            break;
        
        // alarm control
        case ALARM_CONTROL:
            imageId = R.drawable.l0_b_h_000_2;
            break;
            
        // buttons
        case DEAD_MAN_BUTTON:
            imageId = R.drawable.l0_b_j_000_2;
            break;
        case PULSE_BUTTON:
            imageId = R.drawable.l0_b_j_000_3;
            break;
        case PUSH_BUTTON:
            imageId = R.drawable.l0_b_j_000_1;
            break;
            
        // energy meters
        case PULSE_ELECTRIC_METER:
        case ELECTRICAL_ENERGY:
        case ELECTRIC_METER:
        case SUB_ELECTRIC_METER:
        case PRODUCTION_ELECTRIC_METER:
        case MIXED_ELECTRIC_METER:
            imageId = R.drawable.l0_b_f_000_1;
            break;
            
        // instantaneous power meters
        case ELECTRICAL_POWER:
            imageId = R.drawable.l0_b_f_000_2;
            break;
            
        // audio zone
        case AUDIO_ZONE:
            imageId = R.drawable.l0_b_i_000_1;
            break;
            
        // priority
        case PRIORITY:
            imageId = R.drawable.l0_b_i_000_2;
            break;
            
        // outputs
        case BINARY_OUTPUT:
            imageId = R.drawable.l0_b_b_000_1;
            break;
        case OTHER_OUTPUT:
            imageId = R.drawable.l0_b_b_000_2;
            break;
        // SCENE and SEQUENCE keep the initial image id.
        case SCENE:
        case SEQUENCE:
            break;
        // sensors
        case ALARM_SENSOR:
            imageId = R.drawable.l0_b_h_000_1;
            break;
        case BINARY_SENSOR:
            imageId = R.drawable.l0_b_g_000_1;
            break;
        case CO2_SENSOR:
            imageId = R.drawable.l0_b_g_000_2;
            break;
        case HUMIDITY_SENSOR:
            imageId = R.drawable.l0_b_g_000_3;
            break;
        case LUMINOSITY_SENSOR:
            imageId = R.drawable.l0_b_g_000_4;
            break;
        case RAIN_SENSOR:
            imageId = R.drawable.l0_b_g_000_5;
            break;
        case TEMPERATURE_SENSOR:
            imageId = R.drawable.l0_b_d_000_2;
            break;
        case WEATHER_STATION:
            imageId = R.drawable.l0_b_g_000_6;
            break;
        case WIND_SPEED_SENSOR:
            imageId = R.drawable.l0_b_g_000_7;
            break;
            
        // shutters
        case SHUTTER:
        case EXTENDED_SHUTTER:
        case EXTENDED_SHUTTER_BLIND:
        case SHUTTER_BLIND:
        case MIXED_SHUTTER:
        case OTHER_SHUTTER:
            imageId = R.drawable.l0_b_c_000_1;
            break;
            
        // shutter blinds
        case MIXED_SHUTTER_BLIND:
            imageId = R.drawable.l0_b_c_000_2;
            break;
            
        // cameras
        case PTZ_CAMERA:
        case IP_CAMERA:
            imageId = R.drawable.pic_video;
            break;
            
        // alarm zone
        case ALARM_ZONE:
            imageId = R.drawable.l0_b_h_000_3;
            break;
            
        // global alarm control
        case GLOBAL_ALARM_CONTROL:
            imageId = R.drawable.l0_b_h_000_4;
            break;
            
        // generic device
        case GENERIC_DEVICE:
            imageId = R.drawable.l0_b_i_000_4;
            break;
            
        // RGB light
        case RGB_LIGHT:
            imageId = R.drawable.l0_b_a_000_3;
            break;
            
        // house status
        case HOUSE_STATUS:
            imageId = R.drawable.housestatus_white_hs_unknown;
            break;
            
        // ventilation
        case VENTILATION:
            imageId = R.drawable.l0_b_d_000_6;
            break;
            
        // other meters
        case WATER_METER:
            imageId = R.drawable.l0_b_f_000_6;
            break;
            
        case GAS_METER:
            imageId = R.drawable.l0_b_f_000_5;
            break;
            
        // weather sensors
        case WEATHER_COMFORT:
        case WEATHER_COMFORT_531:
            imageId = R.drawable.l0_b_c_000_4;
            break;
            
        // Every ItemTypeEnum constant without a case throws here, so a new type needs its own case
        // before its icons can load.
        default:
            throw new IllegalStateException("Unhandled data object type " + type);
        }
	return imageId;
    }

    /**
     * Asynchronously load the image view. Get the default image for the data object
     * 
     * @param dataObject The data object to represent
     * @param imageView The image view into which render icon
     */
    public void asyncloadDataObjectIcon(final DataObject dataObject, final ImageView imageView) {
	 // The default is computed before the icon path is tried, so an unhandled object type throws
	 // even when the icon itself would resolve.
	 asyncloadDataObjectIcon(dataObject.iconPath, getDefaultImageId(ItemTypeEnum.getById(dataObject.objectType)), imageView);
    }

    /**
     * Asynchronously load the image view with the given default image.
     * 
     * @param dataObject The data object to represent
     * @param imageRessourceId Resource id of default image
     * @param imageView The image view into which render icon
     */
    public void asyncloadDataObjectIcon(final DataObject dataObject,final int imageRessourceId, final ImageView imageView) {
	 // The given default replaces the type-based one, so the object type is never checked here.
	 asyncloadDataObjectIcon(dataObject.iconPath, imageRessourceId, imageView);
    }
    
    /**
     * Asynchronously load the image view with the given resource name.<br>
     * The resource is first looked up among the in-app drawables; otherwise the
     * default image is shown and the resource is loaded by the resource worker.
     * 
     * @param iconPath The name of the icon resource
     * @param defaultImageId Resource id of default image
     * @param imageView The image view into which render icon
     */
    public void asyncloadDataObjectIcon(final String iconPath, final int defaultImageId, final ImageView imageView) {

	// Try to load App icon
	if (iconPath == null || iconPath.length() == 0) {
	    // A null or empty path shows only the default image.
	    imageWorker.loadImage(defaultImageId, imageView);
        } else {
            // A result of 0 means no bundled drawable has this name; only then is the resource
            // worker used.
            final int resourceId = resourceIdByNameResolver.resolveDrawable(iconPath);
            if (resourceId != 0) {
                imageWorker.loadImage(resourceId, imageView);
            } else {
                // Else show the default image, then load the icon through the resource worker
                imageWorker.loadImage(defaultImageId, imageView, new Runnable() {

                    @Override
                    public void run() {
                        // Runs after the default image is set; the cast requires that drawable to
                        // be a BitmapDrawable, otherwise ClassCastException is thrown, and a null
                        // drawable fails at getBitmap.
                        final BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
                        resourceWorker.loadResource(iconPath, imageView, d.getBitmap());
                    }
                });
            }
        }

    }
}
