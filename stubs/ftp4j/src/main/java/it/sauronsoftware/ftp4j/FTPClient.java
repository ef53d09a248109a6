/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.apache.commons.net.io.CopyStreamException;

/**
 * FTP client. A refused reply raises FTPException with the server's reply text; transfers are
 * binary.
 */
public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient p_client = new org.apache.commons.net.ftp.FTPClient();
    /**
     * False here, so the client is active unless setPassive is called, whereas ftp4j defaults to
     * passive mode.
     */
    private boolean p_passive = false;

    /**
     * Applied on connect.
     */
    public void setPassive(boolean passive) {
        p_passive = passive;
    }

    public boolean isConnected() {
        return p_client.isConnected();
    }

    public void connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        if (p_client.isConnected()) {
            throw new IllegalStateException("Client already connected to " + p_client.getRemoteAddress());
        }
        p_client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(p_client.getReplyCode())) {
            String reply = p_client.getReplyString();
            p_client.disconnect();
            throw new FTPException(reply.trim());
        }
        if (p_passive) {
            p_client.enterLocalPassiveMode();
        } else {
            p_client.enterLocalActiveMode();
        }
    }

    public void login(String user, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        check(p_client.login(user, password));
        // Every transfer is forced to binary in this stub, whereas ftp4j by default picks textual
        // or binary type from the file name.
        check(p_client.setFileType(FTP.BINARY_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        check(p_client.changeWorkingDirectory(path));
    }

    /**
     * Lists the current folder.
     */
    public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        checkConnected();
        org.apache.commons.net.ftp.FTPFile[] files;
        try {
            files = p_client.listFiles();
        } catch (CopyStreamException ex) {
            throw new FTPDataTransferException(ex.getMessage(), ex);
        } catch (ParserInitializationException ex) {
            throw new FTPListParseException(ex.getMessage(), ex);
        }
        // commons-net answers a refused list with an empty array; the reply code tells.
        check(FTPReply.isPositiveCompletion(p_client.getReplyCode()));
        FTPFile[] ret = new FTPFile[files.length];
        for (int z = 0; z < files.length; z++) {
            // Entries carry only the name here, unlike ftp4j's FTPFile, which also reports type,
            // size and modification date.
            ret[z] = new FTPFile(files[z].getName());
        }
        return ret;
    }

    public void download(String remoteFileName, File localFile) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        checkConnected();
        try (OutputStream out = new FileOutputStream(localFile)) {
            check(p_client.retrieveFile(remoteFileName, out));
        } catch (CopyStreamException ex) {
            throw new FTPDataTransferException(ex.getMessage(), ex);
        }
    }

    public void deleteFile(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        check(p_client.deleteFile(path));
    }

    public void noop() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        check(p_client.sendNoOp());
    }

    /**
     * With sendQuit the server is told QUIT first; the connection is closed either way.
     */
    public void disconnect(boolean sendQuit) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        checkConnected();
        try {
            if (sendQuit) {
                p_client.logout();
            }
        } finally {
            p_client.disconnect();
        }
    }

    private void checkConnected() {
        if (!p_client.isConnected()) {
            throw new IllegalStateException("Client not connected");
        }
    }

    private void check(boolean done) throws FTPException {
        if (!done) {
            throw new FTPException(p_client.getReplyString().trim());
        }
    }
}
