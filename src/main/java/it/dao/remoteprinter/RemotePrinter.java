/*
 * Creates the main window and shows it, and all later work starts from that window's events.
 */
package it.dao.remoteprinter;

import it.dao.remoteprinter.gui.MainFrame;

/**
 *
 * Remote printer
 *
 */
public class RemotePrinter {

    public static void main(String[] args) {
        MainFrame mf = new MainFrame();
        mf.setVisible(true);
    }
}
