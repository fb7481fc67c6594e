/*
 * Static helpers for building, splitting, trimming, comparing and formatting strings and string
 * arrays, plus small file and number conversions. Several methods feed each other: splitting and
 * matching results pass through strings, which turns a collection into an array and gives back the
 * shared empty array NONE when there is nothing. csvToStringArray and toCSVString are thin
 * wrappers over splitString and mergeStrings. Date and decimal formatting each go through one
 * formatter instance held in a static field, and the class has only a private constructor.
 */
package com.belraria.automation.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringUtility {

    /**
     * Collapses each run of whitespace (any char up to ' ', so control chars too) to one space and
     * drops whitespace on both sides of a comma. The two flags record whether the last kept char
     * was a comma or a space, and a space already appended is cut off when a comma arrives.
     * Example: "a ,  b" builds "a", then "a ", then "a,", and the two spaces after the comma add
     * nothing, giving "a,b". Null and empty input are returned as is.
     */
    public static String squeezeWhiteSpaceWithComma(String a) {
        if (a == null || a.length() == 0) { return a; }

        boolean foundComma = false;
        boolean foundSpace = false;

        StringBuffer b = new StringBuffer(a.length());
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);

            if (c <= ' ') {
                // The first whitespace after a comma only switches state to foundSpace without
                // appending, so the rest of that run is skipped as well.
                if (foundComma) {
                    foundComma = false;
                    foundSpace = true;
                } else if (!foundSpace) {
                    foundSpace = true;
                    b.append(' ');
                }
            } else if (c == ',') {
                foundComma = true;
                foundSpace = false;

                if (b.length() > 0 && b.charAt(b.length() - 1) == ' ') {
                    b.setLength(b.length() - 1);
                }

                b.append(c);
            } else {
                foundComma = false;
                foundSpace = false;
                b.append(c);
            }

        }
        return b.toString();
    }

    /**
     * Same as the method above without the comma rule: "a \t\n b" gives "a b". Leading or trailing
     * whitespace is reduced to one space, not removed.
     */
    public static String squeezeWhiteSpace(String a) {
        if (a == null || a.length() == 0) { return a; }

        boolean foundSpace = false;
        StringBuffer b = new StringBuffer(a.length());
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            if (c <= ' ') {
                if (!foundSpace) {
                    foundSpace = true;
                    b.append(' ');
                }
            } else {
                foundSpace = false;
                b.append(c);
            }
        }
        return b.toString();
    }

    public static String cat(char a, String b, char c, String d, char e, String f, char g) {
        // The 4 covers the four single chars; a null String argument throws NullPointerException
        // here.
        StringBuffer res = new StringBuffer(4 + b.length() + d.length() + f.length());
        res.append(a).append(b).append(c).append(d).append(e).append(f).append(g);
        return res.toString();
    }

    public static String cat(char a, String b, char c) {
        StringBuffer res = new StringBuffer(2 + b.length());
        res.append(a).append(b).append(c);
        return res.toString();
    }

    public static String cat(String a, char b, String c, char d, String e) {
        StringBuffer res = new StringBuffer(2 + a.length() + c.length() + e.length());
        res.append(a).append(b).append(c).append(d).append(e);
        return res.toString();
    }

    public static String cat(String a, String b, String c, String d, String e) {
        // Copies each piece into one char array at an offset equal to the sum of the earlier
        // lengths, so the result needs a single allocation; a null argument throws
        // NullPointerException on length().
        int a_len = a.length();
        int b_len = b.length();
        int c_len = c.length();
        int d_len = d.length();
        int e_len = e.length();
        char[] out = new char[a_len + b_len + c_len + d_len + e_len];
        a.getChars(0, a_len, out, 0);
        b.getChars(0, b_len, out, a_len);
        c.getChars(0, c_len, out, a_len + b_len);
        d.getChars(0, d_len, out, a_len + b_len + c_len);
        e.getChars(0, e_len, out, a_len + b_len + c_len + d_len);
        return new String(out);
    }

    public static String cat(String a, String b, String c, String d, String e, String f, String g) {
        int a_len = a.length();
        int b_len = b.length();
        int c_len = c.length();
        int d_len = d.length();
        int e_len = e.length();
        int f_len = f.length();
        int g_len = g.length();
        char[] out = new char[a_len + b_len + c_len + d_len + e_len + f_len + g_len];
        a.getChars(0, a_len, out, 0);
        b.getChars(0, b_len, out, a_len);
        c.getChars(0, c_len, out, a_len + b_len);
        d.getChars(0, d_len, out, a_len + b_len + c_len);
        e.getChars(0, e_len, out, a_len + b_len + c_len + d_len);
        f.getChars(0, f_len, out, a_len + b_len + c_len + d_len + e_len);
        g.getChars(0, g_len, out, a_len + b_len + c_len + d_len + e_len + f_len);
        return new String(out);
    }

    public static String cat(String a, String b, String c, String d) {
        int a_len = a.length();
        int b_len = b.length();
        int c_len = c.length();
        int d_len = d.length();
        char[] out = new char[a_len + b_len + c_len + d_len];
        a.getChars(0, a_len, out, 0);
        b.getChars(0, b_len, out, a_len);
        c.getChars(0, c_len, out, a_len + b_len);
        d.getChars(0, d_len, out, a_len + b_len + c_len);
        return new String(out);
    }

    public static String cat(String a, String b, String c) {
        int a_len = a.length();
        int b_len = b.length();
        int c_len = c.length();
        char[] out = new char[a_len + b_len + c_len];
        a.getChars(0, a_len, out, 0);
        b.getChars(0, b_len, out, a_len);
        c.getChars(0, c_len, out, a_len + b_len);
        return new String(out);
    }

    public static String cat(String a, String b, char c) {
        StringBuffer res = new StringBuffer(a.length() + b.length() + 1);
        res.append(a).append(b).append(c);
        return res.toString();
    }

    public static String cat(String a, char b, String c) {
        StringBuffer res = new StringBuffer(a.length() + c.length() + 1);
        res.append(a).append(b).append(c);
        return res.toString();
    }

    /**
     * Appends prefix, separator and the decimal text of digit: cat("item", '_', 12) gives
     * "item_12". The switch appends 0 to 9 and -1 directly, and every case yields the same text
     * Integer.toString would.
     */
    public static String cat(String prefix, char sep, int digit) {
        final int max_digit_length = 10;
        StringBuffer res = new StringBuffer(prefix.length() + max_digit_length + 1);
        res.append(prefix).append(sep);
        switch (digit) {
            case 0:
                res.append(0);
                break;
            case 1:
                res.append(1);
                break;
            case 2:
                res.append(2);
                break;
            case 3:
                res.append(3);
                break;
            case 4:
                res.append(4);
                break;
            case 5:
                res.append(5);
                break;
            case 6:
                res.append(6);
                break;
            case 7:
                res.append(7);
                break;
            case 8:
                res.append(8);
                break;
            case 9:
                res.append(9);
                break;
            case -1:
                res.append("-1");
                break;
            default:
                res.append(Integer.toString(digit));
        }
        return res.toString();
    }

    public static String cat(String a, String b) {
        int a_len = a.length();
        int b_len = b.length();
        char[] out = new char[a_len + b_len];
        a.getChars(0, a_len, out, 0);
        b.getChars(0, b_len, out, a_len);
        return new String(out);
    }

    /**
     * get lines from a text file. Each line is trimmed and if empty is discarded.
     * 
     * @return it returns not null at any time.
     */
    public static String[] getLines(File f) throws IOException {
        // Blank lines are skipped, so a file without content gives the shared NONE array from
        // strings; the reader goes to Utility.close in the finally block whether reading finishes
        // or throws.
        if (f == null) { throw new IOException("file is null"); }
        LineNumberReader ln = new LineNumberReader(new FileReader(f));
        try {
            ArrayList<String> lines = new ArrayList<String>();
            String l = ln.readLine();
            while (l != null) {
                if (l != null) {
                    l = l.trim();
                    if (l.length() != 0) {
                        lines.add(l);
                    }
                }
                l = ln.readLine();
            }
            return strings(lines);
        } finally {
            Utility.close(ln);
        }
    }

    /** returns -X java-specific properties */
    public static String[] getJavaArgs(String[] in) {
        // Keeps the text after the "-X" prefix: "-Xmx512m" yields "mx512m". Results pass through a
        // HashSet, so duplicates collapse and input order is not kept; a null element throws
        // NullPointerException.
        Set<String> res = new HashSet<String>();
        for (int i = 0; i < in.length; i++) {
            if (in[i].startsWith("-X")) {
                res.add(in[i].substring(2));
            }
        }
        return strings(res);
    }

    public static boolean isJavaIdentifier(String a) {
        // Only ASCII letters, digits and underscore are accepted, since \w has no Unicode flag
        // here; '$' is rejected and whitespace-only input counts as empty.
        if (nullOrEmpty(a)) { return false; }
        return a.matches("[A-Za-z_]\\w*");
    }

    public static boolean isFullJavaIdentifier(String a) {
        if (nullOrEmpty(a)) { return false; }
        // One or more identifiers joined by single dots, such as "java.util.List"; a leading,
        // trailing or doubled dot fails.
        return a.matches("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*");
    }

    /** identifiers separated by '.' or $. */
    public static boolean isFullJavaClassName(String a) {
        if (nullOrEmpty(a)) { return false; }
        // Same as isFullJavaIdentifier with '$' also allowed as a separator, so "a.B$C" matches.
        return a.matches("[A-Za-z_]\\w*([.$][A-Za-z_]\\w*)*");
    }

    /**
     * Shared zero-length array returned by many methods here; NONE is the same instance.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final String[] NONE = EMPTY_STRING_ARRAY;

    public static String dateFormatter(long value) {
        return dateFormat.format(new Date(value));
    }

    public static String dateFormatter(Date date) {
        return dateFormat.format(date);
    }

    /**
     * One instance serves both dateFormatter overloads; the pattern gives month/day/year, 24-hour
     * time and the zone name, in the JVM default time zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss z");

    public static String decimalFormatter(double value) {
        return decimalFormat.format(value);
    }

    /**
     * At most three fraction digits and no trailing zeros: 2.5 gives "2.5" and 1.23456 gives
     * "1.235"; roundup goes through this too.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.###");

    public static String roundup(double value) {
        return decimalFormatter(value);
    }

    public static String plainReplaceAll(String in, String target, String replace) {
        assert target != null && replace != null;
        // Target is plain text, not a regex. Null input, an empty target or an input shorter than
        // target come back unchanged; the assert runs only with assertions enabled.
        if (in == null || in.length() < target.length() || target.length() < 1) { return in; }
        int last = 0;
        int fnd = in.indexOf(target);
        if (fnd == -1) { return in; }

        StringBuffer out = new StringBuffer(in.length() * 2);
        // Matches are replaced left to right without overlap, since the search resumes after each
        // match: "aaa" with target "aa" and replace "b" gives "ba".
        while (fnd != -1) {
            out.append(in.substring(last, fnd)).append(replace);
            last = fnd + target.length();
            fnd = in.indexOf(target, last);
        }
        out.append(in.substring(last));
        return out.toString();
    }

    public static String[] concat(String[] a, String[] b) {
        // When only one side is null the other array itself is returned, not a copy.
        if (a == null && b == null) { return EMPTY_STRING_ARRAY; }
        if (a == null) { return b; }
        if (b == null) { return a; }

        String[] res = new String[a.length + b.length];
        System.arraycopy(a, 0, res, 0, a.length);
        System.arraycopy(b, 0, res, a.length, b.length);
        return res;
    }

    /** returns true if some element in filter matches target */
    public static boolean match(String target, String[] filter) {
        // Each filter entry is a regex that must match the whole target. A null or empty filter
        // accepts any non-blank target, and a blank target is always rejected.
        if (nullOrEmpty(target)) { return false; }
        if (filter == null || filter.length == 0) { return true; }
        for (int i = 0; i < filter.length; i++) {
            if (nullOrEmpty(filter[i])) {
                // Blank filter entries are skipped, unless assertions are enabled, in which case
                // this throws AssertionError.
                assert false;
            } else {
                if (target.matches(filter[i])) { return true; }
            }
        }
        return false;
    }

    public static String[] match(String[] targets, String[] filter) {
        // Keeps the targets that pass the filter; the HashSet drops duplicates and loses input
        // order, and null targets give an empty array.
        Set<String> res = new HashSet<String>();
        for (int i = 0; targets != null && i < targets.length; i++) {
            if (match(targets[i], filter)) {
                res.add(targets[i]);
            }
        }
        return strings(res);
    }

    public static boolean matchWithIndexOf(String target, String[] filter) {
        // Same rules as match, but a filter entry only has to occur somewhere in target as plain
        // text.
        if (nullOrEmpty(target)) { return false; }
        if (filter == null || filter.length == 0) { return true; }
        for (int i = 0; i < filter.length; i++) {
            if (nullOrEmpty(filter[i])) {
                assert false;
            } else {
                if (target.indexOf(filter[i]) >= 0) { return true; }
            }
        }
        return false;
    }

    public static String[] csvToStringArray(String a) {
        return splitString(a, ',');
    }

    public static String[] splitString(String s, char token) {
        // Null or blank input gives an empty array. Otherwise String.split drops trailing empty
        // parts and each part is trimmed: " a , b ," gives ["a", "b"]. The token reaches split as
        // a one-character regex.
        if (nullOrEmpty(trim(s))) {
            return EMPTY_STRING_ARRAY;
        } else {
            return trim(s.split(token + ""));
        }
    }

    public static String toCSVString(String[] strings) {
        return mergeStrings(strings, ',');
    }

    public static String mergeStrings(String[] strings, char token) {
        // A null array gives ""; ["a", "b"] with ';' gives "a;b".
        String res = "";
        for (int i = 0; strings != null && i < strings.length; i++) {
            assert strings[i] != null;
            if (i != 0) {
                res += token;
            }
            res += strings[i];
        }
        return res;
    }

    public static String trim(String a) {
        if (a == null) {
            return null;
        }
        return a.trim();
    }

    public static String[] trim(String[] a) {
        // Trims in place and returns the same array; null elements stay null.
        for (int i = 0; a != null && i < a.length; i++) {
            a[i] = trim(a[i]);
        }
        return a;
    }

    public static boolean nullOrEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean noNullElement(Object[] in) {
        boolean res = true;

        // A null array counts as having no null element and gives true.
        for (int i = 0; in != null && i < in.length; i++) {
            if (in[i] == null) {
                return false;
            }
        }

        return res;
    }

    public static String[] strings(Collection<String> elements) {
        // Null or empty input gives the shared NONE instance rather than a new array.
        if (elements == null || elements.isEmpty()) {
            return NONE;
        }

        return elements.toArray(new String[elements.size()]);
    }

    public static String[] toString(Object[] in) {
        // Throws NullPointerException on a null array or on any null element.
        String[] res = new String[in.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = in[i].toString();
        }
        return res;
    }

    public static String[] cdr(String[] in) {
        // Returns in without its first element; zero or one element gives NONE, and null stays
        // null.
        if (in == null) {
            return null;
        } else if (in.length < 2) {
            return StringUtility.NONE;
        } else {
            String[] ret = new String[in.length - 1];
            System.arraycopy(in, 1, ret, 0, ret.length);
            return ret;
        }
    }

    public static boolean allEqual(String[] a, String[] b) {
        boolean res = true;

        // The same reference, both null included, counts as equal; elements are compared with
        // equals, and two nulls at one index are equal.
        if (a == b) {
            return true;
        } else if (a == null || b == null) {
            return false;
        }

        if (a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (a[i] == null) {
                if (b[i] != null) {
                    return false;
                }
            } else {
                if (!a[i].equals(b[i])) {
                    return false;
                }
            }
        }

        return res;
    }

    public static int countOccurrences(String in, char token) {
        // Null input throws NullPointerException.
        char[] cs = in.toCharArray();
        int count = 0;

        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == token) {
                count++;
            }
        }

        return count;
    }

    public static String removeBlank(String content) {
        // Only spaces and tabs are removed; newlines and other whitespace stay: "a b\tc\n" gives
        // "abc\n". Null or whitespace-only input is returned as is, spaces included.
        if (nullOrEmpty(content)) {
            return content;
        } else {
            int len = content.length();
            int cur = 0;
            char inBuf[] = new char[len];
            content.getChars(0, len, inBuf, 0);
            char c;

            // Kept chars are written back into the same buffer at cur, which never passes i, so no
            // second array is needed.
            for (int i = 0; i < len; i++) {
                c = inBuf[i];
                switch (c) {
                case ' ':
                case '\t':
                    break;
                default:
                    inBuf[cur++] = c;
                    break;
                }
            }
            // When nothing was removed the original instance is returned.
            if (cur == len) {
                return content;
            } else {
                return new String(inBuf, 0, cur);
            }
        }
    }

    public static String safeSubstring(String s, int start) {
        // A start at or past the end gives ""; a negative start still throws from substring.
        if (start >= s.length()) {
            return "";
        }
        return s.substring(start);
    }

    public static String safeSubstring(String s, int start, int end) {
        // A reversed range or a start past the end gives "", and end is clamped to the length:
        // safeSubstring("hello", 1, 10) gives "ello".
        if (start > end || (start >= s.length())) {
            return "";
        }
        if (end >= s.length()) {
            return s.substring(start);
        }
        return s.substring(start, end);
    }

    public static String toJavaSyntaxString(String literal) {
        if (literal == null) { return null; }
        // Backslashes are doubled first so the backslashes added for the quotes are not doubled
        // again; then single and double quotes get a backslash: a"b becomes a\"b before the quotes
        // are put around it.
        literal = literal.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\"", "\\\\\"");
        return '"' + literal + '"';
    }

    public static String escapeChar(String toEscape, char ch) {
        if (toEscape == null) { return null; }
        // Builds the regex of a backslash plus ch, which matches ch literally for punctuation, and
        // the replacement puts a backslash before it: escapeChar("a.b", '.') gives a\.b.
        String chString = "\\" + Character.toString(ch);
        return toEscape.replaceAll(chString, "\\\\" + chString);
    }

    public static String toJavaSyntaxChar(char theChar) {
        StringBuffer unicode = new StringBuffer(Integer.toHexString(theChar));
        while (unicode.length() < 4) {
            unicode.insert(0, '0');
        }
        unicode.insert(0, "'\\u");
        unicode.append('\'');
        return unicode.toString();
    }

    public static String join(String[] theStrings, String separator) {
        // A null separator is joined as the text "null", as null elements are.
        if (separator == null) {
            separator = "null";
        }
        int i;
        int seplen = separator.length();
        int salen = theStrings.length;
        // The first pass sizes the result exactly: one separator between each pair plus each
        // element length, with 4 for a null written as "null". Example: ["a", null] with "," needs
        // 1 + 1 + 4 = 6 chars and gives "a,null". An empty array gives "", and a null array throws
        // NullPointerException.
        int len = seplen * Math.max(salen - 1, 0);
        for (i = 0; i < salen; ++i) {
            String si = theStrings[i];
            len += (si == null) ? 4 : si.length();
        }

        int offset = 0;
        char[] result = new char[len];
        for (i = 0; i < salen; ++i) {
            String si = theStrings[i];
            if (si == null) {
                si = "null";
            }
            int slen = si.length();

            si.getChars(0, slen, result, offset);
            offset += slen;
            if (i + 1 < salen) {
                separator.getChars(0, seplen, result, offset);
                offset += seplen;
            }
        }

        return new String(result);
    }

    public static String join(String[] theStrings, char separator) {
        int i;
        int salen = theStrings.length;
        // Same two-pass sizing as the String overload, with one char per separator.
        int len = Math.max(salen - 1, 0);
        for (i = 0; i < salen; ++i) {
            String si = theStrings[i];
            len += (si == null) ? 4 : si.length();
        }

        int offset = 0;
        char[] result = new char[len];
        for (i = 0; i < salen; ++i) {
            String si = theStrings[i];
            if (si == null) {
                si = "null";
            }
            int slen = si.length();

            si.getChars(0, slen, result, offset);
            offset += slen;
            if (i + 1 < salen) {
                result[offset] = separator;
                offset++;
            }
        }

        return new String(result);
    }

    /** Splits at every token; empty parts, including trailing ones, are kept. */
    public static String[] split(String in, char token) {
        // Null or empty input gives NONE. The first pass counts tokens, since there is one more
        // part than tokens, and records the first token so the second pass can start there.
        if (in == null || in.length() == 0) { return NONE; }

        char[] inbuf = in.toCharArray();

        int inbuflen = inbuf.length;
        int count = 1;
        int firstpos = -1;
        for (int i = 0; i < inbuflen; i++) {
            if (inbuf[i] == token) {
                if (firstpos < 0) {
                    firstpos = i;
                }
                count++;
            }
        }
        String[] outs = new String[count];
        // With no token the input itself is the only part.
        if (count == 1) {
            outs[0] = in;
            return outs;
        }

        int contentstart = 0;
        int countidx = 0;
        for (int i = firstpos; i < inbuflen; i++) {
            if (inbuf[i] == token) {
                int contentsize = i - contentstart;
                outs[countidx++] = contentsize < 1 ? "" : new String(inbuf, contentstart, contentsize);
                contentstart = i + 1;
                // Example: "a,,b," has count 4; the loop fills "a", "" and "b", stops here, and
                // the line after the loop fills the last slot with the empty remainder "".
                if (countidx == count - 1) {
                    // remaining string is the last one
                    break;
                }
            }
        }

        outs[outs.length - 1] = new String(inbuf, contentstart, inbuflen - contentstart);
        return outs;
    }

    public static String trimLeading(String s) {
        int len = s.length();
        int startpt = 0;

        // Chars up to ' ' count as blank, control chars included; null input throws
        // NullPointerException.
        while ((startpt < len) && (s.charAt(startpt) <= ' ')) {
            ++startpt;
        }

        return s.substring(startpt);
    }

    public static String trimTrailing(String s) {
        int endpt = s.length();

        while ((endpt - 1 >= 0) && (s.charAt(endpt - 1) <= ' ')) {
            --endpt;
        }

        return s.substring(0, endpt);
    }

    /**
     * The only constructor is private, so the class is used through its static methods alone.
     */
    private StringUtility() {

    }

    public static boolean stringEquals(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        } else if (str1 == null || str2 == null) {
            return false;
        } else {
            return str1.equals(str2);
        }
    }

    public static void toFile(File outfile, String string) {
        FileWriter fw = null;
        try {
            // FileWriter replaces any existing content; an IOException is rethrown as
            // RuntimeException, and the writer goes to Utility.close either way.
            fw = new FileWriter(outfile);
            fw.write(string);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            Utility.close(fw);
        }
    }

    public static String fileToString(File f) throws FileNotFoundException {
        // A missing file throws FileNotFoundException from here, while errors during reading are
        // rethrown as RuntimeException; the content is read one char at a time.
        BufferedReader br = new BufferedReader(new FileReader(f));

        try {
            int ch;

            StringBuffer buff = new StringBuffer();
            while ((ch = br.read()) != -1) {
                buff.append((char) ch);
            }

            return buff.toString();

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            Utility.close(br);
        }

    }

    public static String time(long time) {
        assert time >= 0;
        // Formats milliseconds as mm:ss.mmm by prepending from the smallest unit, zero-padding
        // each to fixed width. 65123 gives ms 123, 65 s left, sec 5 and min 1, so "01:05.123".
        // Minutes are not carried into hours: 3600000 gives "60:00.000".
        StringBuffer b = new StringBuffer();
        long ms = time % 1000;
        b.append(ms);
        if (ms < 10) {
            b.insert(0, "00");
        } else if (ms < 100) {
            b.insert(0, 0);
        }
        b.insert(0, '.');
        long remain = time / 1000;
        long sec = remain % 60;
        b.insert(0, sec);
        if (sec < 10) {
            b.insert(0, 0);
        }
        b.insert(0, ':');
        long min = remain / 60;
        b.insert(0, min);
        if (min < 10) {
            b.insert(0, 0);
        }
        return b.toString();
    }

    public static boolean equals(String[] one, String[] theOther) {
        if (one == null && theOther == null) {
            return true;
        }
        if (one == null || theOther == null) {
            return false;
        }
        if (one.length != theOther.length) {
            return false;
        }
        for (int i = 0; i < theOther.length; i++) {
            // Elements go through the String overload, so nulls at the same index are equal.
            if (!StringUtility.equals(theOther[i], one[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(String one, String theOther) {
        if (one == null && theOther == null) {
            return true;
        } else if (one == null || theOther == null) {
            return false;
        } else {
            return one.equals(theOther);
        }
    }

    public static String commonPrefix(String a, String b) {
        int len = commonPrefixLength(a, b);
        // The prefix is cut from a, which holds the same chars as b over that length; a null
        // argument throws NullPointerException.
        return len == 0 ? "" : a.substring(0, len);
    }

    public static String commonSuffix(String a, String b) {
        int len = commonSuffixLength(a, b);
        // commonSuffix("testing", "running") has a suffix length of 3, so a.substring(4) gives
        // "ing".
        return len == 0 ? "" : a.substring(a.length() - len);
    }

    public static int commonPrefixLength(String string1, String string2) {
        return commonSubstringLength(string1, 0, string2, 0, 1);
    }

    public static int commonSuffixLength(String string1, String string2) {
        int len1 = string1.length();
        // An empty string has no last index, so 0 is returned before the backward walk from len -
        // 1 would start.
        if (len1 == 0) { return 0; }
        int len2 = string2.length();
        if (len2 == 0) { return 0; }
        return commonSubstringLength(string1, len1 - 1, string2, len2 - 1, -1);
    }

    // from the given indexes, return the length of the longest run equal between the two
    static int commonSubstringLength(String string1, int idx1, String string2, int idx2, int direction) {
        if (direction != -1 && direction != 1) throw new IllegalArgumentException("direction must be -1 or 1");

        int limit;
        // limit counts the positions both strings still have in that direction: forward, from the
        // index to the end; backward, from the start up to and including the index. Example:
        // "testing" and "running" walked backward from index 6 give limit 7; g, n and i match,
        // then t and n differ, so the result is 3.
        if (direction > 0) // advance if 1;
            limit = Math.min(string1.length() - idx1, string2.length() - idx2);
        else
            // moving backwards
            limit = Math.min(idx1 + 1, idx2 + 1);

        int n;
        for (n = 0; n < limit; n++) {
            if (string1.charAt(idx1 + (n * direction)) != string2.charAt(idx2 + (n * direction))) break;
        }
        return n;
    }

    public static String[] toArray(Collection<String> collection) {
        // The zero-length array only sets the element type; a null or empty collection gives the
        // shared empty array.
        return collection == null ? EMPTY_STRING_ARRAY : collection.toArray(EMPTY_STRING_ARRAY);
    }

    public static String[] toStringArray(JSONArray a) throws JSONException {
        String[] res = new String[a.length()];
        for (int i = 0; i < res.length; i++) {
            // Each index is read with getString, and any JSONException it throws propagates.
            res[i] = a.getString(i);
        }
        return res;
    }

    public static String trace(Throwable a) {
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        // Closing the PrintWriter flushes the printed stack trace into the StringWriter before its
        // buffer is read.
        a.printStackTrace(printWriter);
        printWriter.close();
        return sw.getBuffer().toString();
    }

    public static ArrayList<String> getEntriesFromCommaSeparatedString(String in) {
        ArrayList<String> list = new ArrayList<String>();
        if (in == null) return list;

        // Unlike splitString, inner blank entries are kept as "": "a, ,b" gives ["a", "", "b"].
        // String.split drops trailing empty parts, and "" gives a list holding one "".
        String[] sp = in.split(",");
        for (int x = 0; x < sp.length; x++)
            list.add(sp[x].trim());
        return list;
    }

    public static void sortStringsAsIntegers(String[] ids, final boolean ascend){
        // Sorts in place by numeric value after trimming, largest first when ascend is false. Each
        // comparison parses both strings again, so a non-numeric or out-of-range entry throws
        // NumberFormatException; Integer.compare avoids overflow from subtraction.
        Arrays.sort(ids, new Comparator<String>(){

            public int compare(String o1, String o2) {
                int v1 = Integer.parseInt(o1.trim());
                int v2 = Integer.parseInt(o2.trim());
                return ascend? Integer.compare(v1, v2) : Integer.compare(v2, v1);
            }
        });
    }
}
