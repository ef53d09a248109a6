package it.dao.remoteprinter.gui;

import static it.dao.remoteprinter.gui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The cassa transfer, on a program whose main FTP login is refused and whose log file cannot be
 * created.
 */
class CassaTransferTest {

    private static FtpServer s_server;

    @Test
    void movesCompletePairsAndLogsRefusedLogin() throws Exception {
        File home = folder("cassa-home");
        File remote = folder("cassa-home/out");
        File local = folder("cassa-local");
        int port = freePort();
        s_server = ftpServer(port, home, "cassa", "pw");
        FileUtils.writeStringToFile(new File(remote, "SR_DATI.001"), "dati 001", StandardCharsets.UTF_8);
        touch(remote, "SR_START.001");
        File lonely = touch(remote, "SR_START.002");
        File other = touch(remote, "SR_OTHER.003");

        // log.log cannot be created: the program runs without it.
        FileUtils.deleteQuietly(new File("log.log"));
        FileUtils.forceMkdir(new File("log.log"));
        MainFrame frame = start(options("FTP", "S", "DIR", "/", "HOST", "localhost", "PORT", (long) port,
                "USER", "cassa", "PWD", "wrong", "TIME_CHECK", 1L, "HOST_CASSA", "localhost",
                "PORT_CASSA", (long) port, "USER_CASSA", "cassa", "PWD_CASSA", "pw",
                "DIR_REMOTA_CASSA", "/out", "DIR_LOCALE_CASSA", local.getPath()));

        waitFor("SR_START.001 copied", () -> new File(local, "SR_START.001").exists());
        assertEquals("dati 001", FileUtils.readFileToString(new File(local, "SR_DATI.001"), StandardCharsets.UTF_8));
        assertFalse(new File(remote, "SR_DATI.001").exists());
        assertFalse(new File(remote, "SR_START.001").exists());
        String log = log(frame);
        assertTrue(log.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d - .*"), log);
        assertTrue(log.indexOf("Cassa: copia file SR_DATI.001") < log.indexOf("Cassa: copia file SR_START.001"), log);
        assertTrue(log.contains("530"), "refused login is logged: " + log);

        // The next pass still runs: a late pair is moved too.
        touch(remote, "SR_DATI.004");
        touch(remote, "sr_start.004");
        waitFor("late pair copied", () -> new File(local, "sr_start.004").exists());
        assertTrue(lonely.exists(), "SR_START without SR_DATI stays");
        assertTrue(other.exists());
        assertFalse(new File(local, "SR_START.002").exists());
    }

    @AfterAll
    static void stopServer() {
        s_server.stop();
        FileUtils.deleteQuietly(new File("log.log"));
    }
}
