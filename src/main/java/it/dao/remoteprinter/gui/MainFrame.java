/*
 * Runs a polling print service in one window that holds the settings, lists the system's print
 * services, shows a log, and sends PDF files to a printer through PDFBox. When the window opens,
 * initApp loads the serialized settings from remote_printer.dat and restores the destination and
 * printer. It then builds a WorkProcess from this frame and the settings map and runs it on a
 * single-thread scheduler every TIME_CHECK seconds. Files are queued with addPrintFile and sent by
 * print, which takes the printer from the list selection or, for DESTINATION_BYFILENAME, from a
 * slug of each file name. Closing or minimising hides the window behind a tray icon, and only the
 * Exit item shuts down the scheduler, saves the settings and ends the JVM. The two FTP getters
 * create and connect their clients from the settings map and log failures instead of throwing.
 */
package it.dao.remoteprinter.gui;

import it.dao.remoteprinter.proc.WorkProcess;
import it.dao.remoteprinter.util.DaoString;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

public class MainFrame extends JFrame {

    //DEFINE DESTINATIONS
    static final int DESTINATION_DEFAULT = 0;
    /**
     * The values match the indexes of the two combo-box entries, so changeDestination compares
     * getSelectedIndex with them directly.
     */
    static final int DESTINATION_SELECTED = 1;
    /**
     * This destination has no combo-box entry, so it can only come from the stored settings map.
     */
    static final int DESTINATION_BYFILENAME = 2;

    /**
     * Holds the settings, persisted by Java serialization. DESTINATION is read as Integer and
     * TIME_CHECK and the PORT keys as Long, and the casts elsewhere depend on those types. It
     * stays null until initApp runs.
     */
    private HashMap<String, Object> p_options;

    /**
     * Uses a single thread, so polling passes never overlap. showOptions replaces this executor
     * when the interval changes.
     */
    private ScheduledExecutorService p_scheduler = Executors.newScheduledThreadPool(1);

    //SYSTEM TRAY
    private final SystemTray p_tray = SystemTray.isSupported() ? SystemTray.getSystemTray() : null;
    /**
     * Holds the icon from the latest impostaAdIcona call, which restoreWindow removes again.
     */
    private TrayIcon p_icon;

    /**
     * Queues files waiting to be printed. It is created on the first addPrintFile and drained by
     * print.
     */
    private ArrayList<File> p_printFiles;

    /**
     * Also writes to log.log through the handler added in the constructor. goPrint reports print
     * errors here, not in the on-screen log.
     */
    private static final Logger s_log = Logger.getLogger(MainFrame.class.getName());

    /**
     * Used by toSlug to drop every character that is not an ASCII letter, digit, underscore or
     * dash.
     */
    private static final Pattern NONLATIN = Pattern.compile("[^\\w-]");
    private static final Pattern WHITESPACE = Pattern.compile("[\\s]");
    /**
     * Removes one dash at the start and one at the end of the slug.
     */
    private static final Pattern EDGESDASHES = Pattern.compile("(^-|-$)");

    /**
     * Each client is created on first use in passive mode and has its own group of settings keys;
     * see getFtpClient and getFtpClientCassa.
     */
    private FTPClient p_ftpCli;
    private FTPClient p_ftpCliCassa;

    //MESSAGE GESTION
    private int p_nMaxLogMessage = 5000;
    /**
     * Counts the messages appended since the last clear, which addLogMessage compares with
     * p_nMaxLogMessage.
     */
    private int p_curLogMessage = 0;

    private WorkProcess p_proc;

    private SimpleDateFormat p_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        // The components must exist before any window listener fires, and initApp itself runs
        // later, on windowOpened.
        initComponents();
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/it/dao/remoteprinter/res/i_printer_t.png")));

