package it.dao.remoteprinter.gui;

import static it.dao.remoteprinter.gui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * FTP mode: the server's folder is emptied into ./tmp, and what is marked prints on the default
 * printer, which options without DESTINATION stand for.
 */
class FtpPickupTest {

    private static FtpServer s_server;

    @Test
    void downloadsDeletesAndPrints() throws Exception {
        File home = folder("ftp-home");
        File remote = folder("ftp-home/in");
        File tmp = folder("tmp");
        int port = freePort();
        s_server = ftpServer(port, home, "printer", "secret");
        File marked = pdf(remote, "ftp-doc.pdf");
        touch(remote, "ftp-doc.start");
        File unmarked = pdf(remote, "ftp-keep.pdf");
        byte[] bytes = FileUtils.readFileToByteArray(unmarked);
        File other = touch(remote, "notes.txt");
        int before = jobs(DEFAULT_QUEUE, "completed");

        start(options("FTP", "S", "DIR", "/in", "HOST", "localhost", "PORT", (long) port,
                "USER", "printer", "PWD", "secret", "TIME_CHECK", 1L));

        waitFor("server folder emptied", () -> !marked.exists() && !unmarked.exists());
        assertTrue(other.exists(), "only .pdf and .start files are taken");
        waitFor("job on " + DEFAULT_QUEUE, () -> jobs(DEFAULT_QUEUE, "completed") >= before + 1);
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(tmp, "ftp-keep.pdf")));
        assertFalse(new File(tmp, "ftp-doc.pdf").exists());
        assertFalse(new File(tmp, "ftp-doc.start").exists());
    }

    @AfterAll
    static void stopServer() {
        s_server.stop();
    }
}
