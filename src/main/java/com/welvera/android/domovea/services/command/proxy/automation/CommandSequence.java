package com.welvera.android.domovea.services.command.proxy.automation;

import com.welvera.android.domovea.connector.common.ISO8601Util;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.proxy.AbstractCommand;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;

import java.util.Calendar;

/**
 * Static proxy for home sequences. Play, pause, stop and skip-next share
 * SEQUENCE_EXECUTESEQUENCEACTION and differ only by SequenceActionEnum value; auto and manual use
 * SEQUENCE_SETMODE.
 */
public class CommandSequence extends AbstractCommand {

	/**
	 * Command for start Sequence<br>
	 * <br>
	 * <b>Prerequisites: </b>the automation must be a home sequence, otherwise
	 * the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 */
	public static void start(CommandService commandService, BaseIdentifier seqId) {
		sendCommand(commandService, seqId,
				CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.PLAY);
	}

	/**
	 * Command for pause Sequence<br>
	 * <br>
	 * <b>Prerequisites: </b>the automation must be a home sequence, otherwise
	 * the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 */
	public static void pause(CommandService commandService, BaseIdentifier seqId) {
		sendCommand(commandService, seqId,
				CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.PAUSE);
	}

	/**
	 * Command for stop Sequence<br>
	 * <br>
	 * <b>Prerequisites: </b>the automation must be a home sequence, otherwise
	 * the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 */
	public static void stop(CommandService commandService, BaseIdentifier seqId) {
		sendCommand(commandService, seqId,
				CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION, SequenceActionEnum.STOP);
	}

	/**
	 * Command for auto Sequence<br>
	 * <br>
	 * <b>Prerequisites: </b>the automation must be a home sequence, otherwise
	 * the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 */
	public static void switchToAuto(CommandService commandService,
			BaseIdentifier seqId) {
		sendCommand(commandService, seqId,
				CommandEnum.SEQUENCE_SETMODE, SequenceModeEnum.AUTO);
	}

	/**
	 * Command for manual Sequence<br>
	 * <br>
	 * <b>Prerequisites: </b>the automation must be a home sequence, otherwise
	 * the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 */
	public static void switchToManual(CommandService commandService,
			BaseIdentifier seqId) {
		sendCommand(commandService, seqId,
				CommandEnum.SEQUENCE_SETMODE, SequenceModeEnum.MANU);
	}

	/**
	 * derogate the occur of the next scheduled for a sequence<br>
	 * <br>
	 * . <b>Prerequisites: </b>
	 * <ul>
	 * <li>the automation must be a home sequence
	 * <li>the sequence must be on auto mode
	 * <li>the derogation must be programmed
	 * </ul>
	 * otherwise the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 * @param occurence
	 *            sequence occurrence to skip; if absent, the next one is skipped
	 */
	public static void derogate(CommandService commandService,
			BaseIdentifier sequenceId, SequenceOccurence occurence) {
		// With no occurrence, or one without an identifier, there is nothing to update, so the
		// sequence is asked to skip its next run instead.
		if (occurence == null || occurence.identifier == null) {
			sendCommand(commandService, sequenceId,
					CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION,
					SequenceActionEnum.SKIPNEXT);
		} else {
			// The flag is set on the caller's object before sending, so the caller sees it as
			// skipped even if the command is ignored.
			occurence.skipped = true;
			sendCommand(commandService, sequenceId,
					CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurence);
		}
	}

	/**
	 * Restore the occurrence of scheduled to sequence<br>
	 * <br>
	 * * <b>Prerequisites: </b>
	 * <ul>
	 * <li>the automation must be a home sequence
	 * <li>the sequence must be on auto mode
	 * <li>the derogation must be programmed
	 * </ul>
	 * otherwise the command will be ignored.
	 * 
	 * @param commandService
	 *            Command service
	 * @param occurence
	 *            sequence occurrence to restore
	 */
	public static void restore(CommandService commandService,
			BaseIdentifier sequenceId, SequenceOccurence occurence) {
		// occurence must not be null here; unlike derogate there is no fallback. skipped is
		// cleared on the caller's object before sending.
		occurence.skipped = false;
		sendCommand(commandService, sequenceId,
				CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurence);
	}

	/**
	 * Moves the occurrence to a new date; it is marked as changed when the
	 * new date differs from its original date.
	 * 
	 * @param commandService
	 * @param sequenceId
	 * @param newDate
	 * @param occurence
	 */
	public static void shiftOccurence(CommandService commandService,
			BaseIdentifier sequenceId, Calendar newDate,
			SequenceOccurence occurence) {
		// The object is changed in place before sending; scheduledDate keeps the Calendar passed
		// in.
		occurence.scheduledDate = newDate;
		// Dates are compared as ISO 8601 text, so two Calendars that format to the same string
		// count as unchanged.
		if (!ISO8601Util.getDateISO8601(newDate).equals(
				ISO8601Util.getDateISO8601(occurence.originalDate))) {
			occurence.changed = true;
		} else {
			occurence.changed = false;
		}

		// Moving an occurrence also un-skips it, so shifting a skipped occurrence brings it back.
		occurence.skipped = false;
		sendCommand(commandService, sequenceId,
				CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurence);
	}

	/**
	 * Puts the occurrence back on its original date.
	 */
	public static void resetShiftOccurence(CommandService commandService,
			BaseIdentifier sequenceId, SequenceOccurence occurence) {
		// scheduledDate now refers to the same Calendar as originalDate.
		occurence.scheduledDate = occurence.originalDate;
		// Same end state as shiftOccurence with newDate equal to originalDate: not changed and not
		// skipped.
		occurence.changed = false;
		occurence.skipped = false;
		sendCommand(commandService, sequenceId,
				CommandEnum.SEQUENCE_OCCURENCE_UPDATE, occurence);
	}
}
