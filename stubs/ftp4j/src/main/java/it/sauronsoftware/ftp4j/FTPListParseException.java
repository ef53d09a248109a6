/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/**
 * The server's folder list could not be parsed.
 */
public class FTPListParseException extends Exception {

    public FTPListParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
