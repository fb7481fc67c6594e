/*
 * Opens a performance graph for a zip of CSV performance data. The zip path comes from the first
 * argument or, with no arguments, from a modal FilePicker dialog that also offers a checkbox for a
 * detailed table. A missing file exits with status 1 and a cancelled picker exits with 0.
 * Otherwise PerfCSVData reads the zip and a PerformanceGraph shows it.
 */
import com.belraria.automation.luna.performance.PerfCSVData;
import com.belraria.automation.ui.MessageDialog;
import com.belraria.automation.ui.OkCancelPanel;
import com.belraria.automation.ui.UIUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.plot.performance.PerformanceGraph;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class perf_plot {

    public static void main(String[] args) throws IOException {
        boolean addTable = false;
        File zipFile;
        if (args.length == 0) {
            FilePicker filePicker = new FilePicker();
            // main reads the picker's fields after its constructor returns; file is null unless
            // okAction accepted an existing path.
            zipFile = filePicker.file;
            if (zipFile == null)
                System.exit(0);
            addTable = filePicker.addTable.isSelected();
        } else
            zipFile = new File(args[0]);
        // This check also covers a path given on the command line, which does not go through the
        // picker's own check.
        if (!zipFile.exists()) {
            System.out.println("Can't find " + Utility.getAbsolutePath(zipFile));
            System.exit(1);
        }

        System.out.println("Reading data ...");
        PerfCSVData[] data = PerfCSVData.createData(zipFile);
        PerformanceGraph graph = new PerformanceGraph(data, addTable);
        System.out.println("Done reading data ...");
        graph.setVisible(true);
    }

    /**
     * Modal dialog with a path field, a Browse button and the table checkbox. The dialog passes
     * itself as the OKCancelAction to its OkCancelPanel. The accepted file is left in the file
     * field for main to read.
     */
    static class FilePicker extends JDialog implements UIUtility.OKCancelAction {

        private File file;
        JTextField fileField;
        private JCheckBox addTable;

        FilePicker() {
            setModal(true);
            addTable = new JCheckBox("Show detailed info in table");
            addTable.setSelected(false);
            fileField = UIUtility.getFieldWithEnterKeyListener(this);
            JButton browse = new JButton("Browse");
            browse.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileFilter(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            // Directories stay visible so the user can navigate; among plain
                            // files, only names ending in .zip are shown.
                            if (!f.isDirectory() && !f.getName().endsWith(".zip"))
                                return false;
                            return true;
                        }

                        @Override
                        public String getDescription() {
                            return "Zip File";
                        }
                    });
                    chooser.showOpenDialog(FilePicker.this);
                    File selectedFile = chooser.getSelectedFile();
                    // Closing the chooser without a choice leaves the field text as it was.
                    if (selectedFile != null)
                        fileField.setText(Utility.getAbsolutePath(selectedFile));
                }
            });
            JPanel panel = UIUtility.getBorderPanel();
            panel.add(fileField, BorderLayout.CENTER);
            panel.add(browse, BorderLayout.EAST);
            setLayout(new BorderLayout());
            JPanel top = UIUtility.createGridPanel(new JComponent[] { new JLabel("Zip File:"), panel });
            top.setBorder(BorderFactory.createEtchedBorder());
            JPanel bottom = UIUtility.getFlowPanel(BorderFactory.createEmptyBorder());
            bottom.add(addTable);
            add(UIUtility.createGridPanel(new JComponent[] { top, bottom }), BorderLayout.CENTER);
            add(new OkCancelPanel(this), BorderLayout.SOUTH);
            setSize(400, 160);
            UIUtility.showInCenter(this);
        }

        /**
         * Clearing file is what makes main exit with status 0.
         */
        public void cancelAction() {
            file = null;
            setVisible(false);
        }

        public void okAction() {
            String text = fileField.getText();
            // On an empty or nonexistent path a message is shown, file is reset to null and the
            // dialog stays open so the entry can be corrected; only a path that exists hides the
            // dialog.
            if (StringUtility.nullOrEmpty(text)) {
                new MessageDialog(null, "Please select a file", true);
                file = null;
                return;
            }
            file = new File(text);
            if (!file.exists()) {
                new MessageDialog(null, "Can't find " + Utility.getAbsolutePath(file), true);
                file = null;
                return;
            }
            setVisible(false);
        }
    }
}
