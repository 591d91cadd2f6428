/*
 * Gives every device command two wire names: one for talking to a local server and one for the web
 * server, held side by side in each constant. A caller picks a constant and reads its two public
 * string fields. Either field can be null, which leaves that command without a name for that
 * server. The constants are grouped by device type, and many name strings repeat across groups, so
 * a name string alone does not identify one constant.
 */
package com.welvera.android.domovea.services.command;

/**
 * An enumeration of commands
 * 
 */
public enum CommandEnum {

  /**
   * The old alarm control sends TurnOnOff locally but SetAlarmTarget on the web, while the new one
   * below sends SetAlarmTarget locally and command_general on the web, so the same string can
   * stand on different sides for different constants.
   */
  ALARMCONTROLOLD_SETALARMTARGET("TurnOnOff", "SetAlarmTarget"),
  ALARMCONTROLNEW_SETALARMTARGET("SetAlarmTarget", "command_general"),
  ALARMZONE_SETALARMTARGET("SetAlarmTarget", "SetAlarmTarget"),
  ALARMCONTROL_CHANGECODE("ChangeCode", "ChangeCode"),
  ALARMCONTROL_CHECKCODE("CheckCode", "CheckCode"),
  /**
   * Setting a group target has a single local name but no web name; the web side instead has four
   * separate names, one per group, in the constants that follow, each with no local name.
   */
  ALARMCONTROL_SETALARMGROUPTARGET("SetAlarmGroupTarget", null),
  /**
   * These four are the only constants whose local name is null.
   */
  ALARMCONTROL_SETALARMGROUPTARGET1(null, "command_group1"),
  ALARMCONTROL_SETALARMGROUPTARGET2(null, "command_group2"),
  ALARMCONTROL_SETALARMGROUPTARGET3(null, "command_group3"),
  ALARMCONTROL_SETALARMGROUPTARGET4(null, "command_group4"),

  // AudioControl - AudioZone
  AUDIOZONE_NEXTSOURCE("NextSource", "NextSource"),
  AUDIOZONE_PREVIOUSSOURCE("PreviousSource", "PreviousSource"),
  AUDIOZONE_SETMUTE("SetMute", "SetMute"),
  AUDIOZONE_SETTARGET("SetTarget", "SetTarget"), 
  AUDIOZONE_SETVOLUMETARGET("SetVolumeTarget", "SetVolumeTarget"),
  AUDIOZONE_STEPDOWN("StepDown", "StepDown"),
  AUDIOZONE_STEPUP("StepUp", "StepUp"),
  
  // BinaryOutput
  BINARYOUTPUT_SETTARGET("SetTarget", "SetTarget"),
  /**
   * Timer commands here have only a local name; the same local strings recur under LIGHT and in
   * the generic timer constants further down.
   */
  BINARYOUTPUT_SETTIMERCONFIGURATION("SetTimerConfiguration", null), 
  BINARYOUTPUT_SETTIMERSTATE("SetTimerState", null), 

  // Camera
  CAMERA_REFRESH("Refresh", "Refresh"),  
  /**
   * Local and web names differ here: TakeCameraSnapshot locally, TakeSnapshot on the web.
   */
  CAMERA_TAKESNAPSHOT("TakeCameraSnapshot", "TakeSnapshot"),
  
  // DeadmanButton
  DEADMANBUTTON_OPEN("Open", null),
  DEADMANBUTTON_CLOSE("Close", null),
  DEADMANBUTTON_STOP("Stop", null),

  // DimmableLight
  DIMMABLELIGHT_SETLOADLEVELTARGET("SetLoadLevelTarget", "SetLoadLevel"),

  // ECSMODESELECTOR
  ECSMODESELECTOR_DEROGATE("Derogate", "Derogate"),
  ECSMODESELECTOR_SETPRIORITYSTATETARGET("SetPriorityStateTarget", "SetPriorityStateTarget"),
  
  // ExtendedShutter
  EXTENDEDSHUTTER_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"), 
  EXTENDEDSHUTTER_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"), 
  EXTENDEDSHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
  EXTENDEDSHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

  // ExtendedShutterBlind
  EXTENDEDSHUTTERBLIND_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"), 
  EXTENDEDSHUTTERBLIND_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"), 
  EXTENDEDSHUTTERBLIND_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"), 
  EXTENDEDSHUTTERBLIND_STEPDOWN("StepDown", "StepDown"),
  EXTENDEDSHUTTERBLIND_STEPUP("StepUp", "StepUp"),
  EXTENDEDSHUTTERBLIND_SETINCLINATION("SetInclinationTarget", "SetInclinationTarget"),
  EXTENDEDSHUTTERBLIND_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

  // Generic device command
  GENERIC_DEVICE_SEND("WriteValue", "SetValue"),

  // GlobalModeSelector
  GLOBALMODESELECTOR_SELECTZONE("SelectZone", "SelectZone"),
  GLOBALMODESELECTOR_SETTARGET("SetTarget", "SetTarget"), 

