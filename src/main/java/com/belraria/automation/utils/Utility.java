/*
 * Static helpers for files, streams, sockets, text and time. Cleanup goes through the quiet close
 * overloads, which swallow any error, so a finally block never replaces the exception already in
 * flight. Path helpers turn separators into '/' and drop a Windows drive letter. log and time
 * stamp console lines with one shared formatter.
 */
package com.belraria.automation.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;

public abstract class Utility {
    /**
     * Prepends '0' until the text is max_digits long; padZeros(7, 3) gives "007", and a number
     * already that long is returned unchanged.
     */
    public static String padZeros(int num, int max_digits) {
        String text = new Integer(num).toString();
        int padding = max_digits - text.length();
        for (int i = 0; i < padding; i++) {
            char tackOn = '0'; // Could be ' 's for space padding
            text = tackOn + text;
        }
        return text;
    }

    public static void mkdirs(File dir) throws IOException {
        // The result of mkdirs is ignored and success is judged by the directory existing
        // afterwards, so an existing directory passes.
        dir.mkdirs();
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IOException("Can't create directory: " + getCanonicalPath(dir));
        }
    }

    /**
     * Builds the path of file as seen from the directory relativeTo by comparing their canonical
     * ancestor chains, each stored root first.
     */
    public static String getRelativePath(File file, File relativeTo) throws IOException {
        File origFile = file;
        File origRelativeTo = relativeTo;

        ArrayList<File> filePathStack = new ArrayList<File>();
        ArrayList<File> relativeToPathStack = new ArrayList<File>();
        for (file = file.getCanonicalFile(); file != null; file = file.getParentFile()) {
            filePathStack.add(0, file);
        }
        for (relativeTo = relativeTo.getCanonicalFile(); relativeTo != null; relativeTo = relativeTo.getParentFile()) {
            relativeToPathStack.add(0, relativeTo);
        }

        int count = 0;
        file = filePathStack.get(count);
        relativeTo = relativeToPathStack.get(count);
        // Walks the shared prefix but stops at the last element of either chain; count then points
        // at the first differing pair, or at a last pair that still matches.
        while (count < filePathStack.size() - 1 && count < relativeToPathStack.size() - 1 && file.equals(relativeTo)) {
            count++;
            file = filePathStack.get(count);
            relativeTo = relativeToPathStack.get(count);
        }

        // A matching stop pair is shared as well, so step past it.
        if (file.equals(relativeTo)) {
            count++;
        }

        StringBuffer relString = new StringBuffer();
        // One ".." for each unshared element of relativeTo; for file /a/x/f and relativeTo /a/b,
        // count ends at 2, which gives "../", then "x/", then "f", so the result is "../x/f".
        for (int i = count; i < relativeToPathStack.size(); i++) {
            relString.append(".." + File.separator);
        }

        for (int i = count; i < filePathStack.size() - 1; i++) {
            relString.append(filePathStack.get(i).getName() + File.separator);
        }
        relString.append(filePathStack.get(filePathStack.size() - 1).getName());

        // Checks the answer by resolving it against relativeTo; if it does not reach the same
        // canonical file, this throws instead of returning the path.
        File relFile = new File(getCanonicalPath(origRelativeTo) + File.separator + relString.toString());
        if (!relFile.getCanonicalFile().equals(origFile.getCanonicalFile()))
            throw new IOException("Failed to find relative path.");
        return relString.toString();
    }

    /**
     * Class.getResource resolves a relative path against that class's package; a missing resource
     * becomes an IOException instead of a null icon.
     */
    public static ImageIcon createImageIcon(Class<?> root, String path, String description) throws IOException {
        URL imgURL = root.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            throw new IOException("Can't find icon: " + path);
        }
    }

    private static final boolean LOG = true;
    private static final SimpleDateFormat DATE_FORMATER = new SimpleDateFormat("MM/dd/yyyy:HH:mm:ss");

    public static void log(String msg) {
        String time = time();
        if (LOG)
            System.out.println(time + msg);
    }

    /**
     * Current local time in the shared MM/dd/yyyy:HH:mm:ss pattern, in brackets with a trailing
     * space, ready to prefix a log line.
     */
    public static String time() {
        return "[" + DATE_FORMATER.format(new Date()) + "] ";
    }

    public static void recursiveDelete(File file) throws IOException {
        // A null or missing file does nothing; a directory is emptied depth first before it is
        // deleted, and the first failed delete stops the walk with an IOException.
        if (file == null || !file.exists()) return;
        if (file.isFile()) {
            if (!file.delete()) throw new IOException("Cannot delete " + getCanonicalPath(file));
        } else if (file.isDirectory()) {
            for (File child : file.listFiles()) recursiveDelete(child);
            if (!file.delete()) throw new IOException("Cannot delete " + getCanonicalPath(file));
        }
    }

    /**
     * Null is ignored and any Throwable from close is discarded; the overloads below for other
     * closeable types behave the same way.
     */
    public static void close(InputStream is) {
        if (is != null) try {
            is.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static void close(OutputStream os) {
        if (os != null) try {
            os.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static void close(Reader reader) {
        if (reader != null) try {
            reader.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static void close(Writer writer) {
        if (writer != null) try {
            writer.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static void close(Socket socket) {
        if (socket != null) try {
            socket.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static void log(Throwable exc) {
        String trace = getTrace(exc);
        log(trace);
    }

    /**
     * Prints the full stack trace, causes included, into a string; the writer is closed through
     * the Writer overload of close.
     */
    public static String getTrace(Throwable exc) {
        StringWriter sw = new StringWriter();
        PrintWriter printWriter = new PrintWriter(sw);
        try {
            exc.printStackTrace(printWriter);
            return sw.getBuffer().toString();
        } finally {
            close(printWriter);
        }
    }

    public static PrintWriter getWriter(File file) throws IOException {
        // Encodes as UTF-8; the true flag makes println, printf and format flush at once, while
        // plain print calls stay buffered until flush or close.
        return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")), true);
    }

    public static BufferedReader getReader(File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
    }

    /**
     * Wraps either stream in a 1 KB buffer unless it is already buffered, and copies until read
     * returns -1. With close true, both streams are closed even if copying fails, output first so
     * its buffered bytes get flushed.
     */
    public static void copy(InputStream is, OutputStream os, boolean close) throws IOException {
        if (!(is instanceof BufferedInputStream)) is = new BufferedInputStream(is, 1024);
        if (!(os instanceof BufferedOutputStream)) os = new BufferedOutputStream(os, 1024);
        try {
            byte[] bytes = new byte[5 * 1024];
            for (int available = is.read(bytes); available >= 0; available = is.read(bytes)) {
                if (available > 0) os.write(bytes, 0, available);
            }
        } finally {
            if (close) {
                Utility.close(os);
                Utility.close(is);
            }
        }
    }

    public static byte[] readWhole(File file) throws IOException {
        // copy closes this stream; 100 KB is only the array's starting capacity, and the array
        // grows as needed.
        InputStream is = new BufferedInputStream(new FileInputStream(file), 1024);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(100 * 1024);
        copy(is, bos, true);
        return bos.toByteArray();
    }

    public static BufferedReader getReader(Socket socket) throws IOException {
        // Uses the platform default charset, unlike the UTF-8 file reader above.
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    public static BufferedOutputStream getOutput(Socket socket) throws IOException {
        return new BufferedOutputStream(socket.getOutputStream());
    }

    public static void write(BufferedOutputStream output, String content) throws IOException {
        // getBytes also uses the default charset; flush sends the bytes out at once.
        output.write(content.getBytes());
        output.flush();
    }

    /**
     * An interrupt ends the sleep early and is swallowed; the thread's interrupted status is not
     * set again.
     */
    public static void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignore) {
            //nothing to be done here
        }
    }

    public static File createTempDir(String pre, File parentDir) throws IOException {
        // createTempFile reserves a unique name in parentDir; that file is deleted and a directory
        // made at the same path, and mkdirs throws if this fails.
        File dir = File.createTempFile(pre, ".tmp", parentDir);
        dir.delete();
        mkdirs(dir);
        return dir;
    }

    public static File createTempDir(String pre, String post) throws IOException {
        File dir = File.createTempFile(pre, post);
        dir.delete();
        mkdirs(dir);
        return dir;
    }

    /**
     * Two nulls at an index match, and a null against a non-null does not; a null array argument
     * throws NullPointerException.
     */
    public static boolean arrayEquals(Object[] arr1, Object[] arr2) {
        if (arr1.length != arr2.length) return false;
        for (int i = 0; i < arr2.length; i++) {
            Object obj1 = arr1[i];
            Object obj2 = arr2[i];
            if (obj1 != null || obj2 != null) {
                if (obj1 == null || obj2 == null) return false;
                if (!obj1.equals(obj2)) return false;
            }
        }
        return true;
    }

    /**
     * Splits on single spaces and never breaks inside a word; a line shorter than maxLen is
     * returned as is. The separating space counts toward maxLen.
     */
    public static String[] wrap(String line, int maxLen) {
        if (line.length() < maxLen) return new String[] {line};
        List<String> list = new ArrayList<String>();
        String[] chunks = line.split(" ");
        boolean first = true;
        StringBuffer buffer = new StringBuffer();
        for (String chunk : chunks) {
            // A new line starts only when the buffer already holds text, so a word longer than
            // maxLen gets a line of its own, uncut. No space is added after a break, and first
            // stops a space going before the opening word. For example, "aa bb cc" with maxLen 5
            // gives "aa bb" and "cc".
            if (buffer.length() > 0 && buffer.length() + 1 + chunk.length() > maxLen) {
                list.add(buffer.toString());
                buffer = new StringBuffer();
            } else {
                if (first) first = false;
                else buffer.append(' ');
            }
            buffer.append(chunk);
        }
        if (buffer.length() > 0) list.add(buffer.toString());
        return list.toArray(new String[0]);
    }

    /**
     * Builds from the right: zero-padded seconds, then zero-padded minutes, then unpadded whole
     * hours, so hours go past 24 and milliseconds are dropped. For example, 3725000 ms is 3725 s,
     * which gives ":05", then ":02:05", then "1:02:05".
     */
    public static String formatTime(long time) {
        StringBuffer res = new StringBuffer();
        int seconds = (int) (time / 1000);
        int unit = seconds % 60;
        pad(res, unit);
        int minute = seconds / 60;
        unit = minute % 60;
        pad(res, unit);
        res.insert(0, minute / 60);
        return res.toString();
    }

    /**
     * Each insert goes at the front, so the steps run in reverse: digits, a zero for single
     * digits, then the colon.
     */
    private static void pad(StringBuffer res, int unit) {
        res.insert(0, unit);
        if (unit < 10) res.insert(0, 0);
        res.insert(0, ':');
    }

    public static String[] readAll(File file) throws IOException {
        return readAll(new FileReader(file));
    }

    public static String[] readAll(InputStream is) throws IOException {
        return readAll(new InputStreamReader(is));
    }

    /**
     * Returns each line without its terminator, or an empty array for empty input; the reader is
     * closed even on failure.
     */
    public static String[] readAll(InputStreamReader is) throws IOException {
        LineNumberReader reader = new LineNumberReader(is);
        try {
            List<String> list = new ArrayList<String>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                list.add(line);
            }
            return list.toArray(new String[0]);
        } finally {
            Utility.close(reader);
        }
    }

    /**
     * A first pass sums the lengths to size the result, then the arrays are copied in order; {a,b}
     * and {c} give {a,b,c}.
     */
    public static String[] cat(String[][] args) {
        int len = 0;
        for (String[] arg : args) {
            len += arg.length;
        }
        String[] res = new String[len];
        int idx = 0;
        for (String[] arg : args) {
            System.arraycopy(arg, 0, res, idx, arg.length);
            idx += arg.length;
        }
        return res;
    }

    public static final boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("win");

    /**
     * Uses '/' separators and, on Windows, drops a leading drive, so C:\dir\f becomes /dir/f; a
     * path of three characters or fewer, such as a bare drive root, keeps its drive.
     */
    public static String getAbsolutePath(File file) {
        String path = file.getAbsolutePath();
        path = path.replace('\\', '/');
        if (isWindows && path.length() > 3 && path.charAt(1) == ':') {
            return path.substring(2);
        } else {
            return path;
        }
    }

    /**
     * Falls back to the absolute path if canonicalising fails, so it never throws; the error
     * messages above rely on this.
     */
    public static String getCanonicalPath(File file) {
        try {
            return getAbsolutePath(file.getCanonicalFile());
        } catch (IOException e) {
            return getAbsolutePath(file);
        }
    }

    /**
     * Keeps only readable subdirectories, sorted by String.compareTo on the name, which is
     * case-sensitive.
     */
    public static File[] getDirectories(File directory) {
        File[] listFiles = directory.listFiles();
        List<File> list = new ArrayList<File>();
        for (File file : listFiles) {
            if (file.isDirectory() && file.canRead()) list.add(file);
        }
        listFiles = list.toArray(new File[0]);
        Arrays.sort(listFiles, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return listFiles;
    }

    public static void write(byte[] bytes, File file) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            out.write(bytes);
            out.flush();
        } finally {
            Utility.close(out);
        }
    }

    /**
     * Properties.load reads the stream as ISO 8859-1; the stream is closed whether or not loading
     * succeeds.
     */
    public static Properties loadProperties(File file) throws FileNotFoundException, IOException {
        Properties properties = new Properties();
        FileInputStream input = new FileInputStream(file);
        try {
            properties.load(input);
        } finally {
            Utility.close(input);
        }
        return properties;
    }

    /**
     * Appends today's date as yyyyMMdd; Calendar months count from zero, hence the +1, and March 5
     * appends 0305 after the year.
     */
    public static void getDateString(final StringBuffer buffer) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        buffer.append(calendar.get(Calendar.YEAR));
        if (month < 10)
            buffer.append('0');

        buffer.append(month);
        if (day < 10)
            buffer.append('0');

        buffer.append(day);
    }

    /**
     * Appends hour, a dash, then minute, with no zero padding, so 9:05 appends 9-5.
     */
    public static void getTimeString(final StringBuffer buffer) {
        buffer.append(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        buffer.append('-').append(Calendar.getInstance().get(Calendar.MINUTE));
    }
}
