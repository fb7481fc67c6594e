/*
 * Holds an immutable postal address and turns it into the one-element JSON array used as a
 * contact's addresses value.
 */
package com.belraria.nova.robodevice.common;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressRecord
{

	public final String city;
	public final String zip;
	public final String street;
	public final String state;

	public AddressRecord(String street, String city, String state, String zip)
	{
		this.street = street;
		this.city = city;
		this.state = state;
		this.zip = zip;
	}

	/**
	 * Builds [{label:1, ...}] with only the non-null fields, and each value has spaces turned into
	 * dots, so city "Elm Grove" becomes "Elm.Grove".
	 */
	public JSONArray create() throws IOException, JSONException
	{
		JSONArray file = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("label", 1);
		if (street != null)
		{
			jsonObject.put("streetAddress", street.replace(' ', '.'));
		}
		if (city != null)
		{
			jsonObject.put("city", city.replace(' ', '.'));
		}
		if (state != null)
		{
			jsonObject.put("state", state.replace(' ', '.'));
		}
		if (zip != null)
		{
			jsonObject.put("zipCode", zip.replace(' ', '.'));
		}
		file.put(0, jsonObject);
		return file;
	}
}
