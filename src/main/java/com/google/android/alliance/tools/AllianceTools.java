/*
 * Two helpers. The first parses reply text, or an org.json JSONObject, into a bean class with one
 * shared static Gson. The second finds a cached location, which getCityName then turns into a city
 * name through Geocoder. Both location methods return null rather than throw when a position or
 * city cannot be found.
 */
package com.google.android.alliance.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns server replies into beans (field names are the JSON keys) and reads the device's position.
 */
public class AllianceTools {
	private static Gson gson = new Gson();

	public static <T> T getJsonDataToBean(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T getJsonObjectToBean(JSONObject json, Class<T> clazz) {
		// Goes through toString, so the object is written out as text and parsed again. Keys with
		// no matching field are ignored by Gson.
		return gson.fromJson(json.toString(), clazz);
	}

	/**
	 * 最近一次定位，没有时为null
	 */
	public static Location getLacation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Without location permission the manager throws SecurityException, which is caught, so
		// the method returns null.
		try {
			// Only enabled providers are tried, in the manager's order. The first one with a
			// cached fix wins, and no new fix is requested.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null)
					return location;
			}
		} catch (SecurityException e) {
		}
		return null;
	}

	/**
	 * 当前位置所在城市，未知时为null
	 */
	public static String getCityName(Context context) {
		Location location = getLacation(context);
		if (location == null)
			return null;
		try {
			// Asks for at most one address. An IOException from the geocoder, for example with no
			// network, gives null.
			List<Address> list = new Geocoder(context).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null && list.size() > 0)
				return list.get(0).getLocality();
		} catch (IOException e) {
		}
		return null;
	}
}
