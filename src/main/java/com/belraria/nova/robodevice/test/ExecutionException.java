/*
 * Checked exception for a failed test run that can also carry result data. That data is a gold
 * file, a failed file, a list of rectangles and a merged image file, plus a flag telling whether
 * the error was already shown. Everything except the cause is filled in after construction through
 * the setters, so the getters return null until then.
 */
package com.belraria.nova.robodevice.test;

import java.awt.Rectangle;
import java.io.File;
import java.util.List;

public class ExecutionException extends Exception {
	private boolean errorShown;
	private File goldFile;
	private File failedFile;
	private List<Rectangle> rectangles;
	private Exception exception;
	private File mergedImageFile;

	public ExecutionException(String msg) {
		super(msg);
	}

	public ExecutionException(ParseException exc) {
		this(exc.getMessage());
		// Only this constructor keeps the cause for getException; the Throwable constructor keeps
		// just its toString text.
		this.exception = exc;
	}
	public ExecutionException(Throwable e) {
		this(e.toString());
	}

	public boolean isErrorShown() {
		return errorShown;
	}

	public void errorShown() {
		errorShown = true;
	}

	public File getGoldFile() {
		return goldFile;
	}

	public void setFiles(File goldFile, File failedFile,
			List<Rectangle> rectangles) {
		this.goldFile = goldFile;
		this.failedFile = failedFile;
		this.rectangles = rectangles;
	}

	public File getFailedFile() {
		return failedFile;
	}

	public List<Rectangle> getRectangles() {
		return rectangles;
	}

	public Exception getException() {
		return exception;
	}

	public File getMergedImageFile() {
		return mergedImageFile;
	}

	public void setMergedImageFile(File mergedImageFile) {
		this.mergedImageFile = mergedImageFile;
	}
	
}
