/*
 * Writes XML to a PrintWriter one element at a time, escaping text and attribute values. The
 * constructor opens a root element, "Root" by default, and each opened name is pushed on a stack
 * so closeElement writes the matching end tag. close ends every open element and then closes the
 * writer. With newLine true, each tag is followed by a line break; otherwise all output stays on
 * one line.
 */
package com.belraria.automation.utils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class XMLWriter {
    public static final String ROOT = "Root";

    private final PrintWriter pw;
    private final Stack<String> stack = new Stack<String>();
    private boolean newLine;

    public XMLWriter(PrintWriter pw) {
        this(pw, true);
    }

    public XMLWriter(PrintWriter pw, boolean newLine) {
        this(pw, ROOT, newLine);
    }

    public XMLWriter(PrintWriter pw, String root, boolean newLine) {
        this.pw = pw;
        this.newLine = newLine;
        openElement(root);
    }


    private void endLine(String text) {
        if (newLine) pw.println(text);
        else pw.print(text);
    }

    public void openElement(String name, String[][] attributes) {
        Map<String, String> map = new HashMap<String, String>();
        // Each row is a name and value pair; a later row with the same name replaces an earlier
        // one, and HashMap order means attributes may print in any order.
        for (int i = 0; attributes != null && i < attributes.length; i++) {
            map.put(attributes[i][0], attributes[i][1]);
        }
        openElement(name, map);
    }

    public void openElement(String name) {
        openElement(name, (Map<String, String>) null);
    }

    public void openElement(String name, Map<String, String> attributes) {
        stack.push(name);
        pw.print("<" + name);
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                pw.print(" ");
                pw.print(entry.getKey() + "=\"");
                String value = entry.getValue();
                // Values go through text and so are escaped; a null value prints an empty
                // attribute.
                if (value != null) text(value);
                pw.print('"');
            }
        }
        endLine(">");
    }

    public static String escape(String value) {
        // Replacements run in table order, and '&' must be escaped before the quote and
        // angle-bracket rules add their own '&', or those would be escaped twice.
        for (int i = 0; i < SPECIAL_CHARS.length; i++) {
            String[] chars = SPECIAL_CHARS[i];
            value = value.replace(chars[0], chars[1]);
        }
        return value;
    }

    // "&nbsp;" is swapped out for a placeholder so its '&' is not escaped
    private static final String[][] SPECIAL_CHARS = new String[][] {
            {"&nbsp;", "mnc74650fsderw"},
            {"&", "&amp;"},
            {"\"", "&quot;"},
            {"<", "&lt;"},
            {">", "&gt;"},
            {"mnc74650fsderw", "&nbsp;"}};

    public void closeElement() {
        endLine("</" + stack.pop() + ">");
    }

    public void close() {
        while (!stack.isEmpty()) closeElement();
        pw.close();
    }

    public void textElement(String name, int num) {
        textElement(name, num + "");
    }

    public void textElement(String name, String text) {
        openElement(name);
        if (text != null) text(text);
        closeElement();
    }

    public void text(String text) {
        pw.print(escape(text));
    }
}
