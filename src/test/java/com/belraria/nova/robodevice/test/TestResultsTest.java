/*
 * Exercises test result handling in a fresh temp dir per test: merged comparison images and XML
 * result files, TestResult factories and TestResultSO serialization with an owner read from a .own
 * file, owner-file errors, and script discovery with exclusions, simple names and result
 * directories. tearDown clears the RESULT_ROOT_DIR system property, because one test sets it and
 * it would otherwise redirect results in later tests.
 */
package com.belraria.nova.robodevice.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.StandInDevice;
import com.belraria.automation.utils.Utility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.Sanselan;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestResultsTest {
    private File dir;

    @Before
    public void setUp() throws IOException {
        dir = Utility.createTempDir("results-", ".tmp");
    }

    @After
    public void tearDown() throws IOException {
        System.clearProperty(ResultDirecortyManager.RESULT_ROOT_DIR);
        Utility.recursiveDelete(dir);
    }

    /**
     * Writes a solid 320×480 PNG of one color into dir so the two sides of a comparison differ
     * everywhere.
     */
    private File image(String name, Color color) throws Exception {
        BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 480);
        File file = new File(dir, name);
        Sanselan.writeImage(image, file, ImageFormat.IMAGE_FORMAT_PNG, new HashMap());
        return file;
    }

    @Test
    public void resultFileOfAFailedComparison() throws Exception {
        File gold = image("gold.png", Color.BLUE);
        File failed = image("failed.png", Color.BLACK);
        List<Rectangle> rectangles = Arrays.asList(new Rectangle(10, 20, 30, 40));
        File merged = TestResultFile.writeMergedImages(new File(dir, "merged"), gold, failed, rectangles);
        // The name comes from the gold file plus _MERGED.gif, not from the "merged" path passed
        // in.
        assertEquals("gold_MERGED.gif", merged.getName());
        // 660 is wider than the two 320-pixel images put together.
        assertEquals(660, Sanselan.getBufferedImage(merged).getWidth());
        // (200,300) lies in the gold half and outside the rectangle spanning x 10–40 and y 20–60,
        // so it stays gold blue.
        assertEquals(0x0000ff, Sanselan.getBufferedImage(merged).getRGB(200, 300) & 0xffffff);

        ExecutionException exception = new ExecutionException("screens differ");
        exception.setFiles(gold, failed, rectangles);
        exception.setMergedImageFile(merged);
        TestResult result = TestResult.error(exception);
        result.setSimpleName("login");
        result.setDeviceId("phone1");
        File script = StandInDevice.write(dir, "login/main.robo", "");
        // The result file is written beside the script, with .robo replaced by .rtrs, and recorded
        // on the result in canonical form.
        TestResultFile.writeResultFile(script, result);
        assertEquals(new File(dir, "login/main.rtrs").getCanonicalFile(), result.getResultFile());

        Element test = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(result.getResultFile()).getDocumentElement().getElementsByTagName("Test").item(0);
        assertEquals("login", test.getAttribute("name"));
        assertEquals("ERROR", test.getAttribute("result"));
        assertEquals("phone1", test.getAttribute("deviceId"));
        Element failure = (Element) test.getElementsByTagName("Failure").item(0);
        assertEquals("ERROR", failure.getAttribute("type"));
        List<String> children = new ArrayList<String>();
        for (Node node = failure.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                children.add(node.getNodeName());
        // The Failure children must come in this order.
        assertEquals(Arrays.asList("Message", "GoldFile", "FailedFile", "Rectangles", "MergedFile"), children);
        // Each rectangle is written as (x,y,width,height).
        assertEquals("(10,20,30,40)", failure.getElementsByTagName("Rectangle").item(0).getTextContent().trim());
    }

    @Test
    public void factoriesAndSerializationWithOwner() throws Exception {
        assertTrue(TestResult.ok().isOK());
        assertTrue(TestResult.stop().isStop());
        assertTrue(TestResult.fatal(new FatalException("gone")).isFatal());
        TestResult excluded = TestResult.excluded("slow");
        assertTrue(excluded.isExcluded());
        assertEquals("slow", excluded.getSimpleName());

        File script = StandInDevice.write(dir, "login.robo", "");
        // The .own file sits beside the script under the same base name; blank lines and
        // surrounding spaces are skipped.
        StandInDevice.write(dir, "login.own", "\n  Jane Doe : jane@example.com:1\n");
        TestResult result = TestResult.error(new ExecutionException("no app"));
        // The text is split at the first colon: the name before it and everything after, later
        // colons included, as the mail.
        result.setOwner(Owner.getOwner(script.getPath()));
        result.setTestTime(1500);
        // The byte array is carried as the failed image and must keep its length through serialize
        // and deserialize.
        TestResultSO so = TestResultSO.deserialize(TestResultSO.serialize(result, new byte[] { 1, 2 }));
        assertTrue(so.isError());
        assertEquals("no app", so.getErrorMessage());
        assertEquals(1500, so.getTestTime());
        assertEquals("Jane Doe", so.getOwner().getName());
        assertEquals("jane@example.com:1", so.getOwner().getMail());
        assertEquals(2, so.getFailedImage().length);
    }

    @Test
    public void ownerFileErrors() throws Exception {
        // The four cases are: no colon, a blank name, a blank mail, and only blank lines. Each
        // must throw an IOException whose message starts with the paired text.
        for (String[] text : new String[][] { { "Jane", "Can't find separator -- ':'" },
                { ": jane@example.com", "Name is missing" }, { "Jane:", "Email is missing" },
                { "\n", "There is no owner" } }) {
            StandInDevice.write(dir, "t.own", text[0]);
            try {
                // The .robo file is never written here; only the .own file beside it is read.
                Owner.getOwner(new File(dir, "t.robo").getPath());
                fail(text[0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(text[1]));
            }
        }
    }

    @Test
    public void scriptsExclusionsNamesAndResultDirectories() throws Exception {
        File root = new File(dir, "tests");
        File login = StandInDevice.write(root, "login/Main.robo", "");
        StandInDevice.write(root, "mail/slow/main.robo", "");
        StandInDevice.write(root, "mail/other.robo", "");
        // Lines starting with # and blank lines are skipped, and the pattern is trimmed before it
        // is matched against script paths.
        StandInDevice.write(root, TestExclusion.EXCLSUION_FILE, "# slow ones\n\n  /slow/ \n");
        List<File> scripts = new ArrayList<File>();
        // Only scripts named main are collected, Main.robo included, so other.robo is ignored;
        // matches that contain /slow/ are returned as excluded paths instead.
        List<String> excluded = new TestExclusion(root, "main").findScripts(scripts);
        assertEquals(Arrays.asList(login.getCanonicalFile()), scripts);
        assertEquals(Arrays.asList(new File(root, "mail/slow/main.robo").getCanonicalPath()), excluded);

        TestNameManager names = new TestNameManager(root, "main.robo");
        assertEquals("login", names.getSimpleName(login));
        // A main script is named by its directory; any other script is named by its path under
        // root without the extension.
        assertEquals("mail" + File.separator + "other", names.getSimpleName(new File(root, "mail/other.robo")));

        // Without the property, results go to the script's own directory.
        assertEquals(login.getParentFile(), new ResultDirecortyManager(root).getDir(login));
        System.setProperty(ResultDirecortyManager.RESULT_ROOT_DIR, new File(dir, "rd").getPath());
        ResultDirecortyManager results = new ResultDirecortyManager(root);
        // With the property set, the script's relative directory is recreated under it, and the
        // directory already exists after the call.
        assertEquals(new File(dir, "rd/login"), results.getDir(login));
        assertTrue(new File(dir, "rd/login").isDirectory());
        assertFalse(new File(dir, "rd/login/main.rtrs").exists());
        // The result file keeps the script's own case, Main.rtrs.
        assertEquals(new File(dir, "rd/login/Main.rtrs"), TestResultFile.getResultFile(results, login));

        // a script found whatever the case of its extension keeps its results apart from it
        File shop = StandInDevice.write(root, "shop/MAIN.ROBO", "");
        // getResultFile follows the results directory, while getResultFileName always points
        // beside the script.
        assertEquals(new File(dir, "rd/shop/MAIN.rtrs"), TestResultFile.getResultFile(results, shop));
        assertEquals(new File(root, "shop/MAIN.rtrs").getCanonicalPath(), TestResultFile.getResultFileName(shop));
    }
}
