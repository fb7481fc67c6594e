/*
 * Checks in-memory conversions that need no device: script-line text and number parameters through
 * ParseUtility, an ExpectUtility container converted twice, contact and calendar records turned
 * into JSON, a builds list parsed from text and sent through JSON and back, and device status
 * strings and details parsing. The tests do not depend on each other; only
 * buildsFromJsonAndTextList touches disk, in a temp dir it creates.
 */
package com.belraria.nova.robodevice.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.StandInDevice;
import com.belraria.automation.common.Build;
import com.belraria.automation.common.BuildUtility;
import com.belraria.automation.common.DeviceType;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.test.ParseException;
import com.belraria.nova.robodevice.utils.ExpectUtility;
import com.belraria.nova.robodevice.utils.ParseUtility;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Script parameters and the payloads sent to a device or a server.
 */
public class PayloadsTest {

    @Test
    public void scriptParameters() throws Exception {
        // createTextParameter wraps the text in "{ " and " }" and puts a backslash before each
        // inner brace; parseTexts undoes this and returns one value per name, in order.
        String line = "type " + ParseUtility.createTextParameter("a {b} c") + " into { field }";
        assertEquals("type { a \\{b\\} c } into { field }", line);
        assertArrayEquals(new String[] { "a {b} c", "field" },
                ParseUtility.parseTexts(line, new String[] { "text", "target" }));
        // A backslash that does not precede a brace is kept as it is.
        assertEquals("x\\y", ParseUtility.parseText("path", "open { x\\y }", -1).value);
        // Braces holding only blanks give null, not an empty value.
        assertNull(ParseUtility.parseText("text", "say {  }", -1).value);
        // Lines with no braces, an unclosed brace, or a group list that does not fit the two names
        // must each throw ParseException.
        for (String bad : new String[] { "say nothing", "say { open", "say { } and { x }" }) {
            try {
                ParseUtility.parseTexts(bad, new String[] { "text", "more" });
                fail(bad);
            } catch (ParseException expected) {
            }
        }

        // Each number becomes the class at its position: 7 as Integer, and 12345678901, beyond int
        // range, as Long.
        assertEquals(Arrays.asList((Object) 7, 12345678901L),
                ParseUtility.parseNumbers("wait [7, 12345678901]", '[', ']', new Class<?>[] { Integer.class, Long.class }));
        // Asking for 2 points pairs the four numbers into (1,2) and (30,40).
        Point[] points = ParseUtility.getPoints("drag (1, 2, 30, 40)", 2);
        assertEquals(new Point(30, 40), points[1]);
        // The four numbers are x, y, width and height; spaces after the commas are optional.
        assertEquals(new Rectangle(10, 20, 30, 40), ParseUtility.getRectangle("region (10,20,30,40)"));
        // A missing "(", too few numbers, and a non-number must each raise ParseException.
        for (String bad : new String[] { "tap 1, 2)", "tap (1)", "tap (1, x)" }) {
            try {
                ParseUtility.getPoints(bad, 1);
                fail(bad);
            } catch (ParseException expected) {
            }
        }

        // Converting twice must bring the command line, the unexpected patterns, the timeout and
        // the stdout flag back unchanged.
        ExpectUtility.Container container = ExpectUtility.convert(ExpectUtility.convert(new ExpectUtility.Container(
                "ls /tmp", new String[] { "tokens" }, new String[] { "No such" }, 5, true, false)));
        assertEquals("ls /tmp", container.cmdLine);
        assertArrayEquals(new String[] { "No such" }, container.unexpected);
        assertEquals(5, container.timeout);
        assertTrue(container.isStdout);
    }

    @Test
    public void contactAndCalendarRecords() throws Exception {
        ContactRecord contact = new ContactRecord(null, "Mary Ann", "Smith");
        contact.setPhone("555 0100");
        contact.setEmails(new String[] { "a@example.com", "b@example.com" });
        contact.setAddress(new AddressRecord("1 Main St", "Palo Alto", null, "94301"));
        contact.setCompany("Acme Inc");
        JSONObject json = contact.create();
        assertEquals("", json.getString("accountId"));
        JSONObject person = json.getJSONObject("contact");
        // Spaces become dots in the names, the phone number and the street, while companyName
        // keeps its space.
        assertEquals("Mary.Ann", person.getString("firstName"));
        assertEquals("Acme Inc", person.getString("companyName"));
        // Fields that were never set, such as the picture and the null state, are left out of the
        // JSON rather than written as null.
        assertFalse(person.has("pictureLocation"));
        assertEquals("555.0100", person.getJSONArray("phoneNumbers").getJSONObject(0).getString("value"));
        assertEquals("b@example.com", person.getJSONArray("emailAddresses").getJSONObject(1).getString("value"));
        JSONObject address = person.getJSONArray("addresses").getJSONObject(0);
        assertEquals("1.Main.St", address.getString("streetAddress"));
        assertEquals(1, address.getInt("label"));
        assertFalse(address.has("state"));

        JSONObject event = new EventRecord(new CalendarRecord("Work", "cal-7", "local"), "Standup", 1000L, 2000L,
                "", "Room 1", false, null).getJSON();
        assertEquals("cal-7", event.getString("calendarId"));
        JSONObject body = event.getJSONObject("event");
        // The start time is written as the string "1000", not as a number.
        assertEquals("1000", body.getString("startTimestamp"));
        assertEquals("Room 1", body.getString("location"));
        assertFalse(body.getBoolean("allday"));
        assertFalse(body.has("note"));
        assertFalse(body.has("alarm"));
    }

