package com.belraria.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.StandInDevice.Result;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * config_perf, nova_logs and convert_perf, each run as its main in a new JVM against stand-in
 * devices, and the connecting that all three do.
 */
public class DeviceProgramsTest {
    private static final String PERF = "Dec 17 10:00:00 castle user.info LunaSysMgr: {LunaSysMgrJS}: ";
    private File dir;
    private File phone;

    @Before
    public void setUp() throws IOException {
        dir = Utility.createTempDir("programs-", ".tmp");
        phone = StandInDevice.make(dir, "phone1");
        StandInDevice.write(phone, "etc/palm-build-info", "BUILDNAME=Nova\nBUILDNUMBER=1234\n");
        // The castle board type is expected to come back as CASTLE in tar names and in the CSV
        // marker file.
        StandInDevice.write(phone, "usr/share/luna-replies/com.belraria.preferences/systemProperties/Get",
                "{\"com.belraria.properties.boardType\":\"castle\",\"returnValue\":true}\n");
    }

    @After
    public void tearDown() throws IOException {
        StandInDevice.cleanUp(dir);
    }

    private static String read(File file) throws IOException {
        // Joins the lines with a '\n' after each one, so a file without a final newline still
        // reads back with one. For example, {"debuggingEnabled":true} is compared with a trailing
        // \n.
        return StringUtilityJoin.join(Utility.readAll(file));
    }

    private static class StringUtilityJoin {
        static String join(String[] lines) {
            StringBuilder buffer = new StringBuilder();
            for (String line : lines)
                buffer.append(line).append('\n');
            return buffer.toString();
        }
    }

