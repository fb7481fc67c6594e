/*
 * Attaches StandInDevice machines under a temp dir, connects through NovacomUtility, and checks
 * what the setup helpers install and what screen capture returns. tearDown cleans up the dir the
 * test made, so each test assigns dir before anything that can fail.
 */
package com.belraria.nova.robodevice.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.StandInDevice;
import com.belraria.automation.common.DeviceType;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import org.apache.sanselan.Sanselan;
import org.junit.After;
import org.junit.Test;

/**
 * Screenshots and pushed files on a stand-in castle and emulator.
 */
public class ScreenshotTest {
    private File dir;

    @After
    public void tearDown() throws Exception {
        StandInDevice.cleanUp(dir);
    }

    @Test
    public void screenOfACastleAndAnEmulator() throws Exception {
        dir = Utility.createTempDir("screen-", ".tmp");
        // Both machine types yield a 320×480 image, but only the emulator gets the FB2PPM.tmp file
        // and the executable fb2ppm.sh.
        for (String machine : new String[] { "castle", "emulator" }) {
            File root = StandInDevice.make(dir, machine + "1");
            StandInDevice.attach(machine + ":" + root);
            INovacomDevice novacom = NovacomUtility.connect(null);
            FB2PPMService.installFbtoppm(novacom);
            BufferedImage screen = Sanselan.getBufferedImage(FB2PPMService.getBytes(novacom));
            assertEquals(320, screen.getWidth());
            assertEquals(480, screen.getHeight());
            assertTrue(new File(root, "tmp/fbtoppm").canExecute());
            assertEquals("emulator".equals(machine), new File(root, "tmp/FB2PPM.tmp").isFile());
            assertEquals("emulator".equals(machine), new File(root, "tmp/fb2ppm.sh").canExecute());
        }
    }

    @Test
    public void filesPushedFromTheClassPath() throws Exception {
        dir = Utility.createTempDir("setup-", ".tmp");
        File root = StandInDevice.make(dir, "phone1");
        StandInDevice.attach("castle:" + root);
        INovacomDevice novacom = NovacomUtility.connect(null);
        // Copies fbtoppm from the class path into /tmp with mode 700.
        new FileSetupWrapper("/tmp", "fbtoppm", "700").setup(novacom);
        new DeviceFileSetup("/var", "fbtoppm", DeviceType.Emulator).setup(novacom);
        // stat -c %A prints a file-type character followed by the nine permission characters;
        // substring(1) drops the type.
        assertEquals("rwx------", StandInDevice.exec(Arrays.asList("stat", "-c", "%A", new File(root, "tmp/fbtoppm")
                .getPath())).output.trim().substring(1));
        // For the Emulator type, /var/fbtoppm is a shell script rather than the copy placed in
        // /tmp.
        assertTrue(Utility.readAll(new File(root, "var/fbtoppm"))[0].startsWith("#!/bin/sh"));
        // Each octal digit maps to one rwx triple: 7 gives rwx and 5 gives r-x.
        assertEquals("rwxr-xr-x", FileSetupWrapper.convertMod("755"));
    }
}
