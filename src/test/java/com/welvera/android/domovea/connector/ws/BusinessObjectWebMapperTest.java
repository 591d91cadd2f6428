/*
 * A single test gives convertToHouseInfoData an Infos array with one entry and checks how it reads
 * the two flags, the absent server URN and the date.
 */
package com.welvera.android.domovea.connector.ws;

import static org.junit.Assert.assertEquals;

import com.welvera.android.domovea.connector.data.HouseInfoData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BusinessObjectWebMapperTest {

	@Test
	public void houseInfoReadsOnlyTheExactTrueAndDefaultsTheServerUrn() throws Exception {
		JSONObject info = new JSONObject().put("HouseId", "h1").put("VersionConfiguration", "3")
				.put("IsOnline", "True").put("RemoteAccess", "true").put("CameraUrl", "")
				.put("CurrencySymbol", "EUR").put("Longitude", "2.3").put("Latitude", "48.8")
				.put("VersionWS", "2").put("Date", 1234L);
		JSONObject json = new JSONObject().put("Infos", new JSONArray().put(info));

		HouseInfoData data = new BusinessObjectWebMapper().convertToHouseInfoData(json).get(0);

		// "True" gives false while "true" gives true, so only the exact lower-case text counts; an
		// entry without a server URN yields an empty string, not null.
		assertEquals(false, data.isOnline);
		assertEquals(true, data.remoteAccess);
		assertEquals("", data.serverUrn);
		assertEquals(Long.valueOf(1234L), data.dateHBOX);
	}
}
