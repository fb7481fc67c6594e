/*
 * Navigates an unzipped data tree: the root holds bucket directories, each holding sample
 * directories named by timestamp. nextDataDirectory walks the numeric-named sample directories
 * bucket by bucket. find picks a sample directory for a given time and gathers a window around it
 * that may span several buckets. All time matching compares names as strings, so it follows
 * numeric order only while names have the same number of digits.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataDirectoryReader3 {
    /**
     * The first bucket's listing is loaded here, so nextBucketIndex is already 1 when
     * nextDataDirectory first runs.
     */
    public DataDirectoryReader3(File root) {
        buckets = Utility.getDirectories(root);
        if (buckets.length > 0) {
            currentDirectories = numberOnly(Utility.getDirectories(buckets[nextBucketIndex++]));
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    public File nextDataDirectory() {
        if (!hasMore) {
            return null;
        }
        // Buckets without data directories are passed over.
        while (currentDirectoryIndex >= currentDirectories.length) {
            if (nextBucketIndex >= buckets.length) {
                hasMore = false;
                return null;
            }
            currentDirectories = numberOnly(Utility.getDirectories(buckets[nextBucketIndex++]));
            currentDirectoryIndex = 0;
        }
        try {
            return currentDirectories[currentDirectoryIndex++];
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Keeps only directories whose whole name parses as a long, e.g. "1700000000000" stays and
     * "logs" is dropped. Only the sequential walk filters this way, and find uses unfiltered
     * listings.
     */
    private File[] numberOnly(File[] directories) {
        List<File> list = new ArrayList<File>();
        for (File dir : directories) {
            try {
                String name = dir.getName();
                Long.parseLong(name);
                list.add(dir);
            } catch (NumberFormatException e) {
            }
        }
        return list.toArray(new File[0]);
    }

    public List<File> find(int chunkSize, long timeInMilli) throws IOException {
        // The decimal text of the time is what gets compared with directory names.
        String time = new StringBuilder().append(timeInMilli).toString();
        return find(chunkSize, time);
    }

    List<File> find(int chunkSize, String time) throws IOException {
        int idx = findBucket(buckets, time);
        return getData(buckets, idx, time, chunkSize);
    }

    /**
     * The pivot is the first directory whose name is not below time, or the last one when every
     * name is below it. With "100", "200" and "300", time "150" picks "200" and time "350" picks
     * "300". Up to chunkSize directories are added on each side, so the list holds at most
     * 2*chunkSize+1 in ascending order. findBucket only returns non-empty buckets, which keeps
     * pivot in range.
     */
    private static List<File> getData(File[] roots, int idxToRoots, String time, int chunkSize) {
        File[] directories = Utility.getDirectories(roots[idxToRoots]);
        int pivot = directories.length - 1;
        for (int i = 0; i < directories.length; ++i) {
            int num = time.compareTo(directories[i].getName());
            if (num <= 0) {
                pivot = i;
                break;
            }
        }
        List<File> list = new LinkedList<File>();
        list.add(directories[pivot]);
        getPrev(list, chunkSize, roots, directories, idxToRoots, pivot);
        getPost(list, chunkSize, roots, directories, idxToRoots, pivot);
        return list;
    }

    /**
     * Appends the chunkSize directories that follow the pivot, moving into later buckets as each
     * runs out. It stops early at the end of the last bucket.
     */
    private static void getPost(
        List<File> list,
        int chunkSize,
        File[] roots,
        File[] directories,
        int idxToRoots,
        int pivot) {
        int currentSize = 0;
        int currentRootIndex = idxToRoots;
        int currentBucketIdx = pivot;
        File[] currentBucket = directories;
        while (currentSize < chunkSize) {
            ++currentBucketIdx;
            // Empty buckets are passed over.
            while (currentBucketIdx >= currentBucket.length) {
                ++currentRootIndex;
                if (currentRootIndex >= roots.length) {
                    return;
                }
                currentBucket = Utility.getDirectories(roots[currentRootIndex]);
                currentBucketIdx = 0;
            }
            ++currentSize;
            list.add(currentBucket[currentBucketIdx]);
        }
    }

    /**
     * Works like getPost, but backwards. Inserting at index 0 keeps the list ascending.
     */
    private static void getPrev(List<File> list,
                                int chunkSize,
                                File[] roots,
                                File[] directories,
                                int idxToRoots,
                                int pivot) {
        int currentSize = 0;
        int currentRootIndex = idxToRoots;
        int currentBucketIdx = pivot;
        File[] currentBucket = directories;
        while (currentSize < chunkSize) {
            --currentBucketIdx;
            // Empty buckets are passed over.
            while (currentBucketIdx < 0) {
                --currentRootIndex;
                if (currentRootIndex < 0) {
                    return;
                }
                currentBucket = Utility.getDirectories(roots[currentRootIndex]);
                currentBucketIdx = currentBucket.length - 1;
            }
            ++currentSize;
            list.add(0, currentBucket[currentBucketIdx]);
        }
    }

    /**
     * Assumes each bucket lists its directories in ascending name order. Empty buckets are
     * skipped. A time in the gap between two buckets returns the later bucket. A time after the
     * last directory, or no directories at all, throws.
     */
    static int findBucket(File[] roots, String time) throws IOException {
        for (int i = 0; i < roots.length; ++i) {
            File[] directories = Utility.getDirectories(roots[i]);
            if (directories.length == 0) {
                continue;
            }
            String first = directories[0].getName();
            int firstNumber = time.compareTo(first);
            // In a later bucket, the earlier non-empty buckets have already found the time past
            // their ends, so it lies in the gap and this bucket is chosen.
            if (firstNumber < 0) {
                if (i == 0) {
                    throw new IOException(time + " is before data collection started");
                }
                return i;
            }
            if (firstNumber == 0) { // it is smack too at the beginning
                return i;
            }
            String last = directories[directories.length - 1].getName();
            int lastNumber = time.compareTo(last);
            // A time between the first and last names, inclusive, belongs to this bucket.
            if (lastNumber <= 0) {
                return i;
            }
            if (i == roots.length - 1) {
                throw new IOException(time + " is after data collection ended");
            }
        }
        // Reached when there are no buckets, none has directories, or the buckets after the last
        // non-empty one are all empty.
        throw new IOException(time + " is after data collection ended");
    }

    /**
     * buckets is read once in the constructor; the other fields are cursor state for
     * nextDataDirectory only.
     */
    private File[] buckets;
    private int nextBucketIndex;
    private File[] currentDirectories;
    private int currentDirectoryIndex;
    private boolean hasMore;
}
