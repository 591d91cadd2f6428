/*
 * Response to a code-check command, adding whether the checked code was valid.
 */
package com.welvera.android.domovea.services.command.response;

public class CheckCodeResult extends CommandResponse
{
    public boolean isValid;

    public CheckCodeResult(boolean isExecuted)
    {
	super(isExecuted);
    }
}
