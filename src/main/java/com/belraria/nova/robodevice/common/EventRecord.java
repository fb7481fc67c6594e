/*
 * Holds one calendar event and renders it as JSON addressed to its calendar's id.
 */
package com.belraria.nova.robodevice.common;

import com.belraria.automation.test.JSONUtility;
import com.belraria.automation.utils.StringUtility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord
{
	private final CalendarRecord calendar;

	private long startTime;
	private long endTime;
	private String subject;
	private String location;
	private String note;	
	private String alarm;
	private boolean allday;
	
	public EventRecord(CalendarRecord calendar, String subject, long startTime, long endTime, String note, String location, boolean allday, String alarm)
	{
		this.calendar = calendar;
		this.subject = subject;
		this.startTime = startTime;
		this.endTime = endTime;
		this.note = note;
		this.location = location;
		this.alarm = alarm;
		this.allday = allday;
	}
	
	/**
	 * Produces {calendarId, event:{...}}. Start and end timestamps are written as decimal strings
	 * (1000 becomes "1000") and allday is always present. The calendar must be non-null, since its
	 * id is read.
	 */
	public JSONObject getJSON() throws IOException, JSONException
	{
		JSONObject obj = JSONUtility.createJSONObject("startTimestamp", "" + startTime);
		JSONUtility.put(obj, "endTimestamp", "" + endTime);
		putString(obj, "subject", subject);
		putString(obj, "location", location);
		putString(obj, "note", note);
		putString(obj, "alarm", alarm);
		obj.put("allday", allday);
		
		JSONObject result = JSONUtility.createJSONObject("calendarId", calendar.id);
		result.put("event", obj);
		return result;
	}	
	
	/**
	 * Leaves the key out when StringUtility.nullOrEmpty reports the value, so subject, location,
	 * note and alarm appear only when given.
	 */
	private void putString(JSONObject obj, String key, String value) throws IOException
	{
		if (!StringUtility.nullOrEmpty(value))
		{
			JSONUtility.put(obj, key, value);
		}
	}

	public CalendarRecord getCalendar()
	{
		return calendar;
	}
	
	
}
