/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/**
 * A data transfer was aborted. Nothing aborts transfers here, so it is never thrown; the callers
 * catch it.
 */
public class FTPAbortedException extends Exception {
}