    @Test
    public void configPerfTurnsOnTimingAndClearsLogs() throws Exception {
        // Both devices get the same files, but only phone2 is named with -d, so phone1 serves as
        // the control that must stay unchanged.
        File other = StandInDevice.make(dir, "phone2");
        for (File root : new File[] { phone, other }) {
            StandInDevice.write(root, "usr/palm/applications/com.belraria.app.email/framework_config.json",
                    "{\"debuggingEnabled\":true}");
            Utility.mkdirs(new File(root, "usr/palm/applications/com.belraria.app.phone"));
            Utility.mkdirs(new File(root, "usr/palm/frameworks/mojo/submissions/300"));
            for (String log : new String[] { "var/log/messages", "var/log/framework_perf.data",
                    "var/log/reports/minicores/core1", "var/javaoom/oom", "var/javadumps/dump",
                    "var/kerneloops/oops", "var/touchpaneldump/tp", "var/info/info",
                    "media/internal/test/t", "var/luna/data/MailLog.txt" })
                StandInDevice.write(root, log, "log");
            // The stop and start scripts append to /tmp/jobs, which the test reads back from
            // tmp/jobs under phone2's root.
            StandInDevice.write(root, "sbin/stop", "#!/bin/sh\necho stop $1 >> /tmp/jobs\n");
            StandInDevice.write(root, "sbin/start", "#!/bin/sh\necho start $1 >> /tmp/jobs\n");
        }
        // -restart is expected to stop and then start LunaSysMgr exactly once, in that order, as
        // the jobs file shows.
        Result result = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone,
                "castle:" + other) }, "config_perf", "-d", "phone2", "-restart");
        assertEquals(result.output, 0, result.code);

        File apps = new File(other, "usr/palm/applications");
        JSONObject email = new JSONObject(read(new File(apps, "com.belraria.app.email/framework_config.json")));
        assertTrue(email.getBoolean("debuggingEnabled"));
        // The existing email config keeps debuggingEnabled and gains timingEnabled and logLevel
        // 99.
        assertTrue(email.getBoolean("timingEnabled"));
        assertEquals(99, email.getInt("logLevel"));
        for (String config : new String[] { "usr/palm/applications/com.belraria.app.phone",
                "usr/palm/frameworks/mojo/submissions/300" }) {
            JSONObject json = new JSONObject(read(new File(other, config + "/framework_config.json")));
            // Folders that had no config get a new file with exactly two keys, one of them
            // logLevel 99.
            assertEquals(2, json.length());
            assertEquals(99, json.getInt("logLevel"));
        }
        assertTrue(new File(other, "var/luna/preferences/ran-first-use").exists());
        // Each log folder must still exist but hold only subdirectories, so every log file written
        // above has been removed.
        for (String folder : new String[] { "var/log", "var/log/reports/minicores", "var/javaoom",
                "var/javadumps", "var/kerneloops", "var/touchpaneldump", "var/info", "media/internal/test" }) {
            assertTrue(folder, new File(other, folder).isDirectory());
            for (File file : new File(other, folder).listFiles())
                assertTrue(file.getPath(), file.isDirectory());
        }
        assertFalse(new File(other, "var/luna/data/MailLog.txt").exists());
        assertEquals("stop LunaSysMgr\nstart LunaSysMgr\n", read(new File(other, "tmp/jobs")));

        // the other device is untouched
        assertTrue(new File(phone, "var/log/messages").exists());
        assertFalse(new File(phone, "var/luna/preferences/ran-first-use").exists());
        assertEquals("{\"debuggingEnabled\":true}\n", read(new File(phone,
                "usr/palm/applications/com.belraria.app.email/framework_config.json")));
    }

    /**
     * Writes messages with two timing lines and a rotated messages.1 with one, plus a serial
     * token. It then runs nova_logs with user.home set to the temp directory and returns the path
     * printed after "logs saved is in ". The exit code is checked first so that a failure shows
     * the program's output.
     */
    private File novaLogs(String... args) throws Exception {
        StandInDevice.write(phone, "var/log/messages", "boot\n" + PERF
                + "com.belraria.app.email: scene: 'list': layouts: 3: total: 120ms, render: 12ms (3), layout: 30ms (1), file:///email.html\n"
                + PERF + "com.belraria.app.phone: scene: 'dial': layouts: 1: total: 80ms, render: 20ms (2), file:///phone.html\n");
        File rotated = StandInDevice.write(phone, "var/log/messages.1", PERF
                + "com.belraria.app.email: scene: 'list': layouts: 3: total: 100ms, render: 10ms (1), file:///email.html\n");
        // gzip replaces messages.1 with messages.1.gz, so nova_logs has to read the compressed
        // rotated log for the later count of three timing lines to hold.
        assertEquals(0, StandInDevice.exec(Arrays.asList("gzip", rotated.getPath())).code);
        StandInDevice.write(phone, "tmp/tokens/PalmSN", "SN42");
        Result result = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone),
                "-Duser.home=" + dir }, "nova_logs", args);
        assertEquals(result.output, 0, result.code);
        int idx = result.output.indexOf("logs saved is in ");
        assertTrue(result.output, idx >= 0);
        // trim drops the newline printed after the path.
        return new File(result.output.substring(idx + "logs saved is in ".length()).trim());
    }

    @Test
    public void novaLogsSavesTheLogsAndConvertPerfMakesCsvs() throws Exception {
        File out = new File(dir, "out");
        Utility.mkdirs(out);
        // Given the output path out/logs, nova_logs must write out/logs.tar.gz.
        File tar = novaLogs(new File(out, "logs").getPath());
        assertEquals(new File(out, "logs.tar.gz").getAbsoluteFile(), tar);
        Result list = StandInDevice.exec(Arrays.asList("tar", "-xzf", tar.getPath(), "-C", out.getPath()));
        assertEquals(list.output, 0, list.code);
        assertTrue(new File(out, "var/log/messages").exists());
        assertTrue(read(new File(out, "var/info/palm-build-info")).contains("BUILDNUMBER=1234"));
        JSONObject tokens = new JSONObject(read(new File(out, "var/info/tokens.json")));
        assertEquals("SN42", tokens.getString("PalmSN"));
        assertEquals(2, tokens.length());
        String perf = read(new File(out, "var/log/framework_perf.data"));
        // split(...).length - 1 counts the occurrences: three lines, two from messages and one
        // from messages.1.gz, all gathered into framework_perf.data.
        assertEquals(3, perf.split("layouts").length - 1);
        assertTrue(perf.contains("total: 100ms"));
        // The collected info goes only into the tar and must not be left on the device.
        assertFalse(new File(phone, "var/info").exists());

        File apps = StandInDevice.write(dir, "apps.txt", "com.belraria.app.email\ncom.belraria.app.phone\n");
        File csv = new File(dir, "csv/run1");
        Result result = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone) },
                "convert_perf", tar.getPath(), apps.getPath(), csv.getPath());
        assertEquals(result.output, 0, result.code);
        // The email list scene appears twice, with totals 120 and 100 and render 12 and 10, so the
        // row gives their averages, 110 and 11. layout appears only in the 120ms line, so it stays
        // 30.
        assertEquals("Scene,Layouts,Total,layout,render,URL\nlist,3,110,30,11, file:///email.html\n",
                read(new File(csv, "com.belraria.app.email.csv")));
        assertEquals("Scene,Layouts,Total,render,URL\ndial,1,80,20, file:///phone.html\n",
                read(new File(csv, "com.belraria.app.phone.csv")));
        // The marker file is named after the board and the build, and the run zip sits next to the
        // run1 folder as CASTLE-1234-run1.zip.
        assertEquals("CASTLE-1234\n", read(new File(csv, "CASTLE-1234")));
        assertTrue(new File(dir, "csv/CASTLE-1234-run1.zip").isFile());

        // The same apps.txt is overwritten to list an app with no timing lines, and convert_perf
        // must then fail and name it.
        StandInDevice.write(dir, "apps.txt", "com.belraria.app.email\ncom.belraria.app.maps\n");
        result = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone) },
                "convert_perf", tar.getPath(), apps.getPath(), csv.getPath());
        assertEquals(1, result.code);
        assertTrue(result.output, result.output.contains("com.belraria.app.maps"));
        // A tar that does not exist must end with exit code 1 and an exception in the output.
        result = StandInDevice.java(new String[0], "convert_perf", new File(dir, "none.tar").getPath(),
                apps.getPath(), csv.getPath());
        assertEquals(1, result.code);
        assertTrue(result.output, result.output.contains("Exception"));
    }

    @Test
    public void novaLogsNamesTheFileAfterBuildAndBoardAndClears() throws Exception {
        File tar = novaLogs();
        assertEquals(dir.getAbsoluteFile(), tar.getParentFile().getAbsoluteFile());
        // With no arguments the tar goes to user.home and is named with a timestamp of digits,
        // underscores and dashes, then (1234)_(CASTLE)_var_log.tar.gz.
        assertTrue(tar.getName(), tar.getName().matches("[0-9_-]+_\\(1234\\)_\\(CASTLE\\)_var_log\\.tar\\.gz"));
        assertTrue(tar.isFile());

        // -c is expected to clear the logs on the device.
        Result result = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone) },
                "nova_logs", "-c");
        assertEquals(0, result.code);
        assertFalse(new File(phone, "var/log/messages").exists());

        // With no device in the setting, both programs must exit with 1 and print "No device
        // found".
        result = StandInDevice.java(new String[0], "nova_logs");
        assertEquals(1, result.code);
        assertTrue(result.output, result.output.contains("No device found"));
        result = StandInDevice.java(new String[0], "config_perf");
        assertEquals(1, result.code);
        assertTrue(result.output, result.output.contains("No device found"));
    }

    @Test
    public void connectingPicksTheDevice() throws Exception {
        File other = StandInDevice.make(dir, "phone2");
        // With one device attached, connect(null) picks it without asking.
        StandInDevice.attach("castle:" + phone);
        assertEquals("phone1", NovacomUtility.connect(null).getDeviceInfo().getUIDString());
        StandInDevice.attach("castle:" + phone, "pixie:" + other);
        try {
            // An unknown name must fail with a message ending in "connect to phone3".
            NovacomUtility.connect("phone3");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("connect to phone3"));
        }
        // Names match regardless of case, so PHONE2 finds phone2.
        assertEquals("phone2", NovacomUtility.connect("PHONE2").getDeviceInfo().getUIDString());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // With two devices and no name, connect shows the "Select a device" dialog and waits, so
        // it runs on a worker while the test chooses from the list.
        Future<INovacomDevice> chosen = executor.submit(new Callable<INovacomDevice>() {
            public INovacomDevice call() throws Exception {
                return NovacomUtility.connect(null);
            }
        });
        final JDialog picker = Windows.waitForDialog("Select a device");
        final JList list = Windows.find(picker, JList.class);
        // Each entry shows a model label for its board, the serial and the device name.
        assertEquals("[Palm Pre]    STANDIN0001 ( phone1)", list.getModel().getElementAt(0).toString());
        assertEquals("[Palm Pixi]   STANDIN0001 ( phone2)", list.getModel().getElementAt(1).toString());
        // Selection and the OK click run on the event thread, like real user input.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                list.setSelectedIndex(1);
                Windows.button(picker, "OK").doClick();
            }
        });
        assertEquals("phone2", chosen.get().getDeviceInfo().getUIDString());
        executor.shutdown();
        // Cancelling config_perf's device picker must exit with 0 and leave phone1 unconfigured,
        // with no first-use marker.
        Result cancelled = StandInDevice.java(new String[] { StandInDevice.setting("castle:" + phone, "pixie:" + other) },
                "com.belraria.automation.ClickDriver", "Select a device", "Cancel", "config_perf");
        assertEquals(cancelled.output, 0, cancelled.code);
        assertFalse(new File(phone, "var/luna/preferences/ran-first-use").exists());

        // With nothing attached, connect(null) must throw IOException with exactly "No device
        // found".
        StandInDevice.attach();
        try {
            NovacomUtility.connect(null);
            fail();
        } catch (IOException e) {
            assertEquals("No device found", e.getMessage());
        }
    }
}
