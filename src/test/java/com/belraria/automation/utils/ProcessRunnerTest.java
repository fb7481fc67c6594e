/*
 * Runs external programs and a Java class through ProcessRunner and checks that exit codes,
 * output, arguments and the working directory all come through. The first test checks that exec
 * doesn't return before a large stdout and a small stderr are fully copied into their streams. The
 * others check argument passing, a chosen working directory, and a class started in a new JVM by
 * JavaExecUtilty with a path containing a space.
 */
package com.belraria.automation.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class ProcessRunnerTest {

    @Test
    public void allOutputComesBackBeforeExecReturns() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Two hundred thousand lines make enough output that any bytes still unread when exec
        // returns would show up as a short or cut last line.
        assertEquals(0, new ProcessRunner("seq 1 200000", out, new ByteArrayOutputStream()).exec());
        String[] lines = out.toString().split("\n");
        assertEquals(200000, lines.length);
        assertEquals("200000", lines[199999]);
        // Repeating the small stderr case 20 times makes a race between process exit and reading
        // stderr likely to show.
        for (int i = 0; i < 20; i++) {
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            assertEquals(3, new ProcessRunner(new String[] { "sh", "-c", "echo oops >&2; exit 3" },
                    new ByteArrayOutputStream(), err).exec());
            assertEquals("oops\n", err.toString());
        }
    }

    @Test
    public void argumentsReachTheProgram() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ProcessRunner("echo", new String[] { "a b", "c" }, out, new ByteArrayOutputStream()).exec();
        assertEquals("a b c\n", out.toString());
        File dir = Utility.createTempDir("runner-", ".tmp");
        out = new ByteArrayOutputStream();
        new ProcessRunner("pwd", new String[0], dir, out, new ByteArrayOutputStream()).exec();
        // The canonical path is compared because pwd prints the resolved directory, which can
        // differ from the temp path given.
        assertEquals(dir.getCanonicalPath() + "\n", out.toString());
        Utility.recursiveDelete(dir);
    }

    @Test
    public void javaClassInANewJvm() throws Exception {
        // The space in the directory name checks that a path argument reaches the new JVM as one
        // argument.
        File dir = Utility.createTempDir("java dir-", ".tmp");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(0, JavaExecUtilty.createProcessRunner("version", new String[] { dir.getPath() }, out,
                new ByteArrayOutputStream()).exec());
        // The whole output is the assertion message, so a failure shows what the class printed.
        assertTrue(out.toString(), out.toString().startsWith("1.0.1 [ "));
        assertEquals("1.0.1", Utility.readAll(new File(dir, "version_number.txt"))[0]);
        Utility.recursiveDelete(dir);
    }
}
