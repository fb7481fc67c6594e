/*
 * Drives the project's Swing dialogs from a test. Each dialog that waits for an answer is opened
 * on a single worker thread. Meanwhile the test thread finds it through Windows by its text,
 * presses its buttons and reads the worker's Future for the result. The message, process-name and
 * wait dialogs are checked this way, while the memory-difference window is built from two parsed
 * swap snapshots and its table model is read directly.
 */
package com.belraria.nova.robodevice.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belraria.automation.Windows;
import com.belraria.automation.utils.NameFilter;
import com.belraria.automation.webosinfo.SwapInfo;
import com.belraria.automation.webosinfo.WebOSData;
import com.belraria.automation.webosinfo.WebOSInfo;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

public class DialogsTest {
    /**
     * One worker is enough because each test has one dialog open at a time, and the Futures it
     * returns carry each dialog's answer back to the test thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        // shutdownNow interrupts a worker still held by a dialog that a failed assertion left
        // open.
        executor.shutdownNow();
    }

    private static final String LONG = "This message is long enough to be wrapped onto more than one line by the label, "
            + "which splits it at the spaces";

    @Test
    public void messageDialogsAnswer() throws Exception {
        // Kinds 0 and 1 use the automation MessageDialog and kinds 2 and 3 use this package's.
        // Even passes press Ok and expect true, odd passes press Cancel and expect false, so both
        // classes are tried with both buttons.
        for (int i = 0; i < 4; i++) {
            final int kind = i;
            Future<Boolean> answer = executor.submit(new Callable<Boolean>() {
                public Boolean call() {
                    return kind < 2 ? new com.belraria.automation.ui.MessageDialog(null, LONG, false).isOK()
                            : new MessageDialog(null, LONG, false).isOK();
                }
            });
            JDialog dialog = Windows.waitForDialog("This message is long enough");
            // A single-line dialog would be lower, so the height shows the long message was
            // wrapped.
            assertTrue(dialog.getHeight() > 70);
            AbstractButton button = Windows.button(dialog, i % 2 == 0 ? "Ok" : "Cancel");
            // The button is answered by a typed Enter key event sent straight to it rather than by
            // a mouse click.
            button.dispatchEvent(new KeyEvent(button, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, '\n'));
            assertEquals(i % 2 == 0, answer.get());
        }
    }

    @Test
    public void processNamesAndWaiting() throws Exception {
        Future<String[]> names = executor.submit(new Callable<String[]>() {
            public String[] call() {
                ProcessNameDialog dialog = new ProcessNameDialog(null, "Monitor Applications");
                dialog.setVisible(true);
                return dialog.getNames();
            }
        });
        JDialog dialog = Windows.waitForDialog("Monitor Applications Names (separated by comma)");
        // Pressing OK with the field still empty brings up a second dialog, which must be
        // dismissed before names are entered.
        Windows.click(Windows.button(dialog, "OK"));
        Windows.click(Windows.button(Windows.waitForDialog("No names specified"), "Ok"));
        Windows.find(dialog, JTextField.class).setText("a,b,a");
        Thread.sleep(200);
        Windows.click(Windows.button(dialog, "OK"));
        // "a,b,a" gives a and b once each, in first-seen order.
        assertArrayEquals(new String[] { "a", "b" }, names.get());

        names = executor.submit(new Callable<String[]>() {
            public String[] call() {
                ProcessNameDialog dialog = new ProcessNameDialog(null, "Kill");
                dialog.setVisible(true);
                return dialog.getNames();
            }
        });
        Windows.click(Windows.button(Windows.waitForDialog("Kill Names (separated by comma)"), "Cancel"));
        // Cancel yields null rather than an empty array.
        assertNull(names.get());

        final WaitDialog wait = new WaitDialog(true, null, "Please wait");
        Future<Boolean> shown = executor.submit(new Callable<Boolean>() {
            public Boolean call() {
                // The test thread hides this dialog with seekAndHide and then waits for show to
                // return here.
                wait.show(null);
                return true;
            }
        });
        Windows.waitForDialog("Please wait");
        wait.seekAndHide();
        assertTrue(shown.get());
        assertFalse(wait.isVisible());
    }

    /**
     * Builds a snapshot holding only the swap file with the given text: one process per line, a
     * name followed by two numbers whose sum is compared.
     */
    private static WebOSInfo memory(String swap) throws Exception {
        WebOSData data = new WebOSData(1000);
        data.add(SwapInfo.FILE_NAME, swap.getBytes());
        return new WebOSInfo(data);
    }

    @Test
    public void memoryDiffOfRssAndSwap() throws Exception {
        // LunaSysMgr goes from 2000 + 500 to 2600 + 400, a change of 500, and mail goes from 100 +
        // 0 to 150 + 10, a change of 60. browser is left out by the filter, and gone, absent from
        // the second snapshot, gets no row, so two rows remain.
        MemoryDiff diff = new MemoryDiff(null, memory("LunaSysMgr,2000,500\nmail,100,0\nbrowser,10,0\ngone,5,5\n"),
                memory("LunaSysMgr,2600,400\nmail,150,10\nbrowser,99,0\n"), new NameFilter(new String[] { "browser" }));
        TableModel model = Windows.find(diff.getContentPane(), JTable.class).getModel();
        assertEquals("rss + swap", model.getColumnName(1));
        assertEquals(2, model.getRowCount());
        assertEquals("LunaSysMgr", model.getValueAt(0, 0));
        // The values come back as Double, so the expected numbers are written as doubles for
        // assertEquals to match.
        assertEquals(500.0, model.getValueAt(0, 1));
        assertEquals("mail", model.getValueAt(1, 0));
        assertEquals(60.0, model.getValueAt(1, 1));
        diff.dispose();
    }
}
