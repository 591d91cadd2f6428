/*
 * Turns pan, tilt, zoom and preset requests for a PTZ camera into commands sent through the
 * inherited sendCommand helper. Calls keep no state: the camera id and command service are passed
 * in every time, and each action is chosen by pairing a command kind with a parameter. Move calls
 * send PTZCAMERA_MOVE with a CameraMoveParamEnum direction, zoom calls send PTZCAMERA_ZOOM with a
 * CameraZoomParamEnum value, and presets send CAMERA_PRESET with a number.
 */
package com.welvera.android.domovea.services.command.proxy.camera;

import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;

/**
 * Command proxy for ptz camera
 * 
 * 
 */
public class CommandPTZCamera extends CommandIPCamera {

    /** START Methods for move left, right, up, down */
    public static void moveLeft(CommandService commandService,
            BaseIdentifier ptzCameraId) {
        // The four move methods differ only in their parameter, and none of them sends the DEFALT
        // direction.
        sendCommand(commandService, ptzCameraId, CommandEnum.PTZCAMERA_MOVE,
                CameraMoveParamEnum.LEFT);

    }

    public static void moveRight(CommandService commandService,
            BaseIdentifier ptzCameraId) {
        sendCommand(commandService, ptzCameraId, CommandEnum.PTZCAMERA_MOVE,
                CameraMoveParamEnum.RIGHT);
    }

    public static void moveUp(CommandService commandService,
            BaseIdentifier ptzCameraId) {
        sendCommand(commandService, ptzCameraId, CommandEnum.PTZCAMERA_MOVE,
                CameraMoveParamEnum.UP);

    }

    public static void moveDown(CommandService commandService,
            BaseIdentifier ptzCameraId) {
        sendCommand(commandService, ptzCameraId, CommandEnum.PTZCAMERA_MOVE,
                CameraMoveParamEnum.DOWN);

    }

    /** START Methods for zoomIn, ZoomOut */
    public static void zoomIn(CommandService commandService,
            BaseIdentifier ptzCameraId) {
        sendCommand(commandService, ptzCameraId, CommandEnum.PTZCAMERA_ZOOM,
                CameraZoomParamEnum.IN);

    }

    public static void zoomOut(CommandService commandService,
            BaseIdentifier ptzCameraId) {
        sendCommand(commandService, ptzCameraId, CommandEnum.PTZCAMERA_ZOOM,
                CameraZoomParamEnum.OUT);

    }

    public static void withPresetId(CommandService commandService,
            BaseIdentifier ptzCameraId, int presetId) {
        // The preset number is passed as given, with no range check.
        sendCommand(commandService, ptzCameraId, CommandEnum.CAMERA_PRESET,
                presetId);

    }

}