    @Test
    public void buildsFromJsonAndTextList() throws Exception {
        File dir = Utility.createTempDir("builds-", ".tmp");
        // Each line gives a first key, a device type, a build name and a parenthesized
        // customization list; the blank line between them is skipped.
        File list = StandInDevice.write(dir, "builds.txt",
                "asuna,pixie,upgrade-2.0.0-3644,(second-touch-intro,anme)\n\nasuna,castle,upgrade-2.0.0-3644,()\n");
        // The result is nested by first key, then by build name, then by DeviceType.
        Map<String, Map<String, Map<DeviceType, Build>>> builds = BuildUtility.convert(list);
        Build pixie = builds.get("asuna").get("upgrade-2.0.0-3644").get(DeviceType.Pixie);
        // "none" is put before the listed customizations, so empty parentheses give just "none".
        assertArrayEquals(new String[] { "none", "second-touch-intro", "anme" }, pixie.getCustomizations());
        pixie.setCustomization("openos");
        // toString joins the first key, the build name, the type, the chosen customization and the
        // list with colons.
        assertEquals("asuna:upgrade-2.0.0-3644:Pixie:openos:none,second-touch-intro,anme", pixie.toString());
        assertArrayEquals(new String[] { "none" }, builds.get("asuna").get("upgrade-2.0.0-3644")
                .get(DeviceType.Castle).getCustomizations());

        JSONArray json = BuildUtility.convert(builds);
        // Goes through the JSON text, not the object, so the written form itself must parse back.
        Map<String, Map<String, Map<DeviceType, Build>>> back = BuildUtility.convert(new JSONArray(json.toString()));
        Build copy = back.get("asuna").get("upgrade-2.0.0-3644").get(DeviceType.Pixie);
        assertEquals(pixie.toString(), copy.toString());
        // A Build made from toJSON keeps the chosen customization but comes back with an empty
        // list, unlike the round trip through convert.
        Build plain = new Build(pixie.toJSON());
        assertEquals("openos", plain.getCustomization());
        assertEquals(0, plain.getCustomizations().length);

        // pixie and PIXIE give the same DeviceType, so the second line duplicates the first and
        // convert throws.
        StandInDevice.write(dir, "builds.txt", "asuna,pixie,1\nasuna,PIXIE,1\n");
        try {
            BuildUtility.convert(list);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Duplicated build: asuna:1:Pixie::none", e.getMessage());
        }
        Utility.recursiveDelete(dir);
    }

    @Test
    public void deviceStatusAndDetails() throws Exception {
        DeviceStatus status = new DeviceStatus(DeviceType.Castle, "lab1:ab:c", "SN1", true);
        assertEquals("lab1:ab:c", status.getUID());
        // The true flag adds "** " in front; a serial number is shown and is followed by the UID
        // in parentheses.
        assertEquals("** [Palm Pre]    SN1  (lab1:ab:c)", status.toString());
        // With no serial, the part of the UID after the host is shown and the host goes in
        // parentheses.
        assertEquals("[Palm Pixi]   ab (lab2)", new DeviceStatus(DeviceType.Pixie, "lab2:ab", null, false).toString());
        Map<String, DeviceStatus> byHost = DeviceStatus.getMap(new DeviceStatus[] { status });
        // The map is keyed by the host, the text before the first colon of the UID.
        assertEquals(status, byHost.get("lab1"));

        // The text is read as KEY=value lines, one per line.
        DeviceDetails details = new DeviceDetails("BUILDNUMBER=1234\nPalmSN=SN9\n");
        assertEquals("1234", details.getBuildNumber());
        assertEquals("SN9", details.getSerialNumber());
        assertEquals("", details.getPlatform());
    }
}
