package it.dao.remoteprinter.gui;

import static it.dao.remoteprinter.gui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.SystemTray;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A local folder, printing on the printer selected in the list, as loaded from
 * remote_printer.dat.
 */
class LocalFolderTest {

    private static File s_dir;
    private static MainFrame s_frame;

    @BeforeAll
    static void startProgram() throws Exception {
        s_dir = folder("local-in");
        s_frame = start(options("DIR", s_dir.getPath(), "TIME_CHECK", 1L,
                "DESTINATION", MainFrame.DESTINATION_SELECTED, "PRINTER", SECOND_QUEUE));
    }

    @Test
    void startShowsWindowWithStoredDestination() {
        assertEquals("Remote printer TS", s_frame.getTitle());
        assertNotNull(s_frame.getIconImage());
        assertNull(window(OptionForm.class), "no options dialog when remote_printer.dat exists");
        assertNotNull(find(s_frame.getContentPane(), JButton.class, "Stampa ora (per stampa pdf)"));
        assertEquals(1, find(s_frame.getContentPane(), JComboBox.class, null).getSelectedIndex());
        JList<?> printers = find(s_frame.getContentPane(), JList.class, null);
        assertTrue(printers.isEnabled());
        assertEquals(SECOND_QUEUE, printers.getSelectedValue());
        assertTrue(printers.getModel().getSize() >= 2);
    }

    @Test
    void printsMarkedPdfsAndDropsOrphanMarkers() throws Exception {
        int before = jobs(SECOND_QUEUE, "completed");
        File one = pdf(s_dir, "doc-one.pdf");
        File two = pdf(s_dir, "doc-two.pdf");
        File unmarked = pdf(s_dir, "unmarked.pdf");
        File orphan = touch(s_dir, "orphan.start");
        touch(s_dir, "doc-one.start");
        touch(s_dir, "doc-two.start");

        waitFor("two jobs on " + SECOND_QUEUE, () -> jobs(SECOND_QUEUE, "completed") >= before + 2);
        assertFalse(one.exists());
        assertFalse(two.exists());
        assertFalse(new File(s_dir, "doc-one.start").exists());
        assertFalse(orphan.exists());
        assertTrue(unmarked.exists(), "a PDF without marker stays");
    }

    @Test
    void stampaOraPrintsEveryPdfOfTheFolder() throws Exception {
        pdf(s_dir, "now-a.pdf");
        pdf(s_dir, "now-b.pdf");
        int pdfs = s_dir.list((d, n) -> n.endsWith(".pdf")).length;
        int before = jobs(SECOND_QUEUE, "completed");

        onEdt(find(s_frame.getContentPane(), JButton.class, "Stampa ora (per stampa pdf)")::doClick);

        waitFor("folder emptied", () -> s_dir.list().length == 0);
        waitFor(pdfs + " jobs", () -> jobs(SECOND_QUEUE, "completed") >= before + pdfs);
    }

    @Test
    void printErrorGoesToLogFile() throws Exception {
        FileUtils.writeStringToFile(new File(s_dir, "broken.pdf"), "not a pdf", StandardCharsets.UTF_8);
        File marker = touch(s_dir, "broken.start");

        waitFor("marker consumed", () -> !marker.exists());
        waitFor("error in log.log", () -> {
            try {
                return FileUtils.readFileToString(new File("log.log"), StandardCharsets.UTF_8).contains("SEVERE");
            } catch (Exception ex) {
                return false;
            }
        });
    }

    @Test
    void withoutTrayClosingOrMinimizingLeavesWindowVisible() throws Exception {
        assumeFalse(SystemTray.isSupported(), "this desktop has a tray");
        onEdt(() -> s_frame.dispatchEvent(new WindowEvent(s_frame, WindowEvent.WINDOW_CLOSING)));
        onEdt(() -> s_frame.dispatchEvent(new WindowEvent(s_frame, WindowEvent.WINDOW_ICONIFIED)));
        assertTrue(s_frame.isVisible());
    }
}
