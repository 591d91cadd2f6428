/*
 * Base response carrying whether a command was executed; the two result classes extend it with
 * their own fields.
 */
package com.welvera.android.domovea.services.command.response;

public class CommandResponse
{
    public boolean isExecuted;

    public CommandResponse(boolean isExecuted)
    {
	this.isExecuted = isExecuted;
    }
}
