/*
 * Performs the gold-image check pixel by pixel in Java. The candidate is cropped the same way as
 * the golds, and its raster samples are counted against each gold in turn.
 */
package com.belraria.nova.robodevice.utils;

import com.belraria.automation.common.DeviceType;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.sanselan.ImageReadException;

/**
 * Compares raw samples and passes as soon as one gold image differs in no more than
 * errorPercentage percent of them.
 */
public class ImageComparator extends AbstractImageComparator 
{
    private int errorPercentage;

    public ImageComparator(File[] goldFiles, Rectangle region,
            Rectangle[] exclusions, int errorPercentage, DeviceType deviceType) throws ImageReadException, IOException 
    {
        super(goldFiles, region, exclusions, deviceType);
        this.errorPercentage = errorPercentage;
    }

    /**
     * Returns every band sample of the whole image, so an RGB image gives width × height × 3 ints,
     * and a difference in one channel counts as one sample.
     */
    private int[] getPixels(BufferedImage image) 
    {
        Rectangle rect = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        return image.getData(rect).getPixels(rect.x, rect.y, rect.width,
                rect.height, (int[]) null);
    }

    public void compare(BufferedImage image) throws IOException, ComparisonFailedException 
    {
        image = cropImage(image);
        for (BufferedImage gold : this.images)
        {
            try 
            {
                int[] oldPixel = getPixels(gold);
                int[] newPixel = getPixels(image);
                if (oldPixel.length != newPixel.length)
                    throw new SizeComparisonFailedException();
                int errorPixel = 0;
                for (int i = 0; i < oldPixel.length; i++) 
                {
                    if (oldPixel[i] != newPixel[i]) 
                        errorPixel++;
                }
                // Integer division truncates: 15 differing samples out of 1000 gives 1500 / 1000 =
                // 1, which passes an errorPercentage of 1.
                if (100 * errorPixel / oldPixel.length <= errorPercentage)
                    return;
            } 
            catch (RuntimeException e) 
            {
                // Runtime failures, such as an empty raster making the division above throw, are
                // reported as this type. SizeComparisonFailedException is checked, so it passes
                // through uncaught.
                throw new RectangleComparisonFailedException();
            }
        }
        throw new AbstractImageComparator.ComparisonFailedException();
    }
}
