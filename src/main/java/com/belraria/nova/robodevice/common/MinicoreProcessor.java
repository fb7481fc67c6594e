/*
 * Tracks which minicore names the server reports in the MINICORE response header and tells each
 * listener which of its wanted minicores are present. update stores the parsed names and must run
 * before contains or hasLunaSysMgr, which read them. getHeaderValue does the reverse, joining
 * names into a header value.
 */
package com.belraria.nova.robodevice.common;

import com.belraria.automation.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

public class MinicoreProcessor
{
	
		
	public static interface Listener
	{
		public static final String STAR = "*"; 
		public static final String[] ANY = {STAR};
		public void minicoresShown(Set<String> monitoredMinicores, boolean hasLunaSysMgr);
		public String [] getMinicoresToMonitor();		
	}	
	
	private static final String[] EMPTY_STRING_ARRAY = new  String[0];

	public static final String MINICORE_HEADER = "MINICORE";
	
	private static final String SEPARATOR = "::";
	
	private String []names;
	
	private final List<Listener> listeners = new ArrayList<Listener>();	
	
	/**
	 * Joins the names with "::" in set iteration order, so {a, b} may give "a::b"; a null or empty
	 * set gives null.
	 */
	public static String getHeaderValue(Set<String> minicores)
	{
		String value = null;
		if (minicores != null)
		{
			for (String name : minicores)
			{
				if (value == null)
				{
					value = "";
				}
				else
				{
					value += SEPARATOR;
				}
				value += name;
			}
		}
		return value;
	}

	public void clear()
	{
		listeners.clear();
	}
	
	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}
	
	public void update(HttpMethod method)
	{
		Header responseHeader = method.getResponseHeader(MINICORE_HEADER);
		String value = responseHeader == null ? null : responseHeader.getValue();
		update(value);
	}
	
	/**
	 * For each listener, "*" copies every reported name when any exist and stops the scan. Other
	 * entries are kept as the listener wrote them if contains matches. A listener is called only
	 * when something matched or LunaSysMgr is present, and its exceptions are logged so the rest
	 * still run.
	 */
	void update(String value)
	{		
		names = convert(value);
		boolean hasLuna = hasLunaSysMgr();
		for(Listener listener : listeners)
		{
			try
			{
				Set<String> set = new HashSet<String>();
				String [] minicoresToMonitor = listener.getMinicoresToMonitor();
				for(int i = 0; minicoresToMonitor != null && i < minicoresToMonitor.length; i++)
				{
					String minicoreName = minicoresToMonitor[i];
					if (Listener.STAR.equals(minicoreName) && names.length > 0)
					{
						set.addAll(Arrays.asList(names));
						break;
					}
					if (contains(minicoreName))
					{
						set.add(minicoreName);
					}
				}				
				if(!set.isEmpty() || hasLuna)
				{
					listener.minicoresShown(set, hasLuna);
				}
			}
			catch (Exception e)
			{
				Utility.log(e);
			}
		}	
	}
	
	/**
	 * Trims, splits on "::" and lowercases, so " A::LunaSysMgr" gives [a, lunasysmgr]; an empty
	 * header yields one empty name.
	 */
	private String []convert(String line)
	{		
		if(line == null)
		{
			return EMPTY_STRING_ARRAY;
		}
		String[] parts = line.trim().split(SEPARATOR);
		String [] res = new String[parts.length];
		for(int i = 0; i < parts.length; i++)
		{
			res[i] = parts[i].toLowerCase();
		}
		return res;
}
	
	public boolean hasLunaSysMgr()
	{
		return contains("LunaSysMgr");
	}
	
	/**
	 * A case-insensitive substring test, so "luna" matches "lunasysmgr".
	 */
	public boolean contains(String miniName)
	{
		miniName = miniName.toLowerCase();
		for (String name : names)
		{
			if(name.indexOf(miniName) >= 0)
			{
				return true;
			}
		}
		return false;
	}
}
