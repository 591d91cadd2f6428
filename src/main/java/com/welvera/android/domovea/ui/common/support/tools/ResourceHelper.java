package com.welvera.android.domovea.ui.common.support.tools;

import android.content.Context;

public final class ResourceHelper
{

	private ResourceHelper()
	{
	}

	/**
	 * Gibt dem Ressourcen-ID einer Ressource anhand ihres Namen zurück.
	 * 
	 * @param name
	 *            Name der gewünschten Ressource.
	 * @param ctx
	 *            Zusammenhang (kann ein Activity sein).
	 * @return ID der gefundenen Ressource oder 0 falls die Suche erfolglos
	 *         blieb.
	 */
	public static int getRessourceIdByName(String name, Context ctx)
	{
		// Looks up only the "id" type, using the name as given, without lower-casing; an unknown
		// name returns 0.
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	/**
	 * Gibt dem Ressourcen-ID einer Layout Ressource anhand ihres Namen zurück.
	 * 
	 * @param name
	 *            Name der gewünschten Ressource.
	 * @param ctx
	 *            Zusammenhang (kann ein Activity sein).
	 * @return ID der gefundenen Ressource oder 0 falls die Suche erfolglos
	 *         blieb.
	 */
	public static int getLayoutIdByName(String name, Context ctx)
	{
		// Same lookup for the "layout" type; 0 means there is no such layout.
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}
}
