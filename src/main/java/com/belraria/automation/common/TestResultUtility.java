package com.belraria.automation.common;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.TimeLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bunch of utility methods for <code>test result</code>
 */
public abstract class TestResultUtility
{
	private static final String ERROR_MARKER = " :: ";
	
	public static final String NAME = "name";
	public static final String COUNT = "count";
	public static final String TOTAL_TIME = "totalTime";
	public static final String COMMENTS = "comments";
	public static final char SEPARTOR = ',';
	
	/**
	 * Initialize a logging object in JSON format. <br>
	 * If <code>exc</code> is not null, the comment will be:<br>
	 * <code> comments: stackTrace of the exception <code>
	 * @param name name of the test
	 * @param exc throwable object
	 * @return a JSON Object with information of the test
	 * @throws JSONException
	 */
	public static JSONObject toJSON(String name, Throwable exc) throws JSONException
	{
		JSONObject obj = new JSONObject();
		// The name becomes "name :: message". A null exception or message appends the text "null",
		// and a null name gives "null" too. Count and total time stay 0.
		obj.put(NAME, new StringBuilder(String.valueOf(name)).append(ERROR_MARKER).append(
				exc == null ? null : exc.getMessage()).toString());
		obj.put(COUNT, 0);
		obj.put(TOTAL_TIME, 0);
		if (exc != null) {
			obj.put(COMMENTS, StringUtility.trace(exc));
		}
		return obj;
	}
	
	/**
	 * Initialize a logging object in JSON format.
	 * @param name name of the test
	 * @param timeLogger it contains number of samples and data
	 * @return a JSON Object with information of the test
	 * @throws JSONException
	 */
	public static JSONObject toJSON(String name, TimeLogger timeLogger)
			throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put(NAME, name);
		obj.put(COUNT, timeLogger.getCounter());
		obj.put(TOTAL_TIME, timeLogger.getTotalTime());
		obj.put(COMMENTS, convert(timeLogger.getTimes()));
		return obj;
	}
	
	/**
	 * Data in <code>List<Long> times</code> will be converted as: <br>
	 * mean=...; median=...; stdDeviation=...; variance=...;<br>
	 * (data1,data2,data3)
	 * @param times it contains test result
	 * @return the string format of <code>times</code>
	 */
	public static String convert(List<Long> times)
	{
		// An empty list gives "()", and every statistic is NaN.
		DescriptiveStatistics stats = new DescriptiveStatistics();
		
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("(");
		boolean first = true;
		Iterator<Long> itr = times.iterator();
		while (itr.hasNext())
		{
			if (first)
			{
				first = false;
			}
			else
			{
				buffer.append(SEPARTOR);
			}
			Long value = itr.next();
			// A null element throws NullPointerException when it is unboxed.
			stats.addValue(value);
			buffer.append(value);
		}
		buffer.append(")");
		double mean = stats.getMean();
		double stdDeviation = stats.getStandardDeviation();
		// The 50th percentile is interpolated, so with ten values it is the mean of the 5th and
		// 6th sorted values.
		double median = stats.getPercentile(50);
		// This is the sample (n-1) variance; stdDeviation is its square root.
		double var = stats.getVariance();
		// The summary is prepended because the statistics are known only after the loop. It ends
		// in a newline before the value list.
		buffer.insert(0, new StringBuilder("mean=").append(mean).append(
				"; median=").append(median).append("; stdDeviation=").append(
				stdDeviation).append("; variance=").append(var).append(";\n")
				.toString());
		return buffer.toString();
	}
	
	private TestResultUtility()
	{
		
	}
	
	/**
	 * Prints each sample and then the summary, with mean=4290.6 and median=3254.5 for these ten
	 * values.
	 */
	public static void main(String[] args)
	{
		
		final String str = "10578,5378,3133,3278,3069,3149,3231,4682,2998,3410";
		String[] value = str.split(",");
		List<Long> iList = new ArrayList<Long>();
		for (String v : value)
		{
			System.out.println(v);
			long var = Long.parseLong(v);
			iList.add(var);
		}
		System.out.println(convert(iList));
	}
}