  // HeatingCoolingThermostat
  HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE("SetHeatingCoolingMode", "SetHeatingCoolingMode"),
  HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPDOWN("SetPointStepDown", "SetPointStepDown"),
  HEATINGCOOLINGTHERMOSTAT_SETPOINTSTEPUP("SetPointStepUp", "SetPointStepUp"),
  HEATINGCOOLINGTHERMOSTAT_SETTARGETMODE("SetTargetMode", "SetTargetMode"),

  // HomeStatus
  HOMESTATUS_SETVALUE("SetHouseStatus", "SetValue"),
  
  // Light
  LIGHT_SETTARGET("SetTarget", "SetTarget"),
  LIGHT_SETTIMERSTATE("SetTimerState", null),
  LIGHT_SETTIMERCONFIGURATION("SetTimerConfiguration", null),
    
  // MixedShutter
  MIXEDSHUTTER_OPEN("Open", "Open"),
  MIXEDSHUTTER_CLOSE("Close", "Close"),
  MIXEDSHUTTER_STOP("Stop", "Stop"),
  MIXEDSHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
  MIXEDSHUTTER_SETPOSITIONSTEPDELTA("SetPositionStepDelta", "SetPositionStepDelta"),
  MIXEDSHUTTER_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"),
  MIXEDSHUTTER_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"),  
  MIXEDSHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),
  
  // MixedShutterBlind
  MIXEDSHUTTERBLIND_OPEN("Open", "Open"),
  MIXEDSHUTTERBLIND_CLOSE("Close", "Close"),
  MIXEDSHUTTERBLIND_STOP("Stop", "Stop"),
  MIXEDSHUTTERBLIND_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),

  MIXEDSHUTTERBLIND_SETPOSITIONSTEPDELTA("SetPositionStepDelta", "SetPositionStepDelta"),
  MIXEDSHUTTERBLIND_POSITIONSTEPUP("PositionStepUp", "PositionStepUp"),
  MIXEDSHUTTERBLIND_POSITIONSTEPDOWN("PositionStepDown", "PositionStepDown"),
  
  MIXEDSHUTTERBLIND_SETINCLINAISONTARGET("SetInclinationTarget", "SetInclinationTarget"),
  MIXEDSHUTTERBLIND_STEPUP("StepUp", "StepUp"),
  MIXEDSHUTTERBLIND_STEPDOWN("StepDown", "StepDown"),
  
  MIXEDSHUTTERBLIND_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),
  
  // OtherShutter
  OTHERSHUTTER_CLOSE("Close", "Close"),
  OTHERSHUTTER_OPEN("Open", "Open"),
  OTHERSHUTTER_STOP("Stop", "Stop"),
  OTHERSHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
  OTHERSHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),

  // Priority
  PRIORITY_SETPRIORITYSTATETARGET("SetPriorityStateTarget", "SetPriorityStateTarget"),
  
  // PtzCamera
  PTZCAMERA_MOVE("Move", "Move"),
  PTZCAMERA_ZOOM("Zoom", "Zoom"),

  // PulseButton
  PULSEBUTTON_PULSE("Pulse", "Pulse"),
  
  // PushButton
  PUSHBUTTON_SETTARGET("SetTarget", "SetTarget"),
  
  // RelativeDimmableLight
  RELATIVEDIMMABLELIGHT_STEPDOWN("StepDown", "StepDown"),
  RELATIVEDIMMABLELIGHT_STEPUP("StepUp", "StepUp"), 
  RELATIVEDIMMABLELIGHT_STOP("Stop", "Stop"),

  // Scene
  SCENE_LEARN("Learn", "Learn"), 
  SCENE_LAUNCH("Launch", "Launch"),

  // Sequence
  SEQUENCE_EXECUTESEQUENCEACTION("ExecuteSequenceAction", "ExecuteSequenceAction"),
  /**
   * The sequence mode command is named SetSequenceMode locally and the shorter SetMode on the web,
   * while the occurrence update on the next line has no web name.
   */
  SEQUENCE_SETMODE("SetSequenceMode", "SetMode"),
  SEQUENCE_OCCURENCE_UPDATE("SetScheduledInstanceState", null),

  // Autres Commandes
  SET_BOOST_SPEED("SetBoostSpeed", null), 
  SET_TIMER_STATE("SetTimerState", null), 
  SET_TIMER_CONFIGURATION("SetTimerConfiguration", null),

  // shutter
  SHUTTER_CLOSE("Close", "Close"),
  SHUTTER_OPEN("Open", "Open"),
  SHUTTER_STOP("Stop", "Stop"),
  SHUTTER_SETPOSITIONTARGET("SetPositionTarget", "SetPositionTarget"),
  SHUTTER_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),
  
  // ShutterBlind
  SHUTTERBLIND_STEPDOWN("StepDown", "StepDown"),
  SHUTTERBLIND_STEPUP("StepUp", "StepUp"),
  SHUTTERBLIND_AUTOMATION_ACTIVATION("SetShutterAutomationActivation", "SetShutterAutomationActivation"),
  
  // Thermostat
  THERMOSTAT_SETPOINTSTEPDOWN("SetPointStepDown", "SetPointStepDown"),
  THERMOSTAT_SETPOINTSTEPUP("SetPointStepUp", "SetPointStepUp"),
  THERMOSTAT_SETTARGETMODE("SetTargetMode", "SetTargetMode"),
  
  // Camera
  CAMERA_PRESET("GotoPreset", "GotoPreset"),
  
  // RGBLight
  RGBLIGHT_SETTARGET("SetTarget", "SetTarget"),
  RGBLIGHT_SETLOADLEVELTARGET("SetLoadLevelTarget", "SetLoadLevel"),
  
  RGBLIGHT_SET_PRESET("SetPreset", "SetPreset"),
  RGBLIGHT_PLAY_PRESET("PlayPreset", "PlayPreset"),
  
  RGBLIGHT_SET_RED_VALUE_TARGET("SetRedValueTarget", "SetRedValueTarget"), 
  RGBLIGHT_SET_GREEN_VALUE_TARGET("SetGreenValueTarget", "SetGreenValueTarget"),  
  RGBLIGHT_SET_BLUE_VALUE_TARGET("SetBlueValueTarget", "SetBlueValueTarget"),  
  RGBLIGHT_SET_HUE_VALUE_TARGET("SetHueValueTarget", "SetHueValueTarget"),  
  RGBLIGHT_SET_SATURATION_VALUE("SetSaturationValue", "SetSaturationValue"),
  RGBLIGHT_SET_HSV_VALUE("SetHSVTarget", "SetHSVTarget"),
  RGBLIGHT_SET_RGB_VALUE("SetRGBTarget", "SetRGBTarget"), 

  RGBLIGHT_STEPDOWN("StepDown", "StepDown"),
  RGBLIGHT_STEPUP("StepUp", "StepUp"),
  
  // GenericThermostat
  GENERICTHERMOSTAT_SETHEATINGCOOLINGMODE("SetHeatingCoolingMode", "SetHeatingCoolingMode"),
  GENERICTHERMOSTAT_SETPOINTSTEPDOWN("SetPointStepDown", "SetPointStepDown"),
  GENERICTHERMOSTAT_SETPOINTSTEPUP("SetPointStepUp", "SetPointStepUp"),
  GENERICTHERMOSTAT_SETTARGETMODE("SetTargetMode", "SetTargetMode"),

  // Ventilation
  VENTILATION_SETSPEED("SetVentilationSpeed", "SetVentilationSpeed"),
  VENTILATION_SETTARGET("SetTarget", "SetTarget"),  
  VENTILATION_STARTBOOST("StartBoost", "StartBoost"),
  
  // Metadata
  SET_METADATA("SetMetadata", null),

  // Dynamic boost
  DYNAMIC_BOOST("DynamicBoost", null),
  
  // Weather comfort
  WEATHER_COMFORT_SETENABLED("SetWeatherComfort", "SetWeatherComfort"), 
  
  /**
   * Turning sun tracking on has only a local name, as do the four per-front constants below,
   * whereas the specific-front and all-fronts commands have both names; this is the reverse of the
   * alarm groups, where the numbered variants have only web names.
   */
  WEATHER_COMFORT_ST_SETENABLED("SetSunTracking", null), 
  WEATHER_COMFORT_ST_SETFRONTENABLED("SetSunTrackingOnSpecificFront", "SetSunTrackingOnSpecificFront"), 
  WEATHER_COMFORT_ST_SETALLFRONTS("SetSunTrackingAllFronts", "SetSunTrackingAllFronts"), 
  
  WEATHER_COMFORT_ST_FRONT1("SetSunTrackingOnFront1", null),
  WEATHER_COMFORT_ST_FRONT2("SetSunTrackingOnFront2", null),
  WEATHER_COMFORT_ST_FRONT3("SetSunTrackingOnFront3", null),
  WEATHER_COMFORT_ST_FRONT4("SetSunTrackingOnFront4", null),
  
  /**
   * Presence and absence carry identical names on both sides, so the names alone do not tell these
   * two constants apart.
   */
  WEATHER_COMFORT531_SETPRESENCE("SetPresenceAbsence", "SetPresenceAbsence"),
  WEATHER_COMFORT531_SETABSENCE("SetPresenceAbsence", "SetPresenceAbsence"),

  // Default set point steps
  ATC_DEFAULT_STEPDOWN_TOMODE("DefaultSetPointStepDown", "DefaultSetPointStepDown"), 
  ATC_DEFAULT_STEPUP_TOMODE("DefaultSetPointStepUp", "DefaultSetPointStepUp"),;

  /**
   * Name used with a local server; null only for the four numbered alarm group constants.
   */
  public String localCommandName;

  /**
   * Name used with the web server; null for the constants that have only a local name, such as the
   * deadman button, timer, metadata and per-front sun tracking commands.
   */
  public String webCommandName;

  /**
   * Enum constructors are implicitly private, so only the constant list creates these pairs; both
   * values are stored as given, with no null check.
   */
  CommandEnum(String localCommandName, String webCommandName) {
    this.localCommandName = localCommandName;
    this.webCommandName = webCommandName;
  }

}
