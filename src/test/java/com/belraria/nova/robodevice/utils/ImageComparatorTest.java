/*
 * Checks the image comparators against a gold PNG written fresh for each test into its own
 * temporary folder. The test screens are synthetic 320x480 images that differ from the gold only
 * by a red block of a chosen size. The exact comparator is tried with thresholds, a comparison
 * region and exclusion rectangles. The comparator that runs a separate compare program is used
 * repeatedly, and that program file's permissions are read through reflection. Both ImageUtility
 * classes are checked for cropping with blacked-out exclusions.
 */
package com.belraria.nova.robodevice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belraria.automation.common.DeviceType;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.utils.AbstractImageComparator.ComparisonFailedException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ImageComparatorTest {
    private File dir;
    private File gold;

    /** A 320x480 screen: white, with a blue box; changed: with a red block of w x h at (100,100). */
    private static BufferedImage screen(int w, int h) {
        BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 480);
        g.setColor(Color.BLUE);
        g.fillRect(20, 200, 50, 50);
        g.setColor(Color.RED);
        // With w or h of 0 fillRect draws nothing, so screen(0, 0) is exactly the gold image.
        g.fillRect(100, 100, w, h);
        return image;
    }

    @Before
    public void setUp() throws Exception {
        dir = Utility.createTempDir("images-", ".tmp");
        gold = new File(dir, "gold.png");
        Sanselan.writeImage(screen(0, 0), gold, ImageFormat.IMAGE_FORMAT_PNG, new HashMap());
    }

    @After
    public void tearDown() throws Exception {
        Utility.recursiveDelete(dir);
    }

    /**
     * Passes only on ComparisonFailedException; a compare that returns normally reaches fail(),
     * whose AssertionError this catch does not take.
     */
    private static void assertFails(AbstractImageComparator comparator, BufferedImage image) throws Exception {
        try {
            comparator.compare(image);
            fail();
        } catch (ComparisonFailedException expected) {
        }
    }

    @Test
    public void exactComparison() throws Exception {
        // With threshold 0 the identical screen passes and a 60x60 block fails.
        ImageComparator exact = new ImageComparator(new File[] { gold }, null, null, 0, DeviceType.Castle);
        exact.compare(screen(0, 0));
        assertFails(exact, screen(60, 60));
        // red on white differs in 2 of 3 samples: 100 x 100 x 2 of the 320 x 420 x 3 samples, 4 %
        new ImageComparator(new File[] { gold }, null, null, 4, DeviceType.Castle).compare(screen(100, 100));
        // The same 100x100 change fails at threshold 3, so together with the pass at 4 the
        // difference is bracketed.
        assertFails(new ImageComparator(new File[] { gold }, null, null, 3, DeviceType.Castle), screen(100, 100));
        // a change outside the region or inside an exclusion is not seen
        new ImageComparator(new File[] { gold }, new Rectangle(0, 300, 320, 100), null, 0, DeviceType.Castle)
                .compare(screen(50, 50));
        // The exclusion spans 90 to 170 on both axes and so covers the block's 100 to 150, while
        // the region above spans y 300 to 400, wholly below the block.
        new ImageComparator(new File[] { gold }, null, new Rectangle[] { new Rectangle(90, 90, 80, 80) }, 0,
                DeviceType.Castle).compare(screen(50, 50));
    }

    @Test
    public void compareProgramComparison() throws Exception {
        ImageComparator2 comparator = new ImageComparator2(new File[] { gold }, null, null, DeviceType.Castle);
        // Five rounds check that one comparator stays usable across calls: no change and a 20x20
        // block pass with no threshold argument, and a 200x200 block fails.
        for (int i = 0; i < 5; i++) {
            comparator.compare(screen(0, 0));
            comparator.compare(screen(20, 20));
            assertFails(comparator, screen(200, 200));
        }
        // The program's permissions are read after cleanup, so cleanup must leave the file in
        // place, since reading permissions of a missing file throws.
        comparator.cleanup();
        // the extracted program in the shared temp folder is its owner's alone
        Field program = ImageComparator2.class.getDeclaredField("COMPARE_PROGRAM");
        // The field is static, so after setAccessible it is read with a null instance.
        program.setAccessible(true);
        assertEquals("rwx------", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(Paths.get((String) program.get(null)))));
    }

    @Test
    public void cropAndBlankout() {
        for (int i = 0; i < 2; i++) {
            BufferedImage image = screen(0, 0);
            Rectangle region = new Rectangle(10, 190, 100, 100);
            // Pass 0 uses the utils ImageUtility and pass 1 the ui one, and both must crop alike.
            BufferedImage cropped = i == 0 ? ImageUtility.crop(image, region, Arrays.asList(new Rectangle(20, 200, 10, 10)))
                    : com.belraria.nova.robodevice.ui.ImageUtility.crop(image, region,
                            Arrays.asList(new Rectangle(20, 200, 10, 10)));
            assertEquals(100, cropped.getWidth());
            // Cropped point (15,15) is source (25,205), inside the exclusion, which comes out
            // black; (25,25) is source (35,215), in the blue box; and (5,5) is source (15,195),
            // plain white.
            assertEquals(Color.BLACK.getRGB(), cropped.getRGB(15, 15));
            assertEquals(Color.BLUE.getRGB(), cropped.getRGB(25, 25));
            assertEquals(Color.WHITE.getRGB(), cropped.getRGB(5, 5));
            // blankout with null regions leaves the image as it was.
            ImageUtility.blankout(image, null, Color.GREEN);
            assertEquals(Color.WHITE.getRGB(), image.getRGB(0, 0));
        }
    }
}
