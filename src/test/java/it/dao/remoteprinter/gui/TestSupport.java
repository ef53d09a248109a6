/*
 * Test helpers that launch the program through RemotePrinter.main with a prepared settings file,
 * then drive and inspect its Swing window from the test thread. start writes remote_printer.dat in
 * the working folder, runs main and returns the shown MainFrame; menu, log, find and window then
 * click items and read components. Clicks are queued on the event thread and not awaited, so their
 * effects must be polled with waitFor, which retries a condition for up to 90 seconds. Other
 * helpers make fixture files and folders, count CUPS jobs with lpstat, and start an embedded
 * Apache FTP server on a free port.
 */
package it.dao.remoteprinter.gui;

import static org.junit.jupiter.api.Assertions.fail;

import it.dao.remoteprinter.RemotePrinter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Starts the program as a user does, in the test's working folder, and watches what it does. The
 * CUPS queues rp-default (the system default) and rp-second come from .ci/run.
 */
final class TestSupport {

    static final String DEFAULT_QUEUE = "rp-default";
    static final String SECOND_QUEUE = "rp-second";

    private TestSupport() {
    }

    /**
     * Writes remote_printer.dat from options (none when null), runs RemotePrinter.main and returns
     * its window once shown and started.
     */
    static MainFrame start(HashMap<String, Object> options) throws Exception {
        File dat = new File("remote_printer.dat");
        // Deleting first means a null options starts the program with no saved settings, not with
        // those an earlier test left behind.
        FileUtils.deleteQuietly(dat);
        if (options != null) {
            save(dat, options);
        }
        RemotePrinter.main(new String[0]);
        // Frame.getFrames lists every frame this JVM created, shown or not, so the first MainFrame
        // is awaited until showing; if main returns before creating one, the method throws at once
        // and does not retry.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame) {
                waitFor("main window shown", f::isShowing);
                // initApp runs in the window-opened event: let the event queue reach past it.
                onEdt(() -> { });
                return (MainFrame) f;
            }
        }
        throw new AssertionError("no main window");
    }

    static void save(File dat, HashMap<String, Object> options) throws IOException {
        // The map is written as one serialized object, so every value put in options must be
        // Serializable or writeObject throws NotSerializableException.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dat))) {
            out.writeObject(options);
        }
    }

    /**
     * Returns the first showing window of the type, or null while none shows, which lets it serve
     * as a waitFor condition.
     */
    static <T extends Window> T window(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /**
     * First component of the type below root, with the given text when text is not null.
     */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        // JMenu keeps its items in a popup menu rather than as children, so its menu components
        // are walked instead; without this a search from the menu bar would never reach an item.
        for (Component c : root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents()) {
            // With text given, the match is cast to AbstractButton to read its label, so a text
            // search holds only for button types; another type with text throws
            // ClassCastException.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            // Depth-first: a match inside an earlier child wins over a later sibling.
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void menu(MainFrame frame, String text) {
        JMenuItem item = find(frame.getJMenuBar(), JMenuItem.class, text);
        // invokeLater returns before the click runs, so a click that opens a modal dialog does not
        // block the test thread. If no item has the text, item is null and the method reference
        // throws NullPointerException here.
        SwingUtilities.invokeLater(item::doClick);
    }

    static String log(MainFrame frame) {
        // The first JTextArea in the content pane is taken as the log; its text is read from the
        // calling thread.
        return find(frame.getContentPane(), JTextArea.class, null).getText();
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks until r and every event queued before it have run; an exception from r comes back
        // wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 90_000;
        // The condition is tested on the calling thread every 200 ms; fail throws, which ends the
        // loop once the deadline has passed.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            Thread.sleep(200);
        }
    }

    static File pdf(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(file);
        }
        return file;
    }

    static File touch(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // Creates an empty file, or only updates the modified time of an existing one.
        FileUtils.touch(file);
        return file;
    }

    static File folder(String name) throws IOException {
        File dir = new File(name).getAbsoluteFile();
        // An existing folder is removed with its contents first, so each call yields an empty
        // folder.
        FileUtils.deleteDirectory(dir);
        FileUtils.forceMkdir(dir);
        return dir;
    }

    /**
     * Jobs of a CUPS queue: "completed" or "all" (lpstat -W).
     */
    static int jobs(String queue, String which) {
        try {
            Process p = new ProcessBuilder("lpstat", "-W", which, "-o", queue).redirectErrorStream(true).start();
            String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
            // Output is read to its end before waitFor, so the process cannot stall on a full
            // pipe.
            p.waitFor();
            // One job per output line: two lines give 2, empty output gives 0.
            return out.trim().isEmpty() ? 0 : out.trim().split("\n").length;
        } catch (IOException | InterruptedException ex) {
            // Unchecked so jobs can be called inside a waitFor lambda, where BooleanSupplier
            // allows no checked exceptions.
            throw new IllegalStateException(ex);
        }
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes before return, so the port is
        // only likely to be free when used.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * An FTP server on a loopback port, with one user who may write in home.
     */
    static FtpServer ftpServer(int port, File home, String user, String password) throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(port);
        server.addListener("default", listener.createListener());
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the user could only read, so uploads and deletes in home would
        // be refused.
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        // The user goes into the factory's user manager before createServer, so the built server
        // knows it.
        server.getUserManager().save(u);
        FtpServer ftp = server.createServer();
        ftp.start();
        return ftp;
    }

    static HashMap<String, Object> options(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments are key, value pairs: options("a", 1, "b", true) gives {a=1, b=true}; each key
        // must be a String, and an odd count throws ArrayIndexOutOfBoundsException at the last
        // key.
        for (int z = 0; z < keysAndValues.length; z += 2) {
            map.put((String) keysAndValues[z], keysAndValues[z + 1]);
        }
        return map;
    }
}
