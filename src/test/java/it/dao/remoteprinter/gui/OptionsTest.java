package it.dao.remoteprinter.gui;

import static it.dao.remoteprinter.gui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.Permission;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The options dialog: at the first start, from File > Opzioni, and saved by File > Esci.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OptionsTest {

    private static File s_dir;
    private static MainFrame s_frame;
    private static long s_closedPort;

    @BeforeAll
    static void firstStart() throws Exception {
        s_dir = folder("options-in");
        s_closedPort = freePort();
        s_frame = start(null);
    }

    private static OptionForm openOptions() throws Exception {
        menu(s_frame, "Opzioni");
        waitFor("options dialog", () -> window(OptionForm.class) != null);
        return window(OptionForm.class);
    }

    private static void press(OptionForm form, Runnable edit, boolean ok) throws Exception {
        onEdt(() -> {
            edit.run();
            (ok ? form.cmdOk : form.cmdCancel).doClick();
        });
        waitFor("options dialog closed", () -> window(OptionForm.class) == null);
    }

    @Test
    @Order(1)
    void firstStartAsksOptionsThenPrintsByFileName() throws Exception {
        waitFor("options dialog at first start", () -> window(OptionForm.class) != null);
        OptionForm form = window(OptionForm.class);
        assertEquals(21L, form.spnPort.getValue());
        assertEquals(2L, form.spnTimeCheck.getValue());
        press(form, () -> {
            form.txtDir.setText(s_dir.getPath());
            form.spnTimeCheck.setValue(1L);
            form.chkByFileName.setSelected(true);
            // A cassa host that refuses: each pass logs the refused connection once.
            form.txtHostCassa.setText("localhost");
            form.spnPortCassa.setValue(s_closedPort);
        }, true);

        int second = jobs(SECOND_QUEUE, "completed");
        int onDefault = jobs(DEFAULT_QUEUE, "all");
        File named = pdf(s_dir, SECOND_QUEUE + ".pdf");
        touch(s_dir, SECOND_QUEUE + ".start");
        waitFor("job on " + SECOND_QUEUE, () -> jobs(SECOND_QUEUE, "completed") >= second + 1);
        assertFalse(named.exists());
        assertEquals(onDefault, jobs(DEFAULT_QUEUE, "all"), "nothing printed on the default printer");

        int passes = log(s_frame).split("Connection refused", -1).length;
        Thread.sleep(5000);
        int later = log(s_frame).split("Connection refused", -1).length;
        assertTrue(later - passes <= 7, "one pass a second, not " + (later - passes) + " in 5 s");
    }

    @Test
    @Order(2)
    void changingIntervalRestartsPolling() throws Exception {
        OptionForm form = openOptions();
        assertEquals(s_dir.getPath(), form.txtDir.getText());
        assertTrue(form.chkByFileName.isSelected());
        press(form, () -> form.spnTimeCheck.setValue(3600L), true);

        File named = pdf(s_dir, SECOND_QUEUE + ".pdf");
        touch(s_dir, SECOND_QUEUE + ".start");
        Thread.sleep(4000);
        assertTrue(named.exists(), "no pass within the hour");

        OptionForm again = openOptions();
        press(again, () -> again.spnTimeCheck.setValue(1L), true);
        waitFor("printed at the new interval", () -> !named.exists());
    }

    @Test
    @Order(3)
    void cancelChangesNothingAndExitSavesOptions() throws Exception {
        OptionForm form = openOptions();
        press(form, () -> {
            form.txtDir.setText("elsewhere");
            form.chkFtp.setSelected(true);
        }, false);

        AtomicBoolean exited = new AtomicBoolean();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited.set(true);
                throw new SecurityException("exit trapped by the test");
            }
        });
        try {
            menu(s_frame, "Esci");
            waitFor("System.exit", exited::get);
        } finally {
            System.setSecurityManager(null);
        }

        HashMap<?, ?> saved;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("remote_printer.dat"))) {
            saved = (HashMap<?, ?>) in.readObject();
        }
        assertEquals(s_dir.getPath(), saved.get("DIR"));
        assertEquals("N", saved.get("FTP"));
        assertEquals(Long.valueOf(1), saved.get("TIME_CHECK"));
        assertEquals(Long.valueOf(21), saved.get("PORT"));
        assertEquals(Long.valueOf(s_closedPort), saved.get("PORT_CASSA"));
        assertEquals(Integer.valueOf(MainFrame.DESTINATION_BYFILENAME), saved.get("DESTINATION"));
        assertEquals(SECOND_QUEUE, saved.get("PRINTER"));

        File marked = pdf(s_dir, "after-exit.pdf");
        touch(s_dir, "after-exit.start");
        Thread.sleep(3000);
        assertTrue(marked.exists(), "polling stopped");
    }

    @Test
    void okWritesDestinationByTheBoxAndKeepsSelectedPrinter() throws Exception {
        HashMap<String, Object> options = options("DESTINATION", MainFrame.DESTINATION_SELECTED, "FTP", "S");
        OptionForm form = new OptionForm(null, false);
        onEdt(() -> {
            form.setOptions(options);
            form.cmdOk.doClick();
        });
        assertSame(options, form.getOptions());
        assertEquals(MainFrame.DESTINATION_SELECTED, options.get("DESTINATION"));
        assertEquals("S", options.get("FTP"));

        onEdt(() -> {
            form.setOptions(options);
            form.chkByFileName.setSelected(true);
            form.cmdOk.doClick();
        });
        assertEquals(MainFrame.DESTINATION_BYFILENAME, options.get("DESTINATION"));

        onEdt(() -> {
            form.setOptions(options);
            assertTrue(form.chkByFileName.isSelected());
            form.chkByFileName.setSelected(false);
            form.chkFtp.setSelected(false);
            form.cmdOk.doClick();
        });
        assertEquals(MainFrame.DESTINATION_DEFAULT, options.get("DESTINATION"));
        assertEquals("N", options.get("FTP"));
    }
}
