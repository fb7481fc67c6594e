package com.belraria.automation.utils;

public
class StringEscape
	{

	/** Escapes a value as Java code: null, booleans, chars, strings and
	    numbers. Any other object yields a "<an ClassName>" placeholder. */
	public static
	String code
		(final Object toEscape)
		{
		if(toEscape == null)
			{
				return "null";
			}
		if(toEscape instanceof Boolean)
			{ return toEscape.toString(); }
		if(toEscape instanceof Character)
			{
				final char x = (Character) toEscape;
				// A char is wrapped in single quotes, so a quote inside it is escaped but a double
				// quote is not.
				return javaEscape(new String(new char[] { x }),
													(char) 0x27);
			}
		if(toEscape instanceof String)
			{
				return javaEscape((String) toEscape, (char) 0x22);
			}
		if(toEscape instanceof Number)
			{
				// Both floating types are checked before Long, Short, Byte and Integer, and the
				// suffix F is added only for Float, so 1.5f becomes "1.5F" while a Double prints
				// bare.
				if((toEscape instanceof Float)
					|| (toEscape instanceof Double))
					{
						final double dv = ((Number) toEscape).doubleValue();
						final boolean flt = toEscape instanceof Float;
						if(Double.isNaN(dv))
							{
								return (flt ? "Float." : "Double.") + "NaN";
							}
						if(Double.isInfinite(dv))
							{
								final boolean neg = dv < 0;
								return (flt ? "Float." : "Double.")
									+ (neg ? "NEGA" : "POSI")
											+ "TIVE_INFINITY";
							}
						// Exact extremes map to their named constants, so the text reads back to
						// the same bits.
						if(toEscape instanceof Double)
							{
								if(dv == Double.MAX_VALUE)
									{ return "Double.MAX_VALUE"; }
								if(dv == - Double.MAX_VALUE)
									{ return "-Double.MAX_VALUE"; }
								if(dv == Double.MIN_VALUE)
									{ return "Double.MIN_VALUE"; }
								if(dv == - Double.MIN_VALUE)
									{ return "-Double.MIN_VALUE"; }
							}
						else
							{
								final float fv = (Float) toEscape;
								if(fv == Float.MAX_VALUE)
									{ return "Float.MAX_VALUE"; }
								if(fv == - Float.MAX_VALUE)
									{ return "-Float.MAX_VALUE"; }
								if(fv == Float.MIN_VALUE)
									{ return "Float.MIN_VALUE"; }
								if(fv == - Float.MIN_VALUE)
									{ return "-Float.MIN_VALUE"; }
							}
						return toEscape.toString()
										+ (flt ? "F" : "");
					}
				if(toEscape instanceof Long)
					{
						final long iv = (Long) toEscape;
						if(iv == Long.MAX_VALUE)
							{ return "Long.MAX_VALUE"; }
						if(iv == Long.MIN_VALUE)
							{ return "Long.MIN_VALUE"; }
						// The L suffix keeps values outside int range compilable as long literals.
						return toEscape.toString() + "L";
					}
				if(toEscape instanceof Short)
					{
						return "(short)" + toEscape.toString();
					}
				if(toEscape instanceof Byte)
					{
						return "(byte)" + toEscape.toString();
					}
				if(toEscape instanceof Integer)
					{
						switch((Integer) toEscape)
							{
							case Integer.MAX_VALUE:
								return "Integer.MAX_VALUE";
							case Integer.MIN_VALUE:
								return "Integer.MIN_VALUE";
							default:
								final int iv = (Integer) toEscape;
								// Indexes 1 to 3 hold the names for MIN_VALUE + index, and 4 to 6
								// hold the names for MAX_VALUE - 3 to MAX_VALUE - 1. Index 0 is
								// never reached because MIN_VALUE is handled by its own case.
								final String[] names = new String[] {
									"", "MIN_VALUE + 1", 
									"MIN_VALUE + 2",
									"MIN_VALUE + 3",
									"MAX_VALUE - 3",
									"MAX_VALUE - 2",
									"MAX_VALUE - 1"
								};
								if(iv > Integer.MIN_VALUE + 3
									 && iv < Integer.MAX_VALUE - 3)
									{
										return toEscape.toString();
									}
								// Values near the top are shifted into slots 4 to 6. For example,
								// MAX_VALUE - 1 gives (2) + 4 = 6, which yields "Integer.MAX_VALUE
								// - 1".
								if(iv > Integer.MIN_VALUE + 3)
									{
										return "Integer."
											+ names[iv - (Integer.MAX_VALUE
																		- 3) + 4];
									}
								// Only MIN_VALUE + 1 to MIN_VALUE + 3 reach here. The offset from
								// MIN_VALUE is 1 to 3 and picks the matching name.
								return "Integer."
									+ names[iv - Integer.MIN_VALUE];
							}
					}
					// Number subclasses not tested above fall back to their own toString.
					return toEscape.toString();
			}
		// Anything that is not null, Boolean, Character, String or Number becomes a placeholder
		// naming its class. That placeholder is not valid Java.
		return "<an " + (toEscape.getClass().getName()) + ">";
		}
		  

	/** Escape a string to a Java string literal, with backslash escapes and
			Unicode escapes. */
	public static
	String javaEscape
		(final String theString,
		 final char quoteChar)
		{
		// A null string becomes the bare word null, with no quotes around it.
		if(theString == null)
			{ return "null"; }

		final int len = theString.length();

		// Room for doubling every char plus both quotes, which avoids most regrowth.
		final StringBuffer outBuffer = new StringBuffer(len * 2 + 3);

		// A quoteChar of zero writes the escaped body without surrounding quotes.
		if(quoteChar != 0)
			{ outBuffer.append(quoteChar); }

		for(int x = 0; x < len; ++x)
			{
				final char aChar = theString.charAt(x);

				switch(aChar)
					{
					case 0x20: {
						outBuffer.append(' ');
												break;
											}
					case '\\': {
						outBuffer.append('\\');
						outBuffer.append('\\');
												break;
											}
					// A double quote is escaped only when it is the active delimiter, and a single
					// quote is handled the same way below.
					case 0x22: {
						if(quoteChar == 0x22)
							{ outBuffer.append('\\'); }

						outBuffer.append('"');
						break;
											}
					case 0x27: {
						if(quoteChar == 0x27)
							{ outBuffer.append('\\'); }

						outBuffer.append('\'');
						break;
											}
					case '\n': {
						outBuffer.append('\\');
						outBuffer.append('n');
						break;
											}
					case '\r': {
						outBuffer.append('\\');
						outBuffer.append('r');
						break;
											}
					case '\f': {
						outBuffer.append('\\');
						outBuffer.append('f');
												break;
											}
					case '\t': {
						outBuffer.append('\\');
						outBuffer.append('t');
									}
						break;
					default: {
						encodeUndefinedUnicodeChar(outBuffer,
																			 aChar);
					}
					}
			}
		
		if(quoteChar != 0)
			{ outBuffer.append(quoteChar); }

		return (outBuffer.toString());
		}
	
	public static
	String encodeUndefinedUnicodeChar
		(final String s)
		{
		// Control chars below 0x20 are left as they are here, because encodeBelow20 is false, so
		// only characters that fail isValidXmlCharset are escaped.
		final StringBuffer buf = new StringBuffer(s.length());
		final char[] c = s.toCharArray();
		for(int i = 0; i < c.length; i++)
			{
				encodeUndefinedUnicodeChar(buf, c[i], false);
			}
		// Each escape adds five chars, so equal lengths mean nothing changed and the original
		// string is returned.
		return s.length() == buf.length() ? s : buf.toString();
		}
	

	public static void encodeUndefinedUnicodeChar
		(final StringBuffer outBuffer,
		 final char aChar)
		{
		encodeUndefinedUnicodeChar(outBuffer, aChar,
															 true); 
		}

	public static void encodeUndefinedUnicodeChar
		(final StringBuffer outBuffer,
		 final char aChar,
		 final boolean encodeBelow20)
		{
		final boolean encode
			= (! isValidXmlCharset(aChar))
			|| (encodeBelow20 && aChar < (char) 0x20);
		
		if(encode)
			{
				outBuffer.append('\\');
				outBuffer.append('u');
				// The four nibbles go from high to low, giving exactly four uppercase hex digits.
				outBuffer.append(toHex((aChar >> 12) & 0xF));
				outBuffer.append(toHex((aChar >>  8) & 0xF));
				outBuffer.append(toHex((aChar >>  4) & 0xF));
				outBuffer.append(toHex( aChar        & 0xF));
			}
		else
			{ outBuffer.append(aChar); }
		}
	
	
	static
	boolean isValidXmlCharset
		(final char c)
		{
		//  [2]    Char    ::=    #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD]
    //                           | [#x10000-#x10FFFF]
		//
		if((c < 0x20 && c != 0x9 && c != 0xA && c != 0xD)
			 || (c > 0xD7FF && c < 0xE000)
			 || (c > 0xFFFD && c < 0x10000))
			{ return false; }
		return true;
		}

	
	public static
	void javaAndXMLEscape
		(final String theString,
		 final char quoteChar,
		 final StringBuffer outBuffer)
		{
		if(theString == null)
			{
				outBuffer.append("null");
				return;
			}

		// A double quote opens and closes as &quot;, a single quote stays literal, and any other
		// quoteChar adds nothing.
		switch(quoteChar)
			{
			case 0x22: {
				outBuffer.append("&quot;");
				break;
									 }
			case 0x27: {
				outBuffer.append('\'');
				break;
									 }
			}
		
		final int len = theString.length();
		
		for(int x = 0; x < len; ++x)
			{
				// The per-char overload is called with quote false, so only the outer delimiters
				// wrap the result.
				javaAndXMLEscape(theString.charAt(x),	false,
																												 outBuffer);
			}

		switch(quoteChar)
			{
			case 0x22: {
				outBuffer.append("&quot;");
				break;
									 }
			case 0x27: {
				outBuffer.append('\'');
				break;
									 }
			}
		}

	public static
	void javaAndXMLEscape
		(final char aChar,
		 final boolean quote,
		 final StringBuffer outBuffer)
		{
		if(quote)
			{ outBuffer.append('\''); }
		
		// Markup chars become entities, and Java control escapes are kept as well, so a double
		// quote turns into a backslash followed by &quot;.
		switch(aChar)
			{
			case 0x26: {
				outBuffer.append("&amp;");
				break;
									 }
			case '<': {
				outBuffer.append("&lt;");
				break;
								}
			case '>': {
				outBuffer.append("&gt;");
				break;
								}
			case 0x20: {
				outBuffer.append(' ');
												break;
											}
			case '\\': {
				outBuffer.append('\\');
				outBuffer.append('\\');
												break;
											}
			case 0x22: {
				outBuffer.append('\\');
				outBuffer.append("&quot;");
				break;
								}
			case 0x27: {
				outBuffer.append('\\');
				outBuffer.append('\'');
				break;
								}
			case '\n': {
				outBuffer.append('\\');
				outBuffer.append('n');
				break;
								}
			case '\r': {
				outBuffer.append('\\');
				outBuffer.append('r');
				break;
								}
			case '\f': {
				outBuffer.append('\\');
				outBuffer.append('f');
				break;
								}
			case '\t': {
				outBuffer.append('\\');
				outBuffer.append('t');
				break;
								}
			default: {
				encodeUndefinedUnicodeChar(outBuffer,
																aChar);
				break;
							 }
			}

		if(quote)
			{ outBuffer.append('\''); }
		}
	
	/** Reverses Java string escapes, including Unicode and octal escapes. */
	public static
	String javaUnescape
		(final String escString)
		{
		final int len = escString.length();
		
		final StringBuffer outBuffer = new StringBuffer(len * 2);
		
		for(int x = 0; x < len; ++x)
			{
				final char aChar = escString.charAt(x);

				if(aChar != '\\')
					{
						outBuffer.append(aChar);
						continue;
					}

				// The input must not end in a lone backslash, because the next charAt would throw
				// StringIndexOutOfBoundsException.
				++x; /* Move our pointer past the escape slash */

				final char eChar = escString.charAt(x); 

				switch(eChar)
					{
					case 't': {
						outBuffer.append('\t');
						break;
								 }

					case 'n': {
						outBuffer.append('\n');
						break;
								 }

					case 'r': {
						outBuffer.append('\r');
						break;
					 }

					case 'f': {
							outBuffer.append('\f');
							break;
								}

						//  Octal escapes; any other escaped char stands for itself.
						default:
							{
								// Up to three octal digits are read, and a third is taken only
								// when the first is 0 to 3, which keeps the value at or below
								// 0377. For example, \101 gives 1, then 8, then 65, which is 'A'.
								// An escape with no octal digit, such as \", yields the char
								// itself.
								final int oc = isOctal(escString, x);
								int ov = -1;
								if(oc >= 0)
									{
										ov = oc;
										final int o2 = isOctal(escString, x + 1);
										if(o2 >= 0)
											{
												ov = (ov << 3) | o2;
												++x;
												if(oc <= 3)
													{
														final int o3 = isOctal(escString, x + 1);
														if(o3 >= 0)
															{ ov = (ov << 3) | o3; ++x; }
													}
											}
									}
								outBuffer.append(ov >= 0 ? (char) ov : eChar);
								break;
							}
							
					case 'u': {
						// Exactly four hex digits must follow, and x ends on the last one so the
						// loop's increment moves past it.
						++x;
						final int cv1 = (fromHex(escString.charAt(x)) << 12);
						++x;
						final int cv2 = (fromHex(escString.charAt(x))  << 8);
						++x;
						final int cv3 = (fromHex(escString.charAt(x))  << 4);
						++x;
						final int cv4 = (fromHex(escString.charAt(x)));

						final char cun = (char)(cv1 | cv2 | cv3 | cv4);

						outBuffer.append(cun);
									}
								break;
					}
					
			}

		return(outBuffer.toString());
		}

		static
		int isOctal
			(final String s,
			 final int idx)
			{
		// Returns the digit's value, or -1 when the index is out of range or the char is not 0 to
		// 7.
		if(idx >= s.length() || idx < 0)
			{ return -1; }
		final char c = s.charAt(idx);
		return (c >= '0' && c <= '7') ? (int) (c - '0') : -1;
			}

		/**
		 * Uppercase digits, which fromHex expects when reading escapes back.
		 */
		static private
		final char[] hexDigit =
			{
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
			};
		
		/** Convert a nibble to a hex char. */
		public static char toHex
			(final int nibble)
			{ return (hexDigit[nibble & 0xF]); }

		/** Convert an uppercase hex char to the equivalent int. */
		private static int fromHex
			(final char c)
			{
				// Digits map directly, and letters give 10 or more after subtracting '0', so they
				// are rebased from 'A'. For example, 'C' gives 12.
				int v = c - '0';
				if(v >= 10)
					{ v = (c - 'A') + 10; }
				return v;
			}

	}
