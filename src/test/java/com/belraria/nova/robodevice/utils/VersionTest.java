/*
 * Runs the version tools while capturing what they print to System.out. The version program in the
 * default package is invoked on a fresh temporary folder and must print and store an incremented
 * number. Version.check followed by JavaVersion.main must print nothing but the checked class's
 * version line.
 */
package com.belraria.nova.robodevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.common.JavaVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    private static String captured(Runnable action) {
        // The old stream is put back in finally so that a throwing action doesn't leave later
        // output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bos.toString();
    }

    @Test
    public void versionProgramIncrementsTheNumber() throws Exception {
        final File dir = Utility.createTempDir("version-", ".tmp");
        String out = captured(new Runnable() {
            public void run() {
                try {
                    // A class in the default package can't be imported from here, so it is loaded
                    // by name; the cast to Object passes the array as main's single argument
                    // instead of spreading it as varargs.
                    Class.forName("version").getMethod("main", String[].class).invoke(null,
                            (Object) new String[] { dir.getPath() });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The output is passed as the message so a mismatch shows what was printed.
        assertTrue(out, out.startsWith("1.0.1 [ "));
        assertEquals("1.0.1", Utility.readAll(new File(dir, "version_number.txt"))[0]);
        Utility.recursiveDelete(dir);
    }

    @Test
    public void checkPrintsTheVersionOnThisJava() {
        // A one-slot array lets the anonymous Runnable hand its result back.
        final String[] version = new String[1];
        String out = captured(new Runnable() {
            public void run() {
                version[0] = Version.check(VersionTest.class);
                try {
                    JavaVersion.main(new String[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals("VersionTest version: 1.0.0\n", version[0]);
        // The output of both calls together must be the returned text plus one more line break.
        assertEquals(version[0] + "\n", out);
    }
}
