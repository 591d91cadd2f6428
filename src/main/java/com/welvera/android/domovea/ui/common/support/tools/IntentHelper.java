/*
 * Starts an activity of the given class through an explicit intent, adding the parent name as the
 * "parentName" string extra only when it is non-null and non-empty, then letting an optional
 * callback add further extras before startActivity. The CharSequence overload turns the name into
 * a String and delegates. An instance keeps a context and one parent name and routes its calls to
 * the static methods.
 */
package com.welvera.android.domovea.ui.common.support.tools;

import android.content.Context;
import android.content.Intent;

/**
 * Starts activities, passing the parent name as the "parentName" string extra. <br/>
 */
public class IntentHelper
{
	/**
	 * Each constructor sets at most one of these two names; the other stays null.
	 */
	private final String stringParentName;
	private final CharSequence charSequenceParentName;
	private final Context ctx;

	public interface IntentPutExtra
	{
		void putExtra(Intent intent);
	}

	public static void goToActivity(Context ctx, Class<?> cls, String parentName, IntentPutExtra putStuffIntent)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, cls);
		if (parentName != null && parentName.length() != 0)
			intent.putExtra("parentName", parentName);

		// The callback runs after parentName is set, so it can overwrite that extra.
		if (putStuffIntent != null)
			putStuffIntent.putExtra(intent);

		ctx.startActivity(intent);
	}

	public static void goToActivity(Context ctx, Class<?> cls, CharSequence parentName, IntentPutExtra putStuffIntent)
	{
		goToActivity(ctx, cls, parentName != null ? parentName.toString() : null, putStuffIntent);
	}

	public IntentHelper(Context ctx, CharSequence parentName)
	{
		this.ctx = ctx;
		this.stringParentName = null;
		this.charSequenceParentName = parentName;
	}

	public IntentHelper(Context ctx, String parentName)
	{
		this.ctx = ctx;
		this.stringParentName = parentName;
		this.charSequenceParentName = null;
	}

	public void goToActivity(Class<?> cls, IntentPutExtra putStuffIntent)
	{
		if (stringParentName != null)
			goToActivity(ctx, cls, stringParentName, putStuffIntent);
		else
			goToActivity(ctx, cls, charSequenceParentName, putStuffIntent);
	}

	public void goToActivity(Class<?> cls)
	{
		goToActivity(cls, null);
	}

}
