/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/**
 * The server's reply could not be understood. commons-net reports that as an IOException, so it is
 * never thrown here; the callers catch it.
 */
public class FTPIllegalReplyException extends Exception {
}
