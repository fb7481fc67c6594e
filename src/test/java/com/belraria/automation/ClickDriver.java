package com.belraria.automation;

import java.awt.Frame;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Test helper run in a new JVM: starts a program's main, then clicks as a person would, so that
 * the program's own exit can be seen. Arguments: the dialog text to wait for and the button to
 * click, or "menu" and the menu item of the program's window; then the main class and its
 * arguments. Exits 99 when the program does not end by itself.
 */
public class ClickDriver {
    public static void main(final String[] args) throws Exception {
        final Method main = Class.forName(args[2]).getMethod("main", String[].class);
        Thread program = new Thread(new Runnable() {
            public void run() {
                try {
                    main.invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        program.start();
        if ("menu".equals(args[0])) {
            JFrame frame = null;
            for (int i = 0; i < 200 && frame == null; i++) {
                for (Frame window : Frame.getFrames())
                    if (window.isShowing() && window instanceof JFrame)
                        frame = (JFrame) window;
                Thread.sleep(50);
            }
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
                for (int j = 0; j < frame.getJMenuBar().getMenu(i).getItemCount(); j++) {
                    JMenuItem item = frame.getJMenuBar().getMenu(i).getItem(j);
                    if (args[1].equals(item.getText()))
                        Windows.click(item);
                }
        } else {
            Windows.click(Windows.button(Windows.waitForDialog(args[0]), args[1]));
        }
        Thread.sleep(20000);
        System.exit(99);
    }
}
