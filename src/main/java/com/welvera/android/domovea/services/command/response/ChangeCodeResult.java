/*
 * Response to a code-change command: the inherited executed flag plus a result code compared
 * against the constants below.
 */
package com.welvera.android.domovea.services.command.response;

public class ChangeCodeResult extends CommandResponse
{
    public static final int SUCCESS = 0;
    public static final int OLD_CODE_INVALID = 1;
    public static final int NEW_CODE_INVALID = 2;

    public int result;

    public ChangeCodeResult(boolean isExecuted)
    {
	super(isExecuted);
    }

}
