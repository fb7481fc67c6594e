package com.belraria.automation.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.OnStandInDevice;
import com.belraria.automation.StandInDevice;
import com.belraria.automation.Windows;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomController;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovaDeviceInfo;
import com.belraria.novacom.Novacom;
import com.belraria.novacom.NovacomException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.Test;

/**
 * NovacomUtility's calls on a stand-in device.
 */
public class NovacomUtilityTest extends OnStandInDevice {

    private String read(String path) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File(phone, path).toPath()));
    }

    @Test
    public void runningProgramsAndMovingFiles() throws Exception {
        assertEquals("a b\n", NovacomUtility.run(novacom, "/bin/echo", "a b"));
        // The elapsed-time check below shows that a timed-out program is not waited for: sleep
        // asks for 10 s, yet the call must fail within 5 s.
        long start = System.currentTimeMillis();
        try {
            NovacomUtility.run(novacom, "/bin/sleep", "10", 500);
            fail();
        } catch (IOException e) {
            assertEquals("/bin/sleep timeout (500 ms)", e.getMessage());
        }
        assertTrue(System.currentTimeMillis() - start < 5000);
        File out = new File(dir, "out/build.txt");
        // Standard output goes to a local file instead of being returned.
        NovacomUtility.run(novacom, "/bin/cat", new String[] { "/etc/palm-build-info" }, out.getPath(), 5000);
        assertTrue(Utility.readAll(out)[0].startsWith("BUILDNAME="));

        File local = StandInDevice.write(dir, "local.txt", "from a file");
        NovacomUtility.putFile(novacom, "/tmp/a.txt", local);
        NovacomUtility.putFile(novacom, "/tmp/b.txt", new ByteArrayInputStream("from a stream".getBytes()));
        assertEquals("from a file", read("tmp/a.txt"));
        // getFile has three forms: bytes returned, written to a File, or written to a path given
        // as a string.
        assertEquals("from a stream", new String(NovacomUtility.getFile(novacom, "/tmp/b.txt")));
        NovacomUtility.getFile(novacom, "/tmp/a.txt", new File(dir, "a.txt"));
        NovacomUtility.getFile(novacom, "/tmp/b.txt", new File(dir, "got/b.txt").getPath());
        assertEquals("from a file", Utility.readAll(new File(dir, "a.txt"))[0]);
        assertEquals("from a stream", Utility.readAll(new File(dir, "got/b.txt"))[0]);
        try {
            NovacomUtility.getFile(novacom, "/tmp/none.txt");
            fail();
        } catch (com.belraria.novacom.NovacomException e) {
            // A missing device file is reported as a NovacomException with code -99, not as an
            // IOException.
            assertEquals(-99, e.getErrorCode());
        }

        Utility.mkdirs(new File(phone, "var/log/reports/minicores/old"));
        StandInDevice.write(phone, "var/log/reports/minicores/core1", "x");
        StandInDevice.write(phone, "var/log/reports/minicores/core2", "x");
        // getDirectories returns only subdirectories and getFilesInDirectory only plain files,
        // both as full device paths; a trailing slash on the argument doesn't change the result.
        assertEquals(Arrays.asList("/var/log/reports/minicores/old"),
                NovacomUtility.getDirectories(novacom, "/var/log/reports/minicores"));
        assertEquals(Arrays.asList("/var/log/reports/minicores/core1", "/var/log/reports/minicores/core2"),
                NovacomUtility.getFilesInDirectory(novacom, "/var/log/reports/minicores/"));
        assertTrue(NovacomUtility.getFilesInDirectory(novacom, "/var/javaoom").isEmpty());
        // An empty or missing directory gives an empty list, not an error.
        assertTrue(NovacomUtility.getFilesInDirectory(novacom, "/no/such").isEmpty());
        NovacomUtility.deleteMinicores(novacom);
        // deleteMinicores removes the core files but leaves the "old" subdirectory.
        assertEquals(Arrays.asList("old"), Arrays.asList(new File(phone, "var/log/reports/minicores").list()));
    }

    @Test
    public void deviceFactsAndSettings() throws Exception {
        StandInDevice.write(phone, "etc/palm-build-info", "BUILDNAME=Nova\nBUILDNUMBER=1234\n");
        StandInDevice.reply(phone, "luna://com.belraria.preferences/systemProperties/Get",
                "{\"com.belraria.properties.boardType\":\"castle+\",\"returnValue\":true}");
        assertEquals("1234", NovacomUtility.getBuildNumber(novacom));
        // The board type "castle+" becomes "CASTLE-Plus" after the build number.
        assertEquals("1234-CASTLE-Plus", NovacomUtility.getBuildAndDevice(novacom));
        assertEquals("STANDIN0001", NovacomUtility.getSerialNumber(novacom));
        JSONObject tokens = NovacomUtility.getTokens(novacom);
        assertEquals("STANDIN0001", tokens.getString("PalmSN"));
        assertEquals("castle", tokens.getString("DMMODEL"));

        StandInDevice.write(phone, "etc/palm-build-info", "BUILDNAME=Nova\n");
        try {
            NovacomUtility.getBuildNumber(novacom);
            fail();
        } catch (IOException e) {
            assertEquals("Can't find build number in /etc/palm-build-info", e.getMessage());
        }
        // An empty PalmSN token file counts as missing.
        StandInDevice.write(phone, "tmp/tokens/PalmSN", "");
        try {
            NovacomUtility.getSerialNumber(novacom);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Can't find /tmp/tokens/"));
        }

        // From here on, each luna-send call is appended to this log as one line.
        File log = StandInDevice.logLunaSend(phone);
        NovacomUtility.skipFirstUse(novacom);
        assertTrue(new File(phone, "var/luna/preferences/ran-first-use").isFile());
        NovacomUtility.makeFileSystemWritable(novacom);
        Utility.mkdirs(new File(phone, "usr/palm/frameworks/mojo/submissions/300"));
        assertEquals(Arrays.asList("/usr/palm/frameworks/mojo/submissions/300"),
                NovacomUtility.getSubmissionDirectories(novacom));
        NovacomUtility.forceJavaScriptGC(novacom);
        // The first logged call is the GC request; skipFirstUse and makeFileSystemWritable add no
        // line before it.
        assertEquals("palm://com.belraria.lunastats/gc -n 1 {}", Utility.readAll(log)[0]);

        StandInDevice.reply(phone, "palm://com.belraria.x/y", "Reply: {\"a\":1}");
        // The "Reply: " prefix is stripped before the JSON is parsed; the service URL ends with a
        // slash here but not in the next call.
        assertEquals(1, NovacomUtility.lunaSend(novacom, "palm://com.belraria.x/", "y", new JSONObject()).getInt("a"));
        StandInDevice.reply(phone, "palm://com.belraria.x/y", "no reply");
        try {
            NovacomUtility.lunaSend(novacom, "palm://com.belraria.x", "y", new JSONObject());
            fail();
        } catch (IOException e) {
            // Any reply without the prefix is an error, and the message keeps the reply's trailing
            // newline.
            assertEquals("Luna-send returns: no reply\n", e.getMessage());
        }
        // Both calls log the same URL, so a trailing slash on the service and a missing one give
        // one slash before the method.
        assertArrayEquals(new String[] { "palm://com.belraria.x/y -n 1 {}", "palm://com.belraria.x/y -n 1 {}" },
                Arrays.copyOfRange(Utility.readAll(log), 1, 3));
    }

    @Test
    public void devicePickerConnectsOnceForADevicesLabel() throws Exception {
        final INovacomController controller = Novacom.getController();
        final AtomicInteger connects = new AtomicInteger();
        // Wraps the real controller and counts only connectToDevice calls, so the test can see how
        // often the dialog connects.
        final INovacomController counting = new INovacomController() {
            public NovaDeviceInfo[] getDeviceList() throws NovacomException {
                return controller.getDeviceList();
            }

            public INovacomDevice connectDefaultDevice() throws NovacomException {
                return controller.connectDefaultDevice();
            }

            public INovacomDevice connectToDevice(NovaDeviceInfo info) throws NovacomException {
                connects.incrementAndGet();
                return controller.connectToDevice(info);
            }
        };
        final NovaDeviceInfo[] devices = controller.getDeviceList();
        // The dialog is built on another thread so that this thread can go on to find and drive it
        // while it is open.
        new Thread(new Runnable() {
            public void run() {
                new NovacomSelectionDialog(counting, devices);
            }
        }).start();
        JDialog picker = Windows.waitForDialog("Select a device");
        final JList list = Windows.find(picker, JList.class);
        final String[] labels = new String[3];
        // The first element's label is read three times on the Swing event thread, where list
        // models should be touched.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < labels.length; i++)
                    labels[i] = list.getModel().getElementAt(0).toString();
            }
        });
        assertEquals("[Palm Pre]    STANDIN0001 ( phone1)", labels[2]);
        // Three label reads yet one connect: the label's device data is fetched once.
        assertEquals(1, connects.get());
        Windows.click(Windows.button(picker, "Cancel"));
    }
}
