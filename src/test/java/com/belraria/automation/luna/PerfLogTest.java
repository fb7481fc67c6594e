/*
 * Runs two log parsers from different packages over the same LunaSysMgr perf log text, and reads
 * per-build CSV results packed as zips inside a zip. The first test feeds one shared log to both
 * parsers and checks that they merge repeated scene lines the same way, keyed by app and then by
 * scene. It also checks that both parsers reject a line without the '{LunaSysMgrJS}:' marker. The
 * second test builds the nested zips in a temp directory, then checks device, build order and
 * scene values, and the error raised when a zip lacks its device-build file.
 */
package com.belraria.automation.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.StandInDevice;
import com.belraria.automation.luna.performance.BuildData;
import com.belraria.automation.luna.performance.PerfCSVData;
import com.belraria.automation.luna.performance.SceneData;
import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.ZipUtility;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

import org.junit.Test;

/**
 * The perf-log parsers of both packages on the same log lines, and the reading of convert_perf's
 * zips.
 */
public class PerfLogTest {
    private static final String MARKER = "Dec 17 10:00:00 castle user.info LunaSysMgr: {LunaSysMgrJS}: ";
    /**
     * Holds two lines for the same app and scene, with a blank line after the first, one scene
     * line with no timings, and one line for a second app, so each parser must merge, skip and
     * keep apart.
     */
    private static final String LOG = MARKER
            + "com.belraria.app.email: scene: 'list': layouts: 3: total: 120ms, render: 12ms (3), layout: 30ms (1), file:///email.html\n\n"
            + MARKER + "com.belraria.app.email: scene: 'list': layouts: 9: total: 100ms, render: 20ms (1), file:///other.html\n"
            + MARKER + "com.belraria.app.email: scene: broken\n"
            + MARKER + "com.belraria.app.phone: scene: 'dial': layouts: 1: total: 80ms, render: 20ms (2), file:///phone.html\n";

    /**
     * Returns a new reader on each call, because a parser reads its reader to the end and the same
     * text is parsed several times.
     */
    private static LineNumberReader lines(String text) {
        return new LineNumberReader(new StringReader(text));
    }

    @Test
    public void bothParsersReadTheSameLines() throws Exception {
        com.belraria.automation.luna.performance.FrameworkPerfData.SceneData list =
                new com.belraria.automation.luna.performance.FrameworkPerfData(lines(LOG)).getMap()
                        .get("com.belraria.app.email").get("list");
        // The second 'list' line has 9 layouts, but 3 is expected, so the layout count and URL
        // come from the first line seen for a scene.
        assertEquals(3, list.getLayouts());
        assertEquals(" file:///email.html", list.getUrl());
        // Total is the mean of the two lines: (120 + 100) / 2 = 110.
        assertEquals(110, list.getTotalTime());
        // Render is weighted by its bracketed count: 12 * 3 + 20 * 1 = 56 over 3 + 1 = 4 calls, an
        // average of 14.
        assertEquals(14, list.getMap().get("render").getAverage());
        assertEquals(4, list.getMap().get("render").getCount());
        assertEquals(30, list.getMap().get("layout").getAverage());

        com.belraria.automation.luna.service.FrameworkPerfData service =
                new com.belraria.automation.luna.service.FrameworkPerfData(lines(LOG));
        // Two apps, email and phone; the 'scene: broken' line adds no entry.
        assertEquals(2, service.getMap().size());
        // this parser keeps the scene's closing quote
        com.belraria.automation.luna.service.FrameworkPerfData.SceneData same =
                service.getMap().get("com.belraria.app.email").get("list'");
        assertEquals(3, same.getLayouts());
        assertEquals(110, same.getTotalTime());
        assertEquals(56, same.getMap().get("render").getTotalTime());
        assertEquals(14, same.getMap().get("render").getAverage());
        // The phone's render total is 20 ms times its count of 2, which is 40.
        assertEquals(40, service.getMap().get("com.belraria.app.phone").get("dial'").getMap().get("render")
                .getTotalTime());

        // The appended "boot" line has no marker, so each parser must throw rather than skip it;
        // the loop runs the same check once for each package.
        for (int i = 0; i < 2; i++) {
            try {
                if (i == 0)
                    new com.belraria.automation.luna.performance.FrameworkPerfData(lines(LOG + "boot\n"));
                else
                    new com.belraria.automation.luna.service.FrameworkPerfData(lines(LOG + "boot\n"));
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().startsWith("Can't find '{LunaSysMgrJS}:'"));
            }
        }
    }

    @Test
    public void convertPerfZips() throws Exception {
        File dir = Utility.createTempDir("perf-", ".tmp");
        Utility.mkdirs(new File(dir, "all"));
        // Each build gets its own run directory with an empty "castle-<build>" file, which carries
        // the device and build, and a one-scene CSV whose Total column is the build number, so the
        // totals can be told apart later.
        for (int build : new int[] { 500, 13200 }) {
            File run = new File(dir, "run" + build);
            StandInDevice.write(run, "castle-" + build, "");
            StandInDevice.write(run, "com.belraria.app.Email.csv", "Scene,Layouts,Total,render,URL\n'list',3,"
                    + build + ",12, file:///email.html\n\n");
            ZipUtility.zip(new File(dir, "all/" + build + ".zip"), run);
        }
        // zipOf wraps the per-build zips in "all" into one outer zip, which is the shape
        // createData reads.
        PerfCSVData[] data = PerfCSVData.createData(zipOf(dir));
        assertEquals(1, data.length);
        // Both builds are on one device, reported in upper case.
        assertEquals("CASTLE", data[0].getDevice());
        BuildData[] builds = data[0].getBuilds();
        // Builds come back with the highest build number first.
        assertEquals(13200, builds[0].getBuildNumber());
        assertEquals(500, builds[1].getBuildNumber());
        // The app key is lower case although the CSV file name has "Email", and the scene key has
        // its quotes stripped.
        SceneData list = builds[1].getMap().get("com.belraria.app.email").getMap().get("list");
        assertEquals(500, list.getTotal());
        assertEquals(12, (int) list.get("render").getValue());
        // The URL cell has a leading space in the CSV and is expected without it.
        assertEquals("file:///email.html", list.getURL());

        File csvOnly = new File(dir, "csv");
        // A zip holding only a CSV, with no device-build file, must make BuildData fail with an
        // IOException.
        StandInDevice.write(csvOnly, "a.csv", "Scene,Total,URL\n");
        ZipUtility.zip(new File(dir, "csv.zip"), csvOnly);
        try {
            BuildData.cteateData(new File(dir, "csv.zip"));
            fail();
        } catch (IOException e) {
            assertEquals("Can't find device-build file", e.getMessage());
        }
        Utility.recursiveDelete(dir);
    }

    private static File zipOf(File dir) throws IOException {
        File zip = new File(dir, "runs.zip");
        ZipUtility.zip(zip, new File(dir, "all"));
        return zip;
    }
}
