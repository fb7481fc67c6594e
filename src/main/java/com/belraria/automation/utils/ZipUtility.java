/*
 * Extracts a zip archive into a directory and builds a zip archive from a directory tree. unzip
 * resolves each entry against the target directory by canonical path and refuses any entry that
 * would land outside it. Each static zip overload opens a private instance around a
 * ZipOutputStream and hands it to the static zipAll. That method recurses through the tree with
 * the instance zipAll, writes one entry per regular file through addFile, and closes the stream in
 * a finally block. Entry names use '/' and are relative to the root directory unless wholePath is
 * set.
 */
package com.belraria.automation.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtility {
    /**
     * Directory entries only create directories. File entries also create any missing parent
     * directories, since an archive need not hold entries for them. The archive is closed even
     * when an entry is rejected or a copy fails, but files already written stay on disk.
     */
    public static void unzip(File srcZipFile, File destDir) throws IOException {
        ZipFile zipFile = new ZipFile(srcZipFile);
        try {
            // The trailing separator stops the prefix test below from accepting a sibling: for a
            // target of /out, a file at /out2/x does not start with /out/.
            String destPath = destDir.getCanonicalPath();
            if (!destPath.endsWith(File.separator)) {
                destPath += File.separator;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Names in the archive use '/', and converting them lets File parse the name on
                // systems with another separator.
                File file = new File(destDir, entry.getName().replace('/', File.separatorChar));
                String filePath = file.getCanonicalPath();
                // The canonical path resolves any '..' parts, so an entry named ../x under /out
                // becomes /x and fails the prefix test. The second test lets through an entry that
                // resolves to the target directory itself.
                if (!filePath.startsWith(destPath) && !(filePath + File.separator).equals(destPath)) {
                    throw new IOException("zip entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Utility.mkdirs(file);
                    continue;
                }
                File parentFile = file.getParentFile();
                Utility.mkdirs(parentFile);
                InputStream in = zipFile.getInputStream(entry);
                Utility.copy(in, new FileOutputStream(file), true);
            }
        } finally {
            zipFile.close();
        }
    }

    public static void zip(File zipFile, File rootDir) throws IOException {
        zip(zipFile, rootDir, null, false);
    }

    /**
     * level goes to ZipOutputStream.setLevel, so it must be a level the Deflater accepts.
     */
    public static void zip(File zipFile, File rootDir, int level, boolean wholePath) throws IOException {
        assert (zipFile != null);
        assert (rootDir != null);
        ZipUtility zip = new ZipUtility(new FileOutputStream(zipFile), level);
        zipAll(zip, rootDir, null, wholePath);
    }

    public static void zip(File zipFile, File rootDir, int level, FileFilter filter, boolean wholePath)
            throws IOException {
        assert (zipFile != null);
        assert (rootDir != null);
        ZipUtility zip = new ZipUtility(new FileOutputStream(zipFile), level);
        zipAll(zip, rootDir, filter, wholePath);
    }

    public static void zip(File zipFile, File rootDir, FileFilter filter, boolean wholePath) throws IOException {
        assert (zipFile != null);
        assert (rootDir != null);
        ZipUtility zip = new ZipUtility(new FileOutputStream(zipFile));
        zipAll(zip, rootDir, filter, wholePath);
    }

    /**
     * Closing in finally finishes the archive even when the walk throws partway through.
     */
    private static void zipAll(ZipUtility zip, File rootDir, FileFilter filter, boolean wholePath) throws IOException {
        try {
            zip.zipAll(rootDir, getRootDirectoryPath(wholePath, rootDir), filter);
        } finally {
            zip.close();
        }
    }

    /**
     * Returns null when wholePath is set, which tells createPath to keep the full canonical path.
     * Otherwise the prefix ends with '/', so C:\data becomes C:/data/ and stripping it leaves no
     * leading slash.
     */
    private static String getRootDirectoryPath(boolean wholePath, File rootDir) {
        if (wholePath) {
            return null;
        }
        String rootDirPath = Utility.getCanonicalPath(rootDir).replace('\\', '/');
        if (!rootDirPath.endsWith("/")) {
            rootDirPath += "/";
        }
        return rootDirPath;
    }

    /**
     * The filter is applied at every level, subdirectories included, so a filter that rejects a
     * directory also skips everything in it. Directories get no entries of their own, so an empty
     * directory is left out of the archive.
     */
    private void zipAll(File file, String rootPath, FileFilter filter) throws IOException {
        if (!file.exists() || !file.isDirectory() || !file.canRead()) {
            throw new IOException("can't read dircetory: " + Utility.getCanonicalPath(file));
        }
        File[] files = (filter == null) ? file.listFiles() : file.listFiles(filter);
        for (int i = 0; i < files.length; ++i) {
            File f = files[i];
            if (f.exists()) {
                if (f.isFile()) {
                    addFile(f, rootPath);
                } else if (f.isDirectory()) {
                    zipAll(f, rootPath, filter);
                }
            }
        }
    }

    private ZipUtility(OutputStream out) {
        assert (out != null);
        zos = new ZipOutputStream(out);
    }

    private ZipUtility(OutputStream out, int compressionLevel) {
        this(out);
        zos.setLevel(compressionLevel);
    }

    /**
     * A file that cannot be read still gets an entry, with no data, because getInputStream then
     * returns null.
     */
    private void addFile(File file, String rootPath) throws IOException {
        String filePath = createPath(file, rootPath);
        ZipEntryUnit zeu = new ZipEntryUnit(filePath, file);
        ZipEntry entry = new ZipEntry(zeu.name);
        // time stays -1 for unreadable files, so only real modification times are copied. It is
        // set before the entry's header is written.
        if (zeu.time > 0) {
            entry.setTime(zeu.time);
        }
        zos.putNextEntry(entry);
        InputStream is = zeu.getInputStream();
        if (is != null) {
            int len;
            while ((len = is.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
            is.close();
        }
        zos.closeEntry();
    }

    /**
     * The prefix is cut by length alone, so the file must lie under rootDirPath: with root /data/
     * and file /data/a/b.txt the name is a/b.txt.
     */
    private String createPath(File file, String rootDirPath) {
        String filePath = Utility.getCanonicalPath(file).replace('\\', '/');
        if (rootDirPath != null) {
            filePath = filePath.substring(rootDirPath.length());
        }
        return filePath;
    }

    private void close() throws IOException {
        zos.close();
    }

    private final byte[] buf = new byte[1024];
    private final ZipOutputStream zos;

    /**
     * Holds the entry name, with a trailing '/' added for directories, plus the file to read and
     * its modification time. Equality and hashing go by name only.
     */
    private static class ZipEntryUnit {

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ZipEntryUnit)) {
                return false;
            }
            return this.name.equals(((ZipEntryUnit) obj).name);
        }

        public ZipEntryUnit(String name, File file) {
            // zip entry name
            if (file.isDirectory() && !name.endsWith("/")) {
                this.name = name + "/";
            } else {
                this.name = name;
            }

            // the file
            if (file.exists() && file.isFile() && file.canRead()) {
                this.inputFile = file;
                this.time = file.lastModified();
            } else {
                this.inputFile = null;
            }

            // the input stream
            this.stream = null;
        }

        InputStream getInputStream() {
            if (stream != null) {
                return stream;
            }

            if (inputFile != null) {
                try {
                    return new BufferedInputStream(new FileInputStream(inputFile));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }

            return null;
        }

        final String name;
        long time = -1;
        private final File inputFile;
        private final InputStream stream;
    }
}