        FileHandler fh = null;
        try {
            // Because append is false, each start overwrites log.log in the working directory.
            fh = new FileHandler("log.log", false);
            fh.setFormatter(new SimpleFormatter());
            s_log.addHandler(fh);
        } catch (IOException e) {
            // Without the file handler the logger keeps its default handlers and startup
            // continues.
            e.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        cmbDestination = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        lstPrinters = new JList<>();
        jScrollPane2 = new JScrollPane();
        txtLog = new JTextArea();
        jLabel1 = new JLabel();
        cmdPrintNow = new JButton();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        mnuOptions = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        mnuExit = new JMenuItem();

        // The close button is routed to formWindowClosing, which hides the frame to the tray
        // instead of disposing it. Without tray support the close button does nothing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Remote printer TS");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }

            @Override
            public void windowIconified(WindowEvent evt) {
                formWindowIconified(evt);
            }

            @Override
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // The entry order must match DESTINATION_DEFAULT and DESTINATION_SELECTED, because
        // changeDestination switches on the selected index.
        cmbDestination.setModel(new DefaultComboBoxModel<>(new String[]{"Stampa su stampante predefinita", "Stampa su stampante selezionata"}));
        cmbDestination.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                cmbDestinationItemStateChanged(evt);
            }
        });

        lstPrinters.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                lstPrintersValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(lstPrinters);

        txtLog.setColumns(20);
        txtLog.setRows(5);
        jScrollPane2.setViewportView(txtLog);

        jLabel1.setText("Log");

        cmdPrintNow.setText("Stampa ora (per stampa pdf)");
        cmdPrintNow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdPrintNowActionPerformed(evt);
            }
        });

        jMenu1.setText("File");

        mnuOptions.setText("Opzioni");
        mnuOptions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuOptionsActionPerformed(evt);
            }
        });
        jMenu1.add(mnuOptions);
        jMenu1.add(jSeparator1);

        // Alt+F4 triggers the Exit item and so runs the full closeApp shutdown.
        mnuExit.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        mnuExit.setText("Esci");
        mnuExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                mnuExitActionPerformed(evt);
            }
        });
        jMenu1.add(mnuExit);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING)
                                .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 574, Short.MAX_VALUE)
                                .addComponent(cmbDestination, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(cmdPrintNow, GroupLayout.PREFERRED_SIZE, 303, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(cmbDestination, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdPrintNow)
                        .addGap(12, 12, 12)
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                        .addContainerGap())
        );

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void mnuExitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mnuExitActionPerformed
        closeApp();
    }//GEN-LAST:event_mnuExitActionPerformed

    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        initApp();
    }//GEN-LAST:event_formWindowOpened

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        impostaAdIcona();
    }//GEN-LAST:event_formWindowClosing

    private void cmbDestinationItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbDestinationItemStateChanged
        changeDestination(evt);
    }//GEN-LAST:event_cmbDestinationItemStateChanged

    private void lstPrintersValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_lstPrintersValueChanged
        // Every selection change, including those made by setCurrentPrinter and print, is copied
        // into PRINTER so that it is saved on exit.
        this.p_options.put("PRINTER", DaoString.getNotNullString(lstPrinters.getSelectedValue()));
    }//GEN-LAST:event_lstPrintersValueChanged

    private void mnuOptionsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mnuOptionsActionPerformed
        showOptions();
    }//GEN-LAST:event_mnuOptionsActionPerformed

    private void formWindowIconified(WindowEvent evt) {//GEN-FIRST:event_formWindowIconified
        impostaAdIcona();
    }//GEN-LAST:event_formWindowIconified

    private void cmdPrintNowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdPrintNowActionPerformed
        stampaOra();
    }//GEN-LAST:event_cmdPrintNowActionPerformed

    private void closeApp() {
        // shutdown cancels future polling passes but does not interrupt a pass that is already
        // running.
        this.p_scheduler.shutdown();

        // Only the main client is handled here, and only when the FTP setting is "S". getFtpClient
        // connects first if the client is not connected, so this step can open a connection before
        // closing it.
        if (DaoString.getNotNullString(p_options.get("FTP")).equals("S")) {
            FTPClient ftpCli = this.getFtpClient();

            try {
                if (ftpCli != null && ftpCli.isConnected()) {
                    // disconnect(true) sends QUIT before closing. Any error is ignored so that the
                    // settings are still saved.
                    ftpCli.disconnect(true);
                }
            } catch (Exception e) {
            }
        }
        // The settings are written before System.exit, which ends the JVM at once.
        saveOptions(p_options);
        System.exit(0);
    }

    /**
     * Hides the frame and adds a new tray icon whose menu restores the window or starts an
     * immediate print run. It is called on both close and minimise, and without tray support it
     * does nothing.
     */
    public void impostaAdIcona() {
        if (SystemTray.isSupported()) {
            Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/it/dao/remoteprinter/res/i_printer_t.png"));
            PopupMenu mnuPopUp = new PopupMenu();
            mnuPopUp.setLabel("PopupMenu");

            final TrayIcon icon = new TrayIcon(image, "Remote Printer TS", mnuPopUp);
            // Kept so that restoreWindow can remove the icon later.
            p_icon = icon;

            MenuItem mnuRipristina = new MenuItem();
            mnuRipristina.setLabel("Ripristina");
            mnuRipristina.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    MainFrame.this.setExtendedState(NORMAL);
                    MainFrame.this.showWindow(true);
                    // Removes the icon captured by this listener, not p_icon, so each menu removes
                    // the icon it belongs to.
                    p_tray.remove(icon);
                }
            });
            mnuPopUp.add(mnuRipristina);

            MenuItem mnuStampaOra = new MenuItem();
            mnuStampaOra.setLabel("Stampa ora");
            mnuStampaOra.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    stampaOra();
                }
            });
            mnuPopUp.add(mnuStampaOra);

            // The frame is hidden before the icon is added, and if adding fails the error only
            // goes to the log area.
            showWindow(false);

            try {
                p_tray.add(icon);
            } catch (AWTException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (Exception ex) {
                this.addLogMessage(ex.getMessage());
            }

        }
    }

    /**
     * Does the same as the Ripristina menu action, removing p_icon, the icon from the latest
     * impostaAdIcona call.
     */
    public void restoreWindow() {
        this.setExtendedState(NORMAL);
        showWindow(true);
        p_tray.remove(p_icon);
    }

    public void showWindow(boolean v) {
        this.setVisible(v);
    }

    /**
     * Runs when the window opens, and the order matters. The list model is set before
     * setCurrentPrinter selects in it, the settings are loaded before the destination is restored,
     * and WorkProcess is built last so that it receives the final settings map.
     */
    private void initApp() {
        // The printer names are read on the first getSize call and then cached, so a printer
        // installed later does not appear in this list.
        lstPrinters.setModel(new AbstractListModel() {
            String[] printers;

            @Override
            public int getSize() {
                if (printers == null) {
                    PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
                    printers = new String[printServices.length];
                    int k = 0;
                    for (PrintService printer : printServices) {
                        printers[k++] = printer.getName();
                    }
                }
                return printers.length;
            }

            @Override
            public Object getElementAt(int i) {
                return printers[i];
            }
        });

        p_options = this.loadOptions();
        // A missing or unreadable settings file starts with an empty map and opens the options
        // form. p_proc is still null at that point, so showOptions schedules nothing.
        if (p_options == null) {
            p_options = new HashMap<>();
            showOptions();
        }

        // A missing DESTINATION counts as DESTINATION_DEFAULT.
        Integer dest = p_options.get("DESTINATION") != null ? (Integer) p_options.get("DESTINATION") : DESTINATION_DEFAULT;
        if (dest != null) {
            switch (dest) {
                case DESTINATION_DEFAULT:
                    lstPrinters.setEnabled(false);
                    setCurrentPrinter(null);
                    break;
                case DESTINATION_SELECTED:
                    String printer = DaoString.getNotNullString(p_options.get("PRINTER"));
                    setCurrentPrinter(printer);
                    // Selecting this entry fires changeDestination, which enables the printer list.
                    cmbDestination.setSelectedIndex(DESTINATION_SELECTED);
                    break;
                case DESTINATION_BYFILENAME:
                    //NOTHING TO DO
                    break;
            }
        } else {
            lstPrinters.setEnabled(false);
            setCurrentPrinter(null);
        }

        // The interval is in seconds and serves as both the first delay and the period, with 2 as
        // the default. intValue keeps only the low 32 bits of the Long.
        Long secondi = p_options.get("TIME_CHECK") != null ? (Long) p_options.get("TIME_CHECK") : new Long(2);

        p_proc = new WorkProcess();
        p_proc.build(this, p_options);
        // With the default of 2, the first pass runs after 2 s and then every 2 s. An exception
        // escaping a pass stops all later runs of that task.
        p_scheduler.scheduleAtFixedRate(p_proc, secondi.intValue(), secondi.intValue(), TimeUnit.SECONDS);
    }

    /**
     * Serializes the whole map to remote_printer.dat in the working directory, replacing the
     * previous file. A value that is not Serializable makes the write fail, with only a log line
     * as the result.
     */
    private void saveOptions(HashMap<String, Object> options) {
        try (ObjectOutputStream objstream = new ObjectOutputStream(new FileOutputStream("remote_printer.dat"))) {
            objstream.writeObject(options);
        } catch (Exception ex) {
            addLogMessage(ex.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> loadOptions() {
        ObjectInputStream objstream = null;
        try {
            HashMap<String, Object> ret;
            File croot = new File("remote_printer.dat");
            if (croot.exists()) {
                objstream = new ObjectInputStream(new FileInputStream("remote_printer.dat"));
                ret = (HashMap<String, Object>) objstream.readObject();
                objstream.close();
            } else {
                ret = null;
            }
            return ret;
        } catch (IOException | ClassNotFoundException ex) {
            addLogMessage(ex.getMessage());
        } finally {
            try {
                if (objstream != null) {
                    objstream.close();
                }
            } catch (Exception ex) {
                addLogMessage(ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Reacts only to SELECTED events, because a combo change also fires DESELECTED for the old
     * entry. The default destination disables the list and selects the system default. The
     * selected destination only enables the list, and PRINTER is then set by the list listener.
     */
    private void changeDestination(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int idx = cmbDestination.getSelectedIndex();
            switch (idx) {
                case DESTINATION_DEFAULT:
                    lstPrinters.setEnabled(false);
                    p_options.put("DESTINATION", DESTINATION_DEFAULT);
                    setCurrentPrinter(null);
                    break;
                case DESTINATION_SELECTED:
                    lstPrinters.setEnabled(true);
                    p_options.put("DESTINATION", DESTINATION_SELECTED);
                    break;
            }
        }
    }

    private void setCurrentPrinter(String printerName) {
        // Null means the system default printer. Its name is stored as PRINTER too. Without a
        // default printer, the selection is cleared.
        if (printerName == null) {
            PrintService service = PrintServiceLookup.lookupDefaultPrintService();
            printerName = service != null ? service.getName() : null;
        }
        // Passing true scrolls the list to the entry. A name missing from the list leaves the
        // previous selection, yet PRINTER still receives that name.
        lstPrinters.setSelectedValue(printerName, true);
        p_options.put("PRINTER", printerName);
    }

    /**
     * Once initApp has started the polling, changing TIME_CHECK replaces the scheduler and
     * WorkProcess. Other changes leave the running process in place.
     */
    private void showOptions() {
        // Captured before the form opens so that a changed interval can be detected afterwards. A
        // missing value counts as 2, as in initApp.
        Long secondiBefore = p_options.get("TIME_CHECK") != null ? (Long) p_options.get("TIME_CHECK") : new Long(2);
        OptionForm optFrm = new OptionForm(this, true);
        optFrm.setOptions(p_options);
        optFrm.setVisible(true);
        p_options = optFrm.getOptions();

        Long secondiAfter = p_options.get("TIME_CHECK") != null ? (Long) p_options.get("TIME_CHECK") : new Long(2);
        // Example: changing 2 to 5 shuts down the old executor, which cancels its periodic task,
        // and schedules a new WorkProcess with the new map every 5 s.
        if (p_proc != null && !secondiBefore.equals(secondiAfter)) {
            p_scheduler.shutdown();
            p_scheduler = Executors.newScheduledThreadPool(1);
            p_proc = new WorkProcess();
            p_proc.build(this, p_options);
            p_scheduler.scheduleAtFixedRate(p_proc, secondiAfter.intValue(), secondiAfter.intValue(), TimeUnit.SECONDS);
        }
    }

    /**
     * Appends without checking for duplicates, so a file added twice is printed twice.
     */
    public void addPrintFile(File file) {
        if (this.p_printFiles == null) {
            this.p_printFiles = new ArrayList<>();
        }
        this.p_printFiles.add(file);
    }

    /**
     * Prefixes each line with a timestamp. Example: the 5001st message makes the count exceed
     * 5000, so the whole area is cleared, that message included.
     */
    public void addLogMessage(String text) {
        txtLog.append(p_simpleDateFormat.format(new Date()) + " - ");
        txtLog.append(text);
        txtLog.append(System.lineSeparator());
        p_curLogMessage++;

        //NEED TO MANAGE LOG MESSAGES
        if (p_curLogMessage > p_nMaxLogMessage) {
            clearLogMessage();
        }

    }

    /**
     * Empties the log area and resets the counter that addLogMessage checks.
     */
    public void clearLogMessage() {
        txtLog.setText("");
        p_curLogMessage = 0;
    }

    /**
     * Prints and dequeues every pending file. With a fixed destination, or none stored, the printer
     * is the list selection; with DESTINATION_BYFILENAME it is matched per file.
     */
    public void print() {
        // Does nothing while the queue is missing or empty.
        if (p_printFiles != null && p_printFiles.size() > 0) {
            if (!Integer.valueOf(DESTINATION_BYFILENAME).equals(p_options.get("DESTINATION"))) {
                String printerName = DaoString.getNotNullString(lstPrinters.getSelectedValue());
                PrintService printService = null;

                // The selected name is matched exactly against the current print services. With no
                // match, printService stays null and is passed on as null.
                PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

                for (PrintService prt : printServices) {
                    if (prt.getName().equals(printerName)) {
                        printService = prt;
                        break;
                    }
                }
                // Iterates over a copy so that removing each file from p_printFiles does not
                // disturb the loop. A file is dequeued even when printing fails, since goPrint
                // only logs errors, so it is never retried.
                ArrayList<File> clone = (ArrayList<File>) p_printFiles.clone();
                for (File curfile : clone) {
                    goPrint(printService, curfile);
                    p_printFiles.remove(curfile);
                }
            } else {
                ArrayList<File> clone = (ArrayList<File>) p_printFiles.clone();
                for (File curfile : clone) {
                    String fileName = curfile.getName();
                    // The printer key is the file name up to the last underscore. Example:
                    // hp-laserjet_0001.pdf gives hp-laserjet, which matches a printer named "HP
                    // LaserJet" after toSlug. A name without an underscore makes substring throw,
                    // which leaves this file and the rest queued.
                    fileName = fileName.substring(0, fileName.lastIndexOf("_"));

                    PrintService printService = null;
                    // The services are looked up again for every file. The list selection follows
                    // the matched printer, which also updates PRINTER through the list listener.
                    PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

                    for (PrintService prt : printServices) {
                        if (toSlug(prt.getName()).equals(fileName)) {
                            lstPrinters.setSelectedValue(prt.getName(), true);
                            printService = prt;
                            break;
                        }
                    }

                    // If no printer slug matched, printService is still null here.
                    goPrint(printService, curfile);
                    p_printFiles.remove(curfile);
                }
            }
        }
    }

    /**
     * Loads the PDF with PDFBox, sends all its pages as one job to the given service, and closes
     * the document afterwards. Errors, including an unreadable file, go to s_log and are not
     * rethrown.
     */
    private static void goPrint(PrintService printService, File file) {
        try {
            PrinterJob pjob = PrinterJob.getPrinterJob();
            pjob.setPrintService(printService);
            pjob.setJobName("RemotePrinterTS");
            try (PDDocument doc = PDDocument.load(file)) {
                pjob.setPageable(new PDFPageable(doc));
                pjob.print();
            }
        } catch (Exception ex) {
            s_log.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Turns a printer name into the key compared with file names. Whitespace becomes dashes, NFD
     * splits accented letters, anything but ASCII word characters and dashes is removed, edge
     * dashes are trimmed, and the result is lowercased. Example: " Été Printer" becomes
     * -Été-Printer, then -Ete-Printer, then Ete-Printer and finally ete-printer.
     */
    public static String toSlug(final String input) {
        final String nowhitespace = WHITESPACE.matcher(input).replaceAll("-");
        final String normalized = Normalizer.normalize(nowhitespace, Normalizer.Form.NFD);
        String slug = NONLATIN.matcher(normalized).replaceAll("");
        slug = EDGESDASHES.matcher(slug).replaceAll("");
        return slug.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Connects the shared client with HOST, PORT (default 21), USER, PWD and DIR whenever it is
     * not connected. Failures are only logged, so the client can be returned unconnected, not
     * logged in or in the wrong directory. A client that connected but failed a later step stays
     * connected, so the next call returns it without retrying.
     */
    public FTPClient getFtpClient() {
        if (this.p_ftpCli == null) {
            this.p_ftpCli = new FTPClient();
            this.p_ftpCli.setPassive(true);
        }
        if (!this.p_ftpCli.isConnected()) {
            String host = DaoString.getNotNullString(p_options.get("HOST"));
            Long port = p_options.get("PORT") != null ? (Long) p_options.get("PORT") : new Long(21);
            String user = DaoString.getNotNullString(p_options.get("USER"));
            String passwd = DaoString.getNotNullString(p_options.get("PWD"));
            String dir = DaoString.getNotNullString(p_options.get("DIR"));

            try {
                this.p_ftpCli.connect(host, port.intValue());
                this.p_ftpCli.login(user, passwd);
                this.p_ftpCli.changeDirectory(dir);
            } catch (IllegalStateException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (IOException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (FTPIllegalReplyException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (FTPException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (Exception ex) {
                this.addLogMessage(ex.getMessage());
            }
        }
        return this.p_ftpCli;
    }

    /**
     * Works like getFtpClient for the second client, using the _CASSA keys and DIR_REMOTA_CASSA.
     * closeApp does not disconnect this client.
     */
    public FTPClient getFtpClientCassa() {
        if (this.p_ftpCliCassa == null) {
            this.p_ftpCliCassa = new FTPClient();
            this.p_ftpCliCassa.setPassive(true);
        }
        if (!this.p_ftpCliCassa.isConnected()) {
            String host = DaoString.getNotNullString(p_options.get("HOST_CASSA"));
            Long port = p_options.get("PORT_CASSA") != null ? (Long) p_options.get("PORT_CASSA") : new Long(21);
            String user = DaoString.getNotNullString(p_options.get("USER_CASSA"));
            String passwd = DaoString.getNotNullString(p_options.get("PWD_CASSA"));
            String dir = DaoString.getNotNullString(p_options.get("DIR_REMOTA_CASSA"));

            try {
                this.p_ftpCliCassa.connect(host, port.intValue());
                this.p_ftpCliCassa.login(user, passwd);
                this.p_ftpCliCassa.changeDirectory(dir);
            } catch (IllegalStateException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (IOException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (FTPIllegalReplyException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (FTPException ex) {
                this.addLogMessage(ex.getMessage());
            } catch (Exception ex) {
                this.addLogMessage(ex.getMessage());
            }
        }
        return this.p_ftpCliCassa;
    }

    /**
     * Calls p_proc.generateStartFiles outside the schedule. p_proc exists only after initApp,
     * which runs when the window opens.
     */
    private void stampaOra() {
        p_proc.generateStartFiles();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox cmbDestination;
    private JButton cmdPrintNow;
    private JLabel jLabel1;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JPopupMenu.Separator jSeparator1;
    /**
     * Holds printer names as plain Strings, so setSelectedValue and getSelectedValue match entries
     * by name.
     */
    private JList lstPrinters;
    private JMenuItem mnuExit;
    private JMenuItem mnuOptions;
    private JTextArea txtLog;
    // End of variables declaration//GEN-END:variables
}
