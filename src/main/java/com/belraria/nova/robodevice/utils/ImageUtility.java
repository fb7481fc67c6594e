/*
 * Prepares screenshots for comparison by painting exclusion rectangles a solid color and then
 * cutting out a region. The painting is done on the image passed in, so the caller's image is
 * changed, and crop returns a subimage that shares that image's pixel data.
 */
package com.belraria.nova.robodevice.utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

public abstract class ImageUtility 
{ 
    public static BufferedImage crop(BufferedImage image, Rectangle region, List<Rectangle> exclusions) 
    {
        // Exclusions use full-image coordinates because they are painted before the region is cut
        // out.
        return blankout(image, exclusions, Color.BLACK).getSubimage(region.x, region.y, region.width, region.height);
    }

    public static BufferedImage blankout(BufferedImage image, List<Rectangle> exclusions, Color color) 
    {
        // exclusions may be null
        if (exclusions != null)
        {
            Graphics g = image.createGraphics();
            blankout(g, exclusions, color);
            g.dispose();
        }
        return image;
    }

    public static void blankout(Graphics g, List<Rectangle> exclusions, Color color) 
    {
        // exclusions may be null
        if (exclusions != null)
        {
            g.setColor(color);
            for (Rectangle rec : exclusions)
                g.fillRect(rec.x, rec.y, rec.width, rec.height);
        }
    }
}
