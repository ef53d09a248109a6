package it.dao.remoteprinter.gui;

import static it.dao.remoteprinter.gui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import it.dao.remoteprinter.RemotePrinter;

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
        File upper = pdf(s_dir, "doc-upper.PDF");
        File shortName = pdf(s_dir, "7.pdf");
        File unmarked = pdf(s_dir, "unmarked.pdf");
        File orphan = touch(s_dir, "orphan.start");
        touch(s_dir, "doc-one.start");
        touch(s_dir, "doc-two.start");
        touch(s_dir, "doc-upper.start");
        touch(s_dir, "7.start");

        waitFor("four jobs on " + SECOND_QUEUE, () -> jobs(SECOND_QUEUE, "completed") >= before + 4);
        assertFalse(one.exists());
        assertFalse(two.exists());
        assertFalse(upper.exists());
        assertFalse(shortName.exists());
        assertFalse(new File(s_dir, "doc-one.start").exists());
        assertFalse(orphan.exists());
        assertTrue(unmarked.exists(), "a PDF without marker stays");
        // Once printed, the queued copy is no longer held open by this process.
        Thread.sleep(500);
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().contains("doc-one_"), "printed copy still open");
        }
    }

    @Test
    void missingFolderDoesNotStopPolling() throws Exception {
        FileUtils.deleteDirectory(s_dir);
        onEdt(find(s_frame.getContentPane(), JButton.class, "Stampa ora (per stampa pdf)")::doClick);
        Thread.sleep(2500);

        FileUtils.forceMkdir(s_dir);
        File later = pdf(s_dir, "later.pdf");
        touch(s_dir, "later.start");
        waitFor("folder polled again", () -> !later.exists());
    }

    @Test
    void withoutAnyPrinterTheFolderIsStillPolled() throws Exception {
        File work = folder("no-printer");
        save(new File(work, "remote_printer.dat"), options("DIR", work.getPath(), "TIME_CHECK", 1L));
        File marked = pdf(work, "nowhere.pdf");
        touch(work, "nowhere.start");

        ProcessBuilder program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), RemotePrinter.class.getName());
        // CUPS is looked for on a closed port: no printer, and no default printer.
        program.environment().put("CUPS_SERVER", "localhost:" + freePort());
        Process process = program.directory(work).inheritIO().start();
        try {
            waitFor("marked file taken", () -> !marked.exists());
        } finally {
            process.destroy();
        }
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
