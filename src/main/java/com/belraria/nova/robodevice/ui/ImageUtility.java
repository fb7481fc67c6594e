/*
 * Static image helpers that paint rectangles over excluded areas and crop an image to a region.
 */
package com.belraria.nova.robodevice.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

public abstract class ImageUtility {
	public static BufferedImage crop(BufferedImage image, Rectangle region, List<Rectangle> exclusions){
		// Exclusions are painted black onto the passed image itself before getSubimage, and the
		// subimage shares its pixels with that image.
		return blankout(image, exclusions, Color.BLACK).getSubimage(region.x, region.y, region.width, region.height);
	}
	public static BufferedImage blankout(BufferedImage image, List<Rectangle> exclusions, Color color){
		// A null list leaves the image untouched.
		if(exclusions!=null){
			Graphics graphics=image.createGraphics();
			blankout(graphics, exclusions, color);
			graphics.dispose();
		}
		return image;
	}
	public static void blankout(Graphics graphics, List<Rectangle> exclusions, Color color){
		if(exclusions!=null){
			graphics.setColor(color);
			for(Rectangle rectangle: exclusions){
				graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			}
		}
	}
}
