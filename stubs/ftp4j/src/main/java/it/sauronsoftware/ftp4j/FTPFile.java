/*
 * Replacement for the ftp4j library (not served by any registry reachable here): only the members
 * the remote printer calls, handing the work to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

/**
 * One entry of a server folder list.
 */
public class FTPFile {

    private final String p_name;

    FTPFile(String name) {
        p_name = name;
    }

    public String getName() {
        return p_name;
    }
}
