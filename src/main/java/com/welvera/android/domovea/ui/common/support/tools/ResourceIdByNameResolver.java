package com.welvera.android.domovea.ui.common.support.tools;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Diese Klasse bestimmt Ressourcen-IDs anhand ihres Namens über {@link Resources#getIdentifier}.
 * 
 * Die IDs von Drawables werden nach ihrer Bestimmung mit dem zugehörigen Namen im Cache gespeichert.
 * 
 */
public class ResourceIdByNameResolver
{
	/**
	 * Liste der Wert-Cache
	 */
	private final Map<String, Integer> cache = new HashMap<String, Integer>();

	/**
	 * Name des Package in welchem die zu bestimmenden Resouren gefunden werden.
	 */
	private final String packageName;

	private final Resources resources;

	/**
	 * Erzeugt eine Instanz des Resouren-namenauflösers.
	 * 
	 * @param ctx
	 *            Context, aus dem Resources und Package-Name gelesen werden
	 *            
	 */
	public ResourceIdByNameResolver(Context ctx)
	{		
		resources = ctx.getResources();
		packageName = ctx.getPackageName();
	}

	/**
	 * Bestimmt die Ressourcen-ID eines Drawables anhand seines Namens.
	 * 
	 * @param name
	 *            Name der Ressource, deren Id ermittelt werden soll
	 * @see Resources#getIdentifier
	 * @return die Ressourcen-ID oder 0 falls keine gefunden
	 */
	public int resolveDrawable(String name)
	{		
		//anschauen, ob es schon im Ressourcencache gibt
		Integer icon = cache.get(name);
		
		//Nein: neu bestimmen und im Ressourcencache ablegen
		if (icon == null) {			
			int resourceid = getDrawableIdByName(name);
			// Misses are cached as 0 too, so an unknown name is looked up only once; the key is
			// the name as passed, not lower-cased.
			cache.put(name, resourceid);
			icon = resourceid;
		}
    
		return icon;
	}
	
	/**
	 * Sucht die Drawable-ID anhand des Namens
	 * 
	 * @param name
	 *            Name der gewünschten Ressouren
	 * @return ID der gefundenen Ressouren oder 0 falls keine gefunden
	 */
	private int getDrawableIdByName(String name)
	{
		int id = 0;

		// A null or empty name gives 0 without a lookup, and that 0 is cached like any other
		// result.
		if (name != null && name.length() != 0)
		{
			// Lower-cased before the lookup, so "Icon" and "icon" find the same drawable.
			id = resources.getIdentifier(name.toLowerCase(), "drawable", packageName);
		}

		return id;
	}

	/**
	 * Sucht die String-ID anhand des Namens
	 * 
	 * @param name
	 *            Name der gewünschten Ressource.
	 * @return ID der gefundenen Ressources oder 0 falls keine gefunden
	 */
	public int getStringIdByName(String name)
	{
		int id = 0;

		if (name != null && name.length() != 0)
		{
			// String ids are not cached; each call queries Resources again.
			id = resources.getIdentifier(name.toLowerCase(), "string", packageName);
		}

		return id;
	}
}
