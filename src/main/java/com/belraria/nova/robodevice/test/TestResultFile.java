/*
 * Turns a TestResult into an XML result file and builds a side-by-side comparison image for
 * image-match failures. writeResultFile picks the path from the script name, either beside the
 * script or in a directory from ResultDirecortyManager, prints the XML and records the path back
 * on the result. The XML holds one Test element with the result's attributes and, only when the
 * result carries an exception, a nested Failure element with the message and, if a gold image
 * exists, image paths and mismatch rectangles. writeMergedImages paints gold and failed images
 * onto a packaged template and saves a GIF under a name that does not clash with existing files.
 */
package com.belraria.nova.robodevice.test;

import com.belraria.automation.utils.Utility;
import com.belraria.automation.utils.XMLWriter;
import com.belraria.nova.robodevice.common.RoboDeviceConstants;
import com.belraria.nova.robodevice.utils.ImageUtility;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sanselan.ImageFormat;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;

public class TestResultFile {

	private static final String MERGED_GIF = "_MERGED.gif";

	public static final String TEST_NODE = "Test";

	public static final String RESULT_ATTRIBUTE = "result";

	public static final String NAME_ATTRIBUTE = "name";

	public static final String DEVICE_BUILD_NUMBER_ATTRIBUTE = "deviceBuildNumber";

	public static final String DEVICE_ID_ATTRIBUTE = "deviceId";

	public static final String DEVICE_PLATFORM_ATTRIBUTE = "devicePlatform";

	public static final String DEVICE_SN_ATTRIBUTE = "deviceSN";

	public static final String DURATION_ATTRIBUTE = "duration";

	public static final String START_TIME_ATTRIBUTE = "time";

	public static final String FAILURE_TYPE_NODE = "Failure";

	public static final String FAILURE_TYPE_ATTRIBUTE = "type";

	public static final String FAILURE_MESSAGE_NODE = "Message";

	public static final String GOLD_IMAGE_NODE = "GoldFile";

	public static final String FAILED_IMAGE_NODE = "FailedFile";

	public static final String MERGED_IMAGE_NODE = "MergedFile";

	public static final String RECTANGLES_NODE = "Rectangles";

	public static final String RECTANGLE = "Rectangle";

	private TestResult result;

	public static final String IMAGE_TEMPLATE = "ImageTemplate.png";

	public TestResultFile(TestResult result) {
		this.result = result;
	}

