package com.belraria.automation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the windows and components that a program shows, and acts on them.
 */
public abstract class Windows {

    /** Waits for a showing dialog with the text as its title ("" for none) or in one of its labels. */
    public static JDialog waitForDialog(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing()
                        && (text.equals(((JDialog) window).getTitle()) || hasText((JDialog) window, text)))
                    return (JDialog) window;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + text);
    }

    private static boolean hasText(Container container, String text) {
        for (Component component : all(container, Component.class))
            if (component instanceof javax.swing.JLabel
                    && String.valueOf(((javax.swing.JLabel) component).getText()).contains(text))
                return true;
        return false;
    }

    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component))
                list.add(type.cast(component));
            if (component instanceof Container)
                list.addAll(all((Container) component, type));
        }
        return list;
    }

    public static <T> T find(Container container, Class<T> type) {
        List<T> list = all(container, type);
        return list.isEmpty() ? null : list.get(0);
    }

    public static AbstractButton button(Container container, String text) {
        for (AbstractButton button : all(container, AbstractButton.class))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError("no button " + text);
    }

    /** Clicks later on the event thread, so that a modal dialog that the click opens can't block. */
    public static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }
}
