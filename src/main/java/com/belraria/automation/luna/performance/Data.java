/*
 * Holds a named value together with the Class it was created for, so callers can check the stored
 * type at run time before casting. Instances come only from the two factory methods, which fix the
 * type to Integer or String.
 */
package com.belraria.automation.luna.performance;

public class Data<T> {
	public static int getInteger(final Data<?> data) {
		// The check is on the recorded type, not the value's runtime class; a mismatch throws
		// IllegalArgumentException before the cast is tried.
		if( !Integer.class.equals(data.getType()) ) {
			throw new IllegalArgumentException("Ex[ected type: Integer; Actual: " + data.getType().getName());
		}
		
		return (Integer)data.getValue();
	}
	
	public static String getString(final Data<?> data) {
		if( !String.class.equals(data.getType()) ) {
			throw new IllegalArgumentException("Ex[ected type: String; Actual: " + data.getType().getName());
		}
		
		return (String)data.getValue();
	}
	
	public static Data<String> createStringData(String name, String value) {
		return new Data<String>(name, value, String.class);
	}
	
	public static Data<Integer> createIntegerData(String name, Integer value) {
		return new Data<Integer>(name, value, Integer.class);
	}
	
	public Class<?> getType() {
		return type;
	}
	
	public T getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
	
	private Data(String name, T value, Class<?> type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}
	
	private final T value;
	private final String name;
	private final Class<?> type;
}
