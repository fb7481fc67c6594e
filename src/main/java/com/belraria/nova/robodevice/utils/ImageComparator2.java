/*
 * Compares images by running an external program bundled as a class resource. At construction each
 * cropped gold is written as a PPM file into a per-instance temp directory under a shared root.
 * compare writes the cropped candidate the same way, runs the program against each gold in turn,
 * and returns on the first score within FAILING_PERCENTAGE of imageSize. The candidate file is
 * removed after every call, and cleanup removes the whole directory, so cleanup belongs after the
 * last compare.
 */
package com.belraria.nova.robodevice.utils;

import com.belraria.automation.common.DeviceType;
import com.belraria.automation.utils.ProcessRunner;
import com.belraria.automation.utils.Utility;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;

public class ImageComparator2 extends AbstractImageComparator 
{
    private static File rootTmpDir;
    /**
     * Affects only instances built afterwards. If it is never called, the first constructor
     * creates a root once and all instances share it.
     */
    public static void setRootTmpDir(File rootTmpDir)
    {
        ImageComparator2.rootTmpDir = rootTmpDir;
    }
    
    private final static HashMap<Object, Object> HASH_MAP = new HashMap<Object, Object>(); // for use with Sanselan
    private final static int FAILING_PERCENTAGE = 5;
    private final static int FUZZY = 10;
    private static String COMPARE_PROGRAM;
    private File tmpDir;
    private File[] newGolds;
    private int imageSize = -1;

    public ImageComparator2(File[] goldFiles, Rectangle region, Rectangle[] exclusions, DeviceType deviceType) throws ImageReadException, IOException, ImageWriteException 
    {
        super(goldFiles, region, exclusions, deviceType);
        if (rootTmpDir == null)
            rootTmpDir = Utility.createTempDir("robo-test-", ".tmp");
        tmpDir = Utility.createTempDir("wait-for-", rootTmpDir);
        newGolds = new File[goldFiles.length];
        for (int i = 0; i < this.images.length; i++) 
        {
            // Only the first gold sets the size, counting three values per pixel, so a 100 × 100
            // crop gives 30000.
            if (imageSize < 0) imageSize = this.images[i].getHeight() * this.images[i].getWidth() * 3;
            newGolds[i] = write(this.images[i]);
        }
    }
    
    @Override
    public void compare(BufferedImage image) throws IOException, ComparisonFailedException {
        image = cropImage(image);
        File target = write(image);
        int score = 0;
        try
        {
            for (int i = 0; i < newGolds.length; i++) 
            {
                File gold = newGolds[i];
                score = compare(gold, target);
                // With imageSize 30000, a score of 1500 gives 5 and passes, while 1800 gives 6 and
                // moves on to the next gold.
                if (100 * score / imageSize <= FAILING_PERCENTAGE) return;
            }
            System.out.println("FAILED ---------------------------");
            // score here is the last gold's result, and it stays 0 when there are no golds.
            System.out.println("score = " + score + " size = " + imageSize  + " (score*100/imageSize) = " +  (100 * score / imageSize));
            throw new ComparisonFailedException();
        }
        finally
        {
            // Runs on pass and on failure, so candidate files are not left behind in tmpDir.
            target.delete();
        }
    }
    
    public void cleanup() 
    {
        try
        {
            Utility.recursiveDelete(this.tmpDir);
        }
        catch (IOException e)
        {
            //  Do nothing
        }
    }

    /**
     * Runs the program with an absolute-error metric, a 10% fuzz and null as the final argument,
     * then reads the score from its standard error. Empty stderr counts as 0, and any other
     * non-integer text makes parseInt throw NumberFormatException.
     */
    private int compare(File gold, File target) throws IOException 
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getCompareProgram()).append(" -metric AE -fuzz ").append(FUZZY).append("% ");
        buffer.append(Utility.getCanonicalPath(gold)).append(" ").append(Utility.getCanonicalPath(target)).append(" null");
        
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        ByteArrayOutputStream std = new ByteArrayOutputStream();
        String cmd = buffer.toString();
        new ProcessRunner(cmd, std, err).exec();
        String score = new String(err.toByteArray()).trim();
        if (score.length() == 0) return 0;
        return Integer.parseInt(score);
    }

    private String getCompareProgram() throws IOException 
    {
        // The program is extracted once, from a resource next to this class, into a temp file
        // removed on exit and made executable, for its owner alone, with chmod.
        if (COMPARE_PROGRAM == null)
        {
            File file = File.createTempFile("compare-", ".exe");
            file.deleteOnExit();
            InputStream is = getClass().getResourceAsStream("compare.exe");
            Utility.copy(is, new FileOutputStream(file), true);
            COMPARE_PROGRAM = Utility.getCanonicalPath(file);
            new ProcessRunner("/bin/chmod 700 " + COMPARE_PROGRAM, new ByteArrayOutputStream(), new ByteArrayOutputStream()).exec();
        }
        return COMPARE_PROGRAM;
    }

    private File write(BufferedImage image) throws IOException 
    {
        // Each call creates a new, uniquely named file in tmpDir, and Sanselan write errors are
        // rewrapped as IOException.
        File tmpFile = File.createTempFile("imge-", ".ppm", tmpDir);
        try
        {
            Sanselan.writeImage(image, tmpFile, ImageFormat.IMAGE_FORMAT_PPM, HASH_MAP);
            return tmpFile;
        }
        catch (ImageWriteException e)
        {
            throw new IOException(e.toString());
        }
    }
}
