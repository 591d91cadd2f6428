/*
 * Defines the eight house modes, each with a numeric id string and English, French, German and
 * Dutch labels. The id serves as both the local and the remote name, so a single map keyed by id
 * handles both lookups. Each constant picks its black, white and large white drawables and its
 * string resource through switches. isDefault tells whether a label is one of the built-in names
 * for that mode.
 */
package com.welvera.android.domovea.services.status.automation;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.connector.common.StatusEnum;

import java.util.HashMap;
import java.util.Map;

public enum HouseStatusEnum implements StatusEnum {

	AT_HOME ("0","At Home", "A la maison", "Zu Hause","Thuis" ),
	SHORT_ABSENCE ("1","Short Absence","Absence courte", "Abwesend", "Korte afwezigheid"), 
	LONG_ABSENCE ("2","Long Absence","Absence longue","Ferien","Lang afwezig"),
	WATCHING ("3","Surveillance","Surveillance", "Überwachung", "Bewaken"),  
	NIGHT ("4","Night","Nuit","Nacht","Nacht"),
	GUEST ("5","Guest","Invité","Gast","Gast"),
	DO_NOT_DISTURB ("6","Do Not Disturb", "Ne pas déranger", "Bitte nicht stören", "Niet Storen"),
	ON_TRANSITION ("7","Manual", "Manuel","Manuell","Handbediening");

	public String id;
	public String enName;
	public String frName;
	public String nlName;
	public String geName;

	/**
	 * The static block below fills this map after all constants are built; the map must stay
	 * declared before that block so it is not null when the loop uses it.
	 */
	private static Map<String,HouseStatusEnum> byIdMap = new HashMap<String, HouseStatusEnum>();

	static
	{
		HouseStatusEnum[] values = HouseStatusEnum.values();
		for(HouseStatusEnum status : values) {
			byIdMap.put(status.id, status);
		}
	}

	/**
	 * Arguments come in the order id, English, French, German, Dutch, while the fields list Dutch
	 * before German; e.g. AT_HOME gets geName "Zu Hause" and nlName "Thuis".
	 */
	private HouseStatusEnum(String id, String enName, String frName, String geName, String nlName)
	{
		this.id = id;
		this.enName = enName;
		this.frName = frName;
		this.nlName = nlName; 
		this.geName = geName;
	}

	/**
	 * Returns null for null or for any id outside "0" to "7".
	 */
	public static HouseStatusEnum getByLocalId(String id) {
		return byIdMap.get(id);
	}

	/**
	 * Looks up the id map, matching getRemoteName, which returns the id; e.g. "4" yields NIGHT.
	 */
	public static HouseStatusEnum getByRemoteName(String name) {
		return byIdMap.get(name);
	}

	/**
	 * Tells whether the given name is a known house status by the Domovea App
	 * or not.
	 * 
	 * @param name Name to check
	 * @return true if name is null or equals to one of the house status names (i.e. known to the Domovea App), false otherwise
	 */
	public boolean isDefault(String name)
	{
		// A null name counts as a default; otherwise the name must equal one of this constant's
		// four labels exactly, case included, e.g. NIGHT accepts "Nacht" and "Nuit" but not
		// "night".
		return 
				(name == null) ||
				(name.equals(this.enName)) ||
				(name.equals(this.geName)) || 
				(name.equals(this.frName)) ||
				(name.equals(this.nlName)); 
	}
	
	/**
	 * Each of the eight constants has a case, so the default branch throws only if a constant is
	 * added without one; the other two image getters and getNameId follow the same rule.
	 */
	public int getBlackImageId() {
		switch(this)
		{			
		case AT_HOME:
			return R.drawable.housestatus_black_hs_b_athome;
		case SHORT_ABSENCE:
			return R.drawable.housestatus_black_hs_b_shortabsence;		
		case LONG_ABSENCE:
			return R.drawable.housestatus_black_hs_b_longabsence;		
		case WATCHING:
			return R.drawable.housestatus_black_hs_b_watch;	
		case NIGHT:
			return R.drawable.housestatus_black_hs_b_night;		
		case GUEST:
			return R.drawable.housestatus_black_hs_b_guest;		
		case DO_NOT_DISTURB:
			return R.drawable.housestatus_black_hs_b_donotdisturb;		
		case ON_TRANSITION:
			return R.drawable.housestatus_black_hs_b_manual;		
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
	}

	public int getWhiteImageId() {
		switch(this)
		{			
		case AT_HOME:
			return R.drawable.housestatus_white_hs_w_athome;
		case SHORT_ABSENCE:
			return R.drawable.housestatus_white_hs_w_shortabsence;		
		case LONG_ABSENCE:
			return R.drawable.housestatus_white_hs_w_longabsence;		
		case WATCHING:
			return R.drawable.housestatus_white_hs_w_watch;	
		case NIGHT:
			return R.drawable.housestatus_white_hs_w_night;		
		case GUEST:
			return R.drawable.housestatus_white_hs_w_guest;		
		case DO_NOT_DISTURB:
			return R.drawable.housestatus_white_hs_w_donotdisturb;		
		case ON_TRANSITION:
			return R.drawable.housestatus_white_hs_w_manual;		
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
	}

	public int getLargeWhiteImageId() {
		switch(this)
		{			
		case AT_HOME:
			return R.drawable.housestatus_whitelarge_hs_w_athome;
		case SHORT_ABSENCE:
			return R.drawable.housestatus_whitelarge_hs_w_shortabsence;		
		case LONG_ABSENCE:
			return R.drawable.housestatus_whitelarge_hs_w_longabsence;		
		case WATCHING:
			return R.drawable.housestatus_whitelarge_hs_w_watch;	
		case NIGHT:
			return R.drawable.housestatus_whitelarge_hs_w_night;		
		case GUEST:
			return R.drawable.housestatus_whitelarge_hs_w_guest;		
		case DO_NOT_DISTURB:
			return R.drawable.housestatus_whitelarge_hs_w_donotdisturb;		
		case ON_TRANSITION:
			return R.drawable.housestatus_whitelarge_hs_w_manual;		
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}
	}

	public int getNameId()
	{
		switch(this)
		{			
		case AT_HOME:
			return R.string.status_at_home_key;
		case SHORT_ABSENCE:
			return R.string.status_short_absence_key;		
		case LONG_ABSENCE:
			return R.string.status_long_absence_key;		
		case WATCHING:
			return R.string.status_watch_key;	
		case NIGHT:
			return R.string.status_night_key;		
		case GUEST:
			return R.string.status_guest_key;		
		case DO_NOT_DISTURB:
			return R.string.status_do_not_disturb_key;		
		case ON_TRANSITION:
			return R.string.status_manual_key;		
		default:
			throw new IllegalStateException("unhandled House Status mode : "+this);
		}

	}

	/**
	 * Both names return the id, so code working through StatusEnum exchanges "0" to "7" rather
	 * than the labels.
	 */
	@Override
	public String getLocalName() {
		return this.id;
	}

	@Override
	public String getRemoteName() {
		return this.id;
	}

}
