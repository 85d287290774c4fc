package com.dalnetix.drivesmart.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetix.drivesmart.model.AxaLink;
import com.dalnetix.drivesmart.security.SecurePreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the side-menu links last received from the server, read when the app starts offline.
 * getInstance must have been called once before getAxaLinksFromPreferences.
 */
public class LinksPreferences {

	private static final String PREFERENCES_NAME = "LinksPreferences";
	private static final String KEY_LINKS = "axa_links";

	private static LinksPreferences instance;

	private final SharedPreferences preferences;

	private LinksPreferences(Context context) {
		preferences = SecurePreferences.getSecurePreferences(context.getApplicationContext(), PREFERENCES_NAME);
	}

	public static LinksPreferences getInstance(Context context) {
		if (instance == null)
			instance = new LinksPreferences(context);
		return instance;
	}

	/**
	 * Replaces the stored links with the given ones.
	 * @param links links of the GetApplicationsList response
	 */
	public void insertItemInPreferences(List<AxaLink> links) {
		JSONArray array = new JSONArray();
		try {
			for (AxaLink link : links) {
				JSONObject object = new JSONObject();
				object.put("IconUrl", link.getImageURL());
				object.put("Name", link.getName());
				object.put("AndroidId", link.getBundleId());
				object.put("Type", link.getType().name());
				object.put("IosId2", link.getIosId2());
				array.put(object);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		preferences.edit().putString(KEY_LINKS, array.toString()).commit();
	}

	/**
	 * @return the stored links, empty when none were stored
	 * @throws JSONException when the stored text is not a list of links
	 */
	public static List<AxaLink> getAxaLinksFromPreferences() throws JSONException {
		List<AxaLink> links = new ArrayList<AxaLink>();
		JSONArray array = new JSONArray(instance.preferences.getString(KEY_LINKS, "[]"));

		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			links.add(new AxaLink(object.optString("IconUrl", null), object.optString("Name", null),
					object.optString("AndroidId", null), AxaLink.AxaLinkTypes.valueOf(object.getString("Type")),
					object.optString("IosId2", null)));
		}

		return links;
	}
}
