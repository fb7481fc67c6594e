/*
 * Holds a calendar's name, id and sync source; EventRecord reads the id as calendarId.
 */
package com.belraria.nova.robodevice.common;

public class CalendarRecord
{
	public final String name;
	public final String id;
	public final String syncSource;

	public CalendarRecord(String name, String id, String syncSource)
	{
		this.id = id;
		this.name = name;
		this.syncSource = syncSource;
	}

}
