/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/**
 * The server refused a command; the message is the server's reply text.
 */
public class FTPException extends Exception {

    public FTPException(String reply) {
        super(reply);
    }
}
