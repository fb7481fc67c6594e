package com.belraria.automation;

import com.belraria.automation.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: stand-in devices made by stubs/device/make-device, and programs run in a new JVM.
 */
public abstract class StandInDevice {

    /** Makes a device root named uid under parent. */
    public static File make(File parent, String uid) throws IOException {
        File root = new File(parent, uid);
        Result result = exec(Arrays.asList("stubs/device/make-device", root.getPath()));
        if (result.code != 0)
            throw new IOException(result.output);
        return root;
    }

    /** Attaches devices given as "machine:root" to this JVM; none detaches all. */
    public static void attach(String... devices) {
        System.setProperty("novacom.devices", join(devices));
    }

    public static String setting(String... devices) {
        return "-Dnovacom.devices=" + join(devices);
    }

    private static String join(String... devices) {
        StringBuilder buffer = new StringBuilder();
        for (String device : devices)
            buffer.append(buffer.length() == 0 ? "" : ",").append(device);
        return buffer.toString();
    }

    /** Detaches every device and removes the folder of a test's devices. */
    public static void cleanUp(File dir) throws IOException {
        attach();
        exec(Arrays.asList("rm", "-rf", dir.getPath()));
    }

    /** Writes text to the file at path under the device root, making its folders. */
    public static File write(File root, String path, String text) throws IOException {
        File file = new File(root, path);
        Utility.mkdirs(file.getParentFile());
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Makes the device's luna-send also log its arguments, a line a call, to the returned file. */
    public static File logLunaSend(File root) throws IOException {
        new File(root, "usr/bin/luna-send").renameTo(new File(root, "usr/bin/luna-send.real"));
        write(root, "usr/bin/luna-send", "#!/bin/sh\necho \"$@\" >> /tmp/luna.log\nexec /usr/bin/luna-send.real \"$@\"\n")
                .setExecutable(true);
        return new File(root, "tmp/luna.log");
    }

    /** Sets the replies of the device's luna-send for uri, one JSON object a line. */
    public static void reply(File root, String uri, String... replies) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String reply : replies)
            text.append(reply).append('\n');
        write(root, "usr/share/luna-replies/" + uri.substring(uri.indexOf("://") + 3), text.toString());
    }

    public static class Result {
        public int code;
        public String output;
    }

    /** Runs a main class in a new JVM on this class path; stderr joins stdout. */
    public static Result java(String[] options, String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.addAll(Arrays.asList(options));
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        return exec(command);
    }

    public static Result exec(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        InputStream is = process.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Utility.copy(is, bos, true);
        Result result = new Result();
        try {
            result.code = process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        }
        result.output = bos.toString();
        return result;
    }
}
