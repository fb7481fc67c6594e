package com.belraria.automation.ui;

import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * UI utility class for global components.
 */
public abstract class UIUtility {

    /**
     * Callbacks fired by dialog buttons and by the Enter key adapters below.
     */
    public static interface OKCancelAction {
        void okAction();

        void cancelAction();
    }

    public static class ConfigException extends Exception {
        public ConfigException(String msg) {
            super(msg);
        }
    }

    /**
     * Create a flow panel.
     *
     * @return Panel with flow layout.
     */
    public static JPanel createFlowPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
        return panel;
    }

    /**
     * Get flow panel with border.
     *
     * @param border Border.
     * @return Panel with flow layout.
     */
    public static JPanel getFlowPanel(Border border) {
        JPanel panel = createFlowPanel();
        panel.setBorder(border);
        return panel;
    }

    /**
     * Get border layout.
     *
     * @return Border layout panel.
     */
    public static JPanel getBorderPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        return panel;
    }

    /**
     * Get border layout.
     *
     * @param border Border.
     * @return Border layout panel.
     */
    public static JPanel getBorderPanel(Border border) {
        JPanel panel = getBorderPanel();
        panel.setBorder(border);
        return panel;
    }

    public static KeyAdapter getEnterKeyAdapater(final OKCancelAction action) {
        return getEnterKeyAdapater(action, true);
    }

    /**
     * Enter arrives in keyTyped as the '\n' char; isOK picks okAction, otherwise cancelAction.
     * Other keys are ignored.
     */
    public static KeyAdapter getEnterKeyAdapater(final OKCancelAction action, final boolean isOK) {
        return new KeyAdapter() {
            @Override public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    if (isOK)
                        action.okAction();
                    else
                        action.cancelAction();
                }
            }
        };
    }

    /**
     * Get a text field with Enter key listener.
     *
     * @param action User action.
     * @return Text field.
     */
    public static JTextField getFieldWithEnterKeyListener(final OKCancelAction action) {
        JTextField textField = new JTextField();
        textField.addKeyListener(getEnterKeyAdapater(action));
        return textField;
    }

    /**
     * Show dialog in center.
     *
     * @param dialog Dialog.
     */
    public static void showInCenter(JDialog dialog) {
        showInCenter(null, dialog);
    }

    /**
     * Show dialog in center.
     *
     * @param frame  Parent frame.
     * @param dialog Dialog.
     */
    public static void showInCenter(JFrame frame, JDialog dialog) {

        // Centers over the parent frame when given, else over the screen; the dialog must already
        // have its final size.
        if (frame != null) {
            setCenterLocation(frame, dialog);
        } else {
            setToCenter(dialog);
        }

        // For a modal dialog this blocks until it is hidden.
        dialog.setVisible(true);
    }

    public static void setCenterLocation(JFrame frame, JDialog dialog) {

        Point origin = frame.getLocation();
        int W = frame.getSize().width;
        int H = frame.getSize().height;
        Dimension size = dialog.getSize();

        // A frame at (100, 100) sized 800x600 and a 400x200 dialog give (300, 300). A dialog
        // larger than the frame is placed up and left of the frame origin.
        dialog.setLocation(origin.x + (W - size.width) / 2, origin.y + (H - size.height) / 2);
    }

    /**
     * Get file from text field.
     *
     * @param textField Text field.
     * @param msg       Description of the file, used in error messages.
     * @return File.
     * @throws com.belraria.automation.ui.UIUtility.ConfigException
     *          Config Exception occurs.
     */
    public static File getFileFromField(JTextField textField, String msg) throws ConfigException {
        String text = textField.getText();

        // An empty field means no file: null is returned rather than an exception, so callers must
        // check.
        if (StringUtility.nullOrEmpty(text))
            return null;

        File file = new File(text);

        // Existence is checked before readability so the message names the real cause.
        if (!file.exists()) {
            throw new ConfigException("Can't find " + msg + ": " + Utility.getCanonicalPath(file));
        }

        if (!file.canRead()) {
            throw new ConfigException("Can't read " + msg + ": " + Utility.getCanonicalPath(file));
        }

        // Directories must also be writable; plain files only need to be readable.
        if (file.isDirectory() && !file.canWrite()) {
            throw new ConfigException("Can't write to " + msg + ": " + Utility.getCanonicalPath(file));
        }

        return file;
    }

    /**
     * Create a vertical split panel.
     *
     * @param comps Components, max number is 2.
     * @return Panel with two split components.
     */
    public static JSplitPane createVerticalSplitePanel(JComponent[] comps) {
        return createSplitePanel(JSplitPane.VERTICAL_SPLIT, comps);
    }

    /**
     * Create a split panel.
     *
     * @param orientation JSplitPane.VERTICAL_SPLIT or JSplitPane.HORIZONTAL_SPLIT
     * @param comps       Components, max number is 2.
     * @return Panel with two split components.
     */
    public static JSplitPane createSplitePanel(int orientation, JComponent[] comps) {
        // The first component becomes the left or top side, the second the right or bottom.
        JSplitPane dp = new JSplitPane(orientation);

        dp.setOneTouchExpandable(true);

        for (int i = 0; i < comps.length; i++) {
            dp.add(comps[i]);
        }

        return dp;
    }

    /**
     * Create grid panel.
     *
     * @param comps Components.
     * @return Panel with grid layout.
     */
    public static JPanel createGridPanel(JComponent[] comps) {
        JPanel dp = new JPanel();

        // One column and one row per component, stacked top to bottom.
        dp.setLayout(new GridLayout(comps.length, 1));

        for (int i = 0; i < comps.length; i++) {
            dp.add(comps[i]);
        }

        return dp;
    }

    private static void setToCenter(Component component) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        Dimension size = component.getSize();

        // Uses the component's current size, so pack or size it first; a component larger than the
        // screen gets a negative location.
        component.setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);
    }
}
