/*
 * Parses command-script lines of two kinds. One is text parameters in braces, where \{ and \}
 * stand for literal braces. The other is parenthesized, comma-separated integer lists that become
 * points and rectangles. parseText returns the position where it stopped, so parseTexts can pull
 * several text parameters from one line in sequence.
 */
package com.belraria.nova.robodevice.utils;

import com.belraria.automation.utils.StringUtility;
import com.belraria.nova.robodevice.test.ParseException;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public abstract class ParseUtility {

    public static String createTextParameter(String text) {
        return "{ " + escapeCurly(text) + " }";
    }

    public static String escapeCurly(String text) {
        return text.replace("{", "\\{").replace("}", "\\}");
    }

    public static class TextParam {
        public final int end;
        public final String value;

        public TextParam(String value, int end) {
            this.value = value;
            this.end = end;
        }
    }

    public static TextParam parseText(String text, String line, int from)
            throws ParseException {
        int idx = from < 0 ? line.indexOf('{') : line.indexOf('{', from);
        if (idx < 0)
            throw new ParseException("Can't find { " + text + " in " + line);
        idx++;
        int endIdx = line.indexOf('}', idx);
        if (endIdx < 0)
            throw new ParseException("Can't find } " + text + " in " + line);
        // Any backslash after the opening brace, even one beyond endIdx, sends parsing to the
        // character loop below. The fast path returns null for blank content, while the loop
        // returns an empty string instead.
        int escape = line.indexOf('\\', idx);
        if (escape < 0) {
            String item = line.substring(idx, endIdx).trim();
            return new TextParam(item.length() == 0 ? null : item, endIdx);
        }
        StringBuffer b = new StringBuffer();
        char ch;
        for (; idx < line.length(); idx++) {
            ch = line.charAt(idx);
            if (ch == '\\') {
                idx++;
                if (idx == line.length())
                    throw new ParseException("Can't find } " + text + " in "
                            + line);
                ch = line.charAt(idx);
                // Only \{ and \} are unescaped. For any other backslash the index steps back, so
                // the backslash is kept and the next character is read normally; "{ a\{b\x }"
                // gives "a{b\x".
                if (ch == '{' || ch == '}') {
                    b.append(ch);
                } else {
                    idx--;
                    b.append('\\');
                }
            } else if (ch == '}')
                break;
            else
                b.append(ch);
        }
        // end is the index of the closing brace, or the line length when the loop reached the end
        // without an unescaped one.
        return new TextParam(b.toString().trim(), idx);
    }

    /**
     * item holds parameter names that are used only in error messages. Each search starts just
     * past the previous closing brace, and a null or empty value throws, so blank braces never
     * reach the caller.
     */
    public static String[] parseTexts(String line, String[] item)
            throws ParseException {
        String[] text = new String[item.length];
        int last = 0;
        for (int i = 0; i < item.length; i++) {
            TextParam tp = parseText(item[i], line, last);
            text[i] = tp.value;
            if (StringUtility.nullOrEmpty(text[i]))
                throw new ParseException(item[i] + " is missing in " + line);
            last = tp.end + 1;
        }
        return text;
    }

    /**
     * Reads types.length values that sit between first and last and are separated by commas; only
     * Integer and Long are accepted, and any other type throws RuntimeException. "(10, 20)" with
     * two Integer types gives [10, 20], while too few commas or a missing closing char give a
     * ParseException.
     */
    public static List<Object> parseNumbers(String line, char first, char last,
            Class<?>[] types) throws ParseException {
        int left = line.indexOf(first);
        check(line, left, "Cannot find '" + first + "'");
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < types.length; i++) {
            Class<?> cls = types[i];
            char ch = i == types.length - 1 ? last : ',';
            int right = line.indexOf(ch, left + 1);
            check(line, right, "Not enough parameters ");
            String txt = line.substring(left + 1, right).trim();
            if (Integer.class.equals(cls)) {
                try {
                    list.add(new Integer(txt));
                } catch (NumberFormatException exc) {
                    throw new ParseException(txt + " is not a number" + " in "
                            + line);
                }
            } else if (Long.class.equals(cls)) {
                try {
                    list.add(new Long(txt));
                } catch (NumberFormatException exc) {
                    throw new ParseException(txt + " is not a number" + " in "
                            + line);
                }
            } else
                throw new RuntimeException("Unknown type: "
                        + cls.getSimpleName());
            left = right;
        }
        return list;
    }

    private static final Class<?>[] POINT_CLASS = new Class[] { Integer.class,
            Integer.class };

    /**
     * All coordinates must be in one list: "(1, 2, 3, 4)" gives points (1,2) and (3,4), but "(1,2)
     * (3,4)" fails because the second value would read "2) (3".
     */
    public static Point[] getPoints(String line, int numberOfPoints)
            throws ParseException {
        Class<?>[] types = new Class[2 * numberOfPoints];
        for (int i = 0; i < numberOfPoints; i++) {
            System.arraycopy(POINT_CLASS, 0, types, 2 * i, 2);
        }
        List<Object> coord = parseNumbers(line, '(', ')', types);
        Point[] points = new Point[numberOfPoints];
        for (int i = 0; i < numberOfPoints; i++) {
            points[i] = new Point(((Integer) coord.get(2 * i)).intValue(),
                                  ((Integer) coord.get(2 * i + 1)).intValue());
        }
        return points;
    }

    public static Rectangle getRectangle(String line) throws ParseException {
        Point[] point = ParseUtility.getPoints(line, 2);
        // The second pair is used as width and height, not as a corner, so "(5, 6, 100, 50)" is a
        // 100 × 50 rectangle at (5, 6).
        return new Rectangle(point[0].x, point[0].y, point[1].x, point[1].y);
    }

    public static void check(String line, int idx, String text)
            throws ParseException {
        if (idx < 0)
            throw new ParseException(text + " in " + line);
    }
}
