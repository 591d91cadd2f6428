/*
 * These tests cover WebCommands.createCommandsData, which turns a command for one identifier into
 * CommandsData. Its typeCommands map files each command entry under a key: the item type name, or
 * GroupedCommands for a group. The tests also check the joined parameter text and the null case.
 */
package com.welvera.android.domovea.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.connector.data.CommandData;
import com.welvera.android.domovea.connector.data.CommandsData;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandEnum;
import com.welvera.android.domovea.services.command.CommandParameterType;
import com.welvera.android.domovea.services.command.proxy.automation.SequenceActionEnum;

import org.junit.Test;

import java.util.List;

public class WebCommandsTest {

	@Test
	public void typedParametersAreJoinedBySemicolonsUnderTheItemTypeName() {
		BaseIdentifier dimmer = new BaseIdentifier("light-2", ItemTypeEnum.DIMMABLE_LIGHT);
		Command command = Command.commandOfType(CommandEnum.DIMMABLELIGHT_SETLOADLEVELTARGET, dimmer);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, Boolean.TRUE);
		// A parameter with a null type is left out: the expected "true;5;2.5;Pause" holds the
		// bool, int, double and enum in the order they were added.
		command.addParamaterValue(null, "skipped");
		command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, 5);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_DOUBLE, 2.5d);
		command.addParamaterValue(CommandParameterType.teCommandParameterType_ENUM, SequenceActionEnum.PAUSE);

		CommandsData data = WebCommands.createCommandsData(command);

		List<CommandData> list = data.typeCommands.get(ItemTypeEnum.DIMMABLE_LIGHT.name);
		assertEquals(1, data.typeCommands.size());
		// DIMMABLELIGHT_SETLOADLEVELTARGET goes out under the command name SetLoadLevel, with the
		// identifier kept as the only target.
		assertEquals("SetLoadLevel", list.get(0).commandName);
		assertEquals("true;5;2.5;Pause", list.get(0).parameterValue);
		assertEquals(dimmer, list.get(0).ids.get(0));
	}

	@Test
	public void groupCommandsGoUnderGroupedCommandsAndNoParameterGivesEmptyString() {
		Command command = Command.commandOfType(CommandEnum.SEQUENCE_EXECUTESEQUENCEACTION,
				new BaseIdentifier("group-1", ItemTypeEnum.GROUP));

		CommandsData data = WebCommands.createCommandsData(command);

		// A group identifier files the entry under "GroupedCommands" instead of the item type
		// name; a command without parameters gives an empty string, not null, and a null command
		// gives null.
		assertEquals("", data.typeCommands.get("GroupedCommands").get(0).parameterValue);
		assertNull(WebCommands.createCommandsData(null));
	}
}
