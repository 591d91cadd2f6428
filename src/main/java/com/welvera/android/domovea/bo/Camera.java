package com.welvera.android.domovea.bo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An IP or PTZ camera, possibly the camera of a doorphone.
 */
public class Camera extends DataObject {

	public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
		@Override
		public Camera createFromParcel(Parcel in) {
			return new Camera(in);
		}

		@Override
		public Camera[] newArray(int size) {
			return new Camera[size];
		}
	};

	/**
	 * Seconds a doorphone notification stays open when the camera gives no jump delay.
	 */
	public static final int DEFAULT_JUMP_DELAY = 30;

	public String stillImageStream;
	public String mjpegStream;
	public String mediaType;
	public String cameraLogin;
	public String cameraPassword;
	/** URN of the device that opens the door (pulse button). */
	public String pulseButtonUrn;
	/** URN of the light linked to the camera. */
	public String lightUrn;
	/** URN of the doorbell. */
	public String bellUrn;
	/** Seconds before a doorphone notification closes by itself; null when not given. */
	public Integer jumpDelay;
	public boolean zoom;
	public boolean tilt;
	public boolean pan;
	public boolean presetEnabled;
	public boolean doorOpen;
	public boolean displayPulseButton;
	public boolean displayLightButton;
	/** Presets received with the configuration; stored apart in the preset table. */
	public List<Preset> presetList;

	public Camera() {
		super(TYPE_CAMERA);
	}

	protected Camera(Parcel in) {
		super(in);
		stillImageStream = in.readString();
		mjpegStream = in.readString();
		mediaType = in.readString();
		cameraLogin = in.readString();
		cameraPassword = in.readString();
		pulseButtonUrn = in.readString();
		lightUrn = in.readString();
		bellUrn = in.readString();
		jumpDelay = readInteger(in);
		zoom = in.readInt() != 0;
		tilt = in.readInt() != 0;
		pan = in.readInt() != 0;
		presetEnabled = in.readInt() != 0;
		doorOpen = in.readInt() != 0;
		displayPulseButton = in.readInt() != 0;
		displayLightButton = in.readInt() != 0;
		if (in.readInt() != 0) {
			presetList = new ArrayList<Preset>();
			in.readTypedList(presetList, Preset.CREATOR);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(stillImageStream);
		dest.writeString(mjpegStream);
		dest.writeString(mediaType);
		dest.writeString(cameraLogin);
		dest.writeString(cameraPassword);
		dest.writeString(pulseButtonUrn);
		dest.writeString(lightUrn);
		dest.writeString(bellUrn);
		writeInteger(dest, jumpDelay);
		dest.writeInt(zoom ? 1 : 0);
		dest.writeInt(tilt ? 1 : 0);
		dest.writeInt(pan ? 1 : 0);
		dest.writeInt(presetEnabled ? 1 : 0);
		dest.writeInt(doorOpen ? 1 : 0);
		dest.writeInt(displayPulseButton ? 1 : 0);
		dest.writeInt(displayLightButton ? 1 : 0);
		dest.writeInt(presetList != null ? 1 : 0);
		if (presetList != null) {
			dest.writeTypedList(presetList);
		}
	}

	/**
	 * The jump delay in milliseconds, {@link #DEFAULT_JUMP_DELAY} seconds when the camera gives
	 * none (or a delay of 0 or less).
	 */
	public long getJumpDelayInMS() {
		int seconds = (jumpDelay != null && jumpDelay > 0) ? jumpDelay : DEFAULT_JUMP_DELAY;
		return seconds * 1000L;
	}
}
