/*
 * Static helpers that give the screen size and default capture rectangle for each device type.
 * Castle values are the fallback for null or other types.
 */
package com.belraria.nova.robodevice.common;

import com.belraria.automation.common.DeviceType;

import java.awt.Dimension;
import java.awt.Rectangle;

public abstract class DeviceOption
{
	public static final Dimension CASTLE_SIZE = new Dimension(320, 480);
	public static final Dimension PIXIE_SIZE = new Dimension(320, 400);

	public static final String TMP_DIR_ON_DEVICE = "/tmp";

	public static Dimension getScreenSize(DeviceType deviceType)
	{
		if (deviceType != null)
		{
			switch (deviceType)
			{
				case Castle:
					return CASTLE_SIZE;
				case Pixie:
					return PIXIE_SIZE;
			}
		}

		return CASTLE_SIZE;		
	}
	
	private static int getImageMask(DeviceType deviceType)
	{
		if (deviceType != null)
		{
			switch (deviceType)
			{
				case Castle:
					return 30;
				case Pixie:
					return 25;
			}
		}
		return 30;
	}

	/**
	 * A null rectangle becomes the full width, shortened by the mask at top and bottom: Pixie at
	 * 320x400 gives (0, 25, 320, 350). A given rectangle is returned unchanged.
	 */
	public static Rectangle getDefaultRectangle(DeviceType deviceType, Rectangle rectangle, int width, int height)
	{
		if (rectangle == null)
		{
			final int imageMask = getImageMask(deviceType);
			return new Rectangle(0, imageMask, width, height - 2 * imageMask);
		}
		return rectangle;
	}
}
