/*
 * Holds the state of one camera or door phone in public fields that other code fills, and turns
 * the raw snapshot bytes into an Android Bitmap. Both getBitmap overloads read the same snapshot
 * field. The sized overload falls back to the full-size decode when either dimension is zero, and
 * otherwise hands the work to a sampled decode.
 */
package com.welvera.android.domovea.services.status.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.status.AbstractStatusObject;
import com.welvera.android.domovea.ui.common.support.tools.image.ImageResizerToolkit;

public class StatusCamera extends AbstractStatusObject {

    public byte[] snapshot;

    public String mjpegStream;

    public String stillImageStream;

    public String sipConfigurationVersion;

    public String sipCallList;
    
    public String sipPeerNumber;
    
    public String cameraLogin;
    
    public String cameraPassword;
    
    public boolean isDoorPhone = false;
    
    public boolean isSipDoophone = false;
    
    public int port;

    public String ip;

    public Integer dtmfDoorCode;
    
    public Integer dtmfLightCode;
    
    public DtmfModeEnum dtmfModeEnum;
    
    public String lightUrn;
    
    public String bellUrn;

    public String jumpDelay;

    public String mediaType;

    public boolean doorOpened;

    public String pulseButtonUrn;
    
    public boolean displayPulseButton;
    
    public boolean displayLightButton;

    public StatusCamera(BaseIdentifier baseIdentifier) {
        super(baseIdentifier);
    }

    /**
     * Decodes the whole byte array at full size. snapshot must be non-null here, because its
     * length is read.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(this.snapshot, 0, this.snapshot.length);
    }


    /**
     * Load the snapshot with the requested size
     * 
     * @param w :
     *            width requested
     * @param h :
     *            height requested
     */
    public Bitmap getBitmap(int w, int h) {

        // Zero in either dimension, for example w=320 and h=0, means there is no target size, so
        // the full-size decode is used.
        if (w == 0 || h == 0) {
            return getBitmap();
        }

        return ImageResizerToolkit.decodeSampledBitmapFromByteArray(snapshot, w, h);

    }
}