	/**
	 * Creating the FileWriter truncates any existing file; the two-argument print closes the
	 * writer, so this method need not.
	 */
	public void print(File f) throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		print(pw, new File(f.getParentFile(), "data"));
	}

	public void print(PrintWriter pw, File dir) throws IOException {
		// The finally closes pw even when XML writing throws, so the file handle is released on
		// failure.
		try {
			XMLWriter xml = new XMLWriter(pw);
			xml.openElement(TEST_NODE, getTestAttributes());

			Map<String, String> attributes = new HashMap<String, String>();

			ExecutionException exception = result.getException();
			if (exception != null) {
				// The failure type is the same status string used for the Test result attribute.
				attributes.put(FAILURE_TYPE_ATTRIBUTE, result.toString());
				xml.openElement(FAILURE_TYPE_NODE, attributes);
				xml.textElement(FAILURE_MESSAGE_NODE, exception.getMessage());

				File goldFile = exception.getGoldFile();
				// Image paths and rectangles are written only when a gold image exists; a failure
				// without one gets just the message.
				if (goldFile != null) {
					writeFile(xml, GOLD_IMAGE_NODE, goldFile);

					File failedFile = exception.getFailedFile();
					// writeFile skips a null file, so a missing failed image yields no FailedFile
					// element.
					writeFile(xml, FAILED_IMAGE_NODE, failedFile);

					List<Rectangle> rectangles = exception.getRectangles();
					// A null or empty list produces no Rectangles element at all rather than an
					// empty one.
					if (rectangles != null && rectangles.size() > 0) {
						xml.openElement(RECTANGLES_NODE);
						for (Rectangle r : rectangles) {
							// Each rectangle becomes text like (10,20,30,40) for x, y, width and
							// height.
							xml.textElement(RECTANGLE, new StringBuilder("(").append(r.x).append(",").append(r.y).append(",").append(
									r.width).append(",").append(r.height).append(")").toString());
						}
						xml.closeElement();
					}

					File mergedImageFile = exception.getMergedImageFile();
					if (mergedImageFile != null) {
						writeFile(xml, MERGED_IMAGE_NODE, mergedImageFile);
					}
				}
				// Closes Failure; it must stay inside the exception branch to match the open
				// above, and the next close ends Test.
				xml.closeElement();
			}
			xml.closeElement();
			xml.close();
		} finally {
			Utility.close(pw);
		}
	}

	/**
	 * Duration and start time are stored as decimal text, so a testTime of 1500 becomes "1500";
	 * string fields never set are put into the map as null.
	 */
	private Map<String, String> getTestAttributes() {
		Map<String, String> attributes = new HashMap<String, String>();

		attributes.put(NAME_ATTRIBUTE, result.getSimpleName());
		attributes.put(RESULT_ATTRIBUTE, result.toString());
		attributes.put(DEVICE_ID_ATTRIBUTE, result.getDeviceId());
		attributes.put(DEVICE_PLATFORM_ATTRIBUTE, result.getDevicePlatform());
		attributes.put(DEVICE_BUILD_NUMBER_ATTRIBUTE, result.getDeviceBuildNumber());
		attributes.put(DEVICE_SN_ATTRIBUTE, result.getDeviceSerialNumber());
		attributes.put(DURATION_ATTRIBUTE, new StringBuilder().append(result.getTestTime()).toString());
		attributes.put(START_TIME_ATTRIBUTE, new StringBuilder().append(result.getStartTime()).toString());

		return attributes;
	}

	private void writeFile(XMLWriter xml, String name, File f) {
		if (f != null) {
			xml.textElement(name, Utility.getCanonicalPath(f));
		}
	}

	/**
	 * With no manager the zip sits beside the script, otherwise in the manager's directory for it.
	 */
	public static File getVarLogFile(ResultDirecortyManager rrdm, File f) throws IOException {
		File dir = rrdm == null ? f.getParentFile() : rrdm.getDir(f);
		return new File(dir, TestResult.getVLogZipName(f));
	}

	/**
	 * Cuts the last four characters, taking a three-letter extension: gold.png gives
	 * gold_MERGED.gif, then gold0_MERGED.gif, gold1_MERGED.gif and so on while each already
	 * exists.
	 */
	private static File getMergedOutputFile(File dir, File gold) throws IOException {
		String base = gold.getName().substring(0, gold.getName().length() - 4);

		File output = new File(dir, new StringBuilder(base).append(MERGED_GIF).toString());
		// Creates the parent directory before the existence loop and before the image is written
		// there.
		Utility.mkdirs(output.getParentFile());
		int count = 0;
		while (output.exists()) {
			output = new File(dir, new StringBuilder(base).append(count++).append(MERGED_GIF).toString());
		}
		return output;
	}

	private static BufferedImage loadTemplate() throws ImageReadException, IOException {
		// Loaded from the classpath beside this class; a missing resource becomes an IOException
		// instead of a null stream reaching Sanselan.
		InputStream is = TestResultFile.class.getResourceAsStream(IMAGE_TEMPLATE);
		if (is == null) {
			throw new IOException("Can't find " + IMAGE_TEMPLATE);
		}
		try {
			return Sanselan.getBufferedImage(is);
		} finally {
			Utility.close(is);
		}
	}

	public static File writeMergedImages(File dir, File goldImage, File failedImage, List<Rectangle> rectangles) throws ImageReadException,
			IOException, ImageWriteException {

		// The template is loaded fresh on every call, so drawing on it never alters a shared
		// image.
		BufferedImage template = loadTemplate();
		BufferedImage g = Sanselan.getBufferedImage(goldImage);
		// The same rectangles and highlight colour are applied to both images, so both halves are
		// marked alike.
		ImageUtility.blankout(g.getGraphics(), rectangles, RoboDeviceConstants.HIGHTLIGHT_COLOR);
		// Gold goes at x 0 and the failed image at x 340, both 40 pixels down at their own sizes;
		// the failed image is drawn second and covers any overlap, and anything past the template
		// edge is clipped.
		template.getGraphics().drawImage(g, 0, 40, g.getWidth(), g.getHeight(), null);
		g = Sanselan.getBufferedImage(failedImage);
		ImageUtility.blankout(g.getGraphics(), rectangles, RoboDeviceConstants.HIGHTLIGHT_COLOR);
		template.getGraphics().drawImage(g, 340, 40, g.getWidth(), g.getHeight(), null);

		File output = getMergedOutputFile(dir, goldImage);

		Sanselan.writeImage(template, output, ImageFormat.IMAGE_FORMAT_GIF, new HashMap());
		return output;
	}

	public static void writeResultFile(File scriptFile, TestResult status) {
		writeResultFile(null, scriptFile, status);
	}

	/**
	 * IOExceptions are logged, not thrown, so a failed write leaves resultFile unset on status and
	 * the caller carries on.
	 */
	public static void writeResultFile(ResultDirecortyManager rrm, File scriptFile, TestResult status) {
		try {
			File f = getResultFile(rrm, scriptFile);
			new TestResultFile(status).print(f);
			status.setResultFile(f);
			Utility.log("Test result written to " + Utility.getCanonicalPath(f));
		} catch (IOException e) {
			Utility.log(e);
		}
	}

	/**
	 * Without a manager the name keeps the script's full canonical path; with one, only the file
	 * name goes into the manager's directory.
	 */
	public static File getResultFile(ResultDirecortyManager rrdm, File scriptFile) throws IOException {
		return rrdm == null ? new File(getResultFileName(scriptFile)) : new File(rrdm.getDir(scriptFile), getName(scriptFile));
	}

	/**
	 * Matches .robo case-insensitively: Test.ROBO becomes Test.rtrs; a name without .robo comes
	 * back unchanged.
	 */
	private static String getName(File f) {
		String name = f.getName();
		int idx = name.toLowerCase().lastIndexOf(".robo");

		return idx < 0 ? name : new StringBuilder(name.substring(0, idx)).append(".rtrs").toString();
	}

	/**
	 * Same rule on the canonical path: /x/a.robo gives /x/a.rtrs.
	 */
	public static String getResultFileName(File f) {
		String path = Utility.getCanonicalPath(f);
		int idx = path.toLowerCase().lastIndexOf(".robo");
		return idx < 0 ? path : new StringBuilder(path.substring(0, idx)).append(".rtrs").toString();
	}

	public static void deleteResultFile(File f) {
		// Targets only the beside-the-script location; the boolean from delete is not checked, so
		// a missing file raises nothing.
		new File(getResultFileName(f)).delete();
	}

}
