// Stand-in for the phone maker's novacom client library, which no registry serves (see README).
// A device is a folder on this machine, entered with chroot; -Dnovacom.devices=MACHINE:ROOT,...
// lists the attached devices, the first being the default one.
package com.belraria.novacom;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Novacom {
    /** A failure on the device. */
    private static final int DEVICE_ERROR = -99;
    /** The device is gone. */
    private static final int DEVICE_GONE = -1;

    public static INovacomController getController() {
        return new Controller();
    }

    public static INovacomController getController(String host) {
        return new Controller();
    }

    private static class Controller implements INovacomController {
        private final List<NovaDeviceInfo> devices = new ArrayList<NovaDeviceInfo>();

        Controller() {
            String setting = System.getProperty("novacom.devices", "").trim();
            for (String device : setting.split(",")) {
                int idx = device.indexOf(':');
                if (idx > 0) {
                    devices.add(new NovaDeviceInfo(device.substring(0, idx).trim(),
                            new File(device.substring(idx + 1).trim())));
                }
            }
        }

        public NovaDeviceInfo[] getDeviceList() {
            return devices.toArray(new NovaDeviceInfo[devices.size()]);
        }

        public INovacomDevice connectDefaultDevice() throws NovacomException {
            if (devices.isEmpty()) {
                throw new NovacomException("No device attached", DEVICE_GONE);
            }
            return connectToDevice(devices.get(0));
        }

        public INovacomDevice connectToDevice(NovaDeviceInfo info) throws NovacomException {
            if (!info.root.isDirectory()) {
                throw new NovacomException("Device " + info.getUIDString() + " is gone", DEVICE_GONE);
            }
            return new Device(info);
        }
    }

    private static class Device implements INovacomDevice {
        private final NovaDeviceInfo info;

        Device(NovaDeviceInfo info) {
            this.info = info;
        }

        public NovaDeviceInfo getDeviceInfo() {
            return info;
        }

        public INovacomStream runProgram(String path, String[] args) throws NovacomException,
                IOException {
            if (!info.root.isDirectory()) {
                throw new NovacomException("Device " + info.getUIDString() + " is gone", DEVICE_GONE);
            }
            if (path.startsWith("/") && !Files.exists(new File(info.root, path).toPath(),
                    LinkOption.NOFOLLOW_LINKS)) {
                throw new NovacomException(path + ": No such file or directory", DEVICE_ERROR);
            }
            String root = info.root.getAbsolutePath();
            List<String> command = new ArrayList<String>(Arrays.asList("/usr/bin/unshare",
                    "--mount-proc=" + root + "/proc", "/usr/sbin/chroot", root, path));
            command.addAll(Arrays.asList(args));
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            Map<String, String> env = builder.environment();
            env.clear();
            env.put("PATH", "/bin:/usr/bin:/sbin:/usr/sbin");
            env.put("TERM", "dumb");
            Process process = builder.start();
            return new Stream(process, new BufferedInputStream(process.getInputStream()),
                    process.getOutputStream());
        }

        /** The file read through the device, so that /proc is the device's. */
        public INovacomStream getFile(String path) throws NovacomException, IOException {
            INovacomStream cat = runProgram("/bin/cat", new String[] { path });
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int c = cat.read(); c >= 0; c = cat.read()) {
                bytes.write(c);
            }
            if (cat.waitForReturnCode() != 0) {
                throw new NovacomException(bytes.toString(), DEVICE_ERROR);
            }
            return new Stream(null, new ByteArrayInputStream(bytes.toByteArray()), null);
        }

        /** The bytes written become the file, through the device, when the stream is closed. */
        public INovacomStream putFile(final String path) throws NovacomException, IOException {
            if (!new File(info.root, path).getParentFile().isDirectory()) {
                throw new NovacomException(path + ": No such file or directory", DEVICE_ERROR);
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            return new Stream(null, null, new OutputStream() {
                public void write(int b) {
                    bytes.write(b);
                }

                public void write(byte[] b, int off, int len) {
                    bytes.write(b, off, len);
                }

                public void close() throws IOException {
                    try {
                        INovacomStream cat = runProgram("/bin/sh", new String[] { "-c",
                                "cat > \"$0\"", path });
                        cat.write(bytes.toByteArray(), 0, bytes.size());
                        cat.closeOutput();
                        while (cat.read() >= 0) {
                        }
                        if (cat.waitForReturnCode() != 0) {
                            throw new IOException("Can't write " + path);
                        }
                    } catch (NovacomException e) {
                        throw new IOException(e.getMessage());
                    }
                }
            });
        }
    }

    /** A running program's output and input, or the bytes of a file. */
    private static class Stream implements INovacomStream {
        private final Process process;
        private final InputStream in;
        private final OutputStream out;
        private boolean inputClosed;
        private boolean outputClosed;
        private volatile int signal;

        Stream(Process process, InputStream in, OutputStream out) {
            this.process = process;
            this.in = in;
            this.out = out;
            inputClosed = in == null;
            outputClosed = out == null;
        }

        /** A program ended by a signal ends its stream with an error, as the daemon reports it. */
        public int read() throws IOException {
            int c = inputClosed ? -1 : in.read();
            if (c < 0 && signal != 0) {
                throw new IOException("program ended by signal " + signal);
            }
            return c;
        }

        public String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = read(); c >= 0 && c != '\n'; c = read()) {
                line.write(c);
            }
            String text = line.toString();
            return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
        }

        public void write(byte[] bytes, int offset, int length) throws IOException {
            out.write(bytes, offset, length);
        }

        public void write(File file) throws IOException {
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
        }

        public void flush() throws IOException {
            if (!outputClosed) {
                out.flush();
            }
        }

        public synchronized void closeInput() throws IOException {
            if (!inputClosed) {
                inputClosed = true;
                in.close();
            }
        }

        public synchronized void closeOutput() throws IOException {
            if (!outputClosed) {
                outputClosed = true;
                out.close();
            }
        }

        public void close() throws IOException {
            try {
                closeOutput();
                closeInput();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }

        public void sendSignal(int signal) throws IOException {
            if (process == null) {
                return;
            }
            this.signal = signal;
            try {
                Object pid = Process.class.getMethod("pid").invoke(process);
                new ProcessBuilder("kill", "-" + signal, pid.toString()).start().waitFor();
            } catch (Exception e) {
                throw new IOException("Can't send signal " + signal + ": " + e);
            }
        }

        public int waitForReturnCode() throws IOException {
            try {
                return process == null ? 0 : process.waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e.toString());
            }
        }
    }
}
