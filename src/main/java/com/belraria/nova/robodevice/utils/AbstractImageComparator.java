/*
 * Compares a screen capture against one or more gold images. The constructor loads every gold file
 * with Sanselan, fixes the comparison region from the first image's size, and keeps each gold
 * already cropped. Subclasses implement compare and pass the candidate through cropImage, so both
 * sides share the same region and blanked exclusions. cleanup does nothing here and is a hook for
 * subclasses that hold resources.
 */
package com.belraria.nova.robodevice.utils;

import com.belraria.automation.common.DeviceType;
import com.belraria.nova.robodevice.common.DeviceOption;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;

public abstract class AbstractImageComparator 
{
    protected final Rectangle[] exclusions;
    protected Rectangle region;
    protected final BufferedImage[] images;
    private final File[] goldFiles;

    public static class ComparisonFailedException extends Exception {}
    public static class SizeComparisonFailedException extends ComparisonFailedException {}
    public static class RectangleComparisonFailedException extends ComparisonFailedException{}
    
    protected AbstractImageComparator(File[] goldFiles, Rectangle region, Rectangle[] exclusions, DeviceType deviceType) throws ImageReadException, IOException
    {
        this.exclusions = exclusions;
        this.goldFiles = goldFiles;
        this.images = new BufferedImage[goldFiles.length];
        
        for (int i = 0; i < goldFiles.length; i++)
        {
            File file = goldFiles[i];
            BufferedImage image = Sanselan.getBufferedImage(file);
            // region starts null, so only the first gold image's width and height decide it, and
            // every later gold is cropped with that same rectangle.
            if (this.region == null)
            {
                this.region = DeviceOption.getDefaultRectangle(deviceType, region, image.getWidth(), image.getHeight());
            }
            this.images[i] = cropImage(image);
        }
    }

    public abstract void compare(BufferedImage image) throws IOException, ComparisonFailedException;

    protected BufferedImage cropImage(BufferedImage image) 
    {
        return ImageUtility.crop(image, this.region, this.exclusions == null ? null : Arrays.asList(this.exclusions));
    }

    public File[] getGoldFiles() 
    {
        return this.goldFiles;
    }

    public void cleanup() {}
}
