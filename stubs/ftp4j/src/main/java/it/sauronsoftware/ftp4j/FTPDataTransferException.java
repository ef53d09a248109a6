/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/**
 * A data transfer (list or download) broke off.
 */
public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
