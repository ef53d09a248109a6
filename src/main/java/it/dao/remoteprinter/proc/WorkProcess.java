/*
 * Runs one polling pass that moves PDF print jobs into the MainFrame print queue, pulls paired
 * till files from a second FTP server, and then asks the frame to print. build must be called
 * before run, to supply the frame and the option map read by the keys DIR, FTP, HOST_CASSA and
 * DIR_LOCALE_CASSA. When FTP is "S", .start and .pdf files are downloaded from the frame's FTP
 * client into ./tmp and deleted remotely, and ./tmp is scanned instead of DIR. Each .start marker
 * with a matching PDF queues a temporary copy of that PDF through addPrintFile, then both files
 * are deleted locally. generateStartFiles arms a one-shot flag that makes the next pass create a
 * marker for every PDF first.
 */
package it.dao.remoteprinter.proc;

import it.dao.remoteprinter.gui.MainFrame;
import it.dao.remoteprinter.util.DaoString;
import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class WorkProcess implements Runnable {

    /**
     * Values are read by key and turned into strings with getNotNullString, so a missing key
     * behaves like an empty string.
     */
    private HashMap<String, Object> p_options;
    private MainFrame p_mainFrame;
    /**
     * One-shot switch: set by generateStartFiles and cleared by the next run that sees it.
     */
    private boolean p_autoGenerateStartFiles = false;

    private static final Logger s_log = Logger.getLogger(WorkProcess.class.getName());
    

    /**
     * Does no file work itself; the markers are only created when run next executes.
     */
    public void generateStartFiles() {
        p_autoGenerateStartFiles = true;
    }

    /**
     * Runs the DIR section, then the HOST_CASSA section, and calls print at the end on every pass,
     * even when nothing was queued or both sections were skipped.
     */
    @Override
    public void run() {
    
       
        // Legge parametri
        String pathFolder = DaoString.getNotNullString(p_options.get("DIR")).trim();
        // Only the emptiness of this value is used here; the connection itself comes from
        // getFtpClientCassa.
        String ftpHostCassa = DaoString.getNotNullString(p_options.get("HOST_CASSA")).trim();
        // An empty DIR skips the whole print section, including the FTP download, even when FTP is
        // "S".
        if (!pathFolder.equals(""))
        {
            // Only the exact value "S" enables FTP mode; "s" or "SI" do not.
            boolean ftp = DaoString.getNotNullString(p_options.get("FTP")).equals("S");

            // This starts as DIR but is replaced by ./tmp in FTP mode, so there DIR only acts as
            // an on/off switch.
            File folder = new File(pathFolder);        
           if (ftp) {
            try{
            // Copia file Start e PDF sulla cartella locale ./tmp
             folder = new File("./tmp");
            // If creating the directory fails, the outer catch logs it and skips the download, but
            // the later scan of ./tmp still runs.
            if (!folder.exists()) {
                Files.createDirectories(folder.toPath());
            }

            // If this returns null, list throws inside the inner try and is logged, and the null
            // check before noop skips the keep-alive.
            FTPClient ftpCli = p_mainFrame.getFtpClient();
            
            try {                
                FTPFile[] lists = ftpCli.list();
                if (lists.length > 0) {
                    for (FTPFile curFile : lists) {
                        // The suffix test ignores case, so "Job1.Pdf" and "a.START" both match,
                        // while "a.start.bak" does not.
                        if (curFile.getName().toUpperCase().endsWith(".START") || curFile.getName().toUpperCase().endsWith(".PDF")) {
                            // Taking only the final name component keeps every download inside
                            // ./tmp.
                            String dest = FilenameUtils.concat("./tmp", FilenameUtils.getName(curFile.getName()));
                            ftpCli.download(curFile.getName(), new File(dest));
                            // The remote file is deleted only after its download returns; an
                            // exception ends the loop and leaves the remaining files on the server
                            // for a later pass.
                            ftpCli.deleteFile(curFile.getName());
                        }
                    }
                }                    
            } catch (IllegalStateException ex) {
                 p_mainFrame.addLogMessage(ex.getMessage());
            } catch (IOException ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            } catch (FTPIllegalReplyException ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            } catch (FTPException ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            } catch (FTPDataTransferException ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            } catch (FTPAbortedException ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            } catch (FTPListParseException ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            } catch (Exception ex) {
                p_mainFrame.addLogMessage(ex.getMessage());
            }
            
            // Dummy per non far scadere la connessione
            try {
                if (ftpCli != null && ftpCli.isConnected()) {
                    ftpCli.noop();
                }
            } catch (IOException ex) {
                 p_mainFrame.addLogMessage(ex.getMessage());
             } catch (IllegalStateException ex) {
                 p_mainFrame.addLogMessage(ex.getMessage());
             } catch (FTPIllegalReplyException ex) {
                 p_mainFrame.addLogMessage(ex.getMessage());
             } catch (FTPException ex) {
                 p_mainFrame.addLogMessage(ex.getMessage());               
             } catch (Exception ex) {
                 p_mainFrame.addLogMessage(ex.getMessage());
            }            
        } catch (Exception ex) {
            p_mainFrame.addLogMessage(ex.getMessage());
        }                
           } 
     
            // Creo i file Start per il pdf trovato nella cartella
            if (p_autoGenerateStartFiles) {
                // Cleared before generating, so a touch failure is not retried on later passes.
                p_autoGenerateStartFiles = false;
                for (File curFile : !folder.isDirectory() ? new File[0] : folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (name.toUpperCase().endsWith(".PDF")) {
                            return true;
                        }
                        return false;
                    }
                })) {
                    // Example: /data/a.PDF gets the marker /data/a.start; touch creates the file
                    // or updates the timestamp of an existing one.
                    File startFile = new File(FilenameUtils.removeExtension(curFile.getAbsolutePath()) + ".start");
                    try {
                        FileUtils.touch(startFile);
                    } catch (IOException ex) {
                        // Reported to the Java logger rather than the frame's log, and the loop
                        // continues with the next PDF.
                        Logger.getLogger(WorkProcess.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            
            // Accoda i PDF da stampare       
            // A missing folder queues nothing, and the pass goes on.
            for (File curFile : !folder.isDirectory() ? new File[0] : folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.toUpperCase().endsWith(".START")) {
                        return true;
                    }
                    return false;
                }
            }))            
            {
                try
                {
                    // A directory whose name ends in .start is ignored and never deleted.
                    if (!curFile.isDirectory()) {

                        // Skips a marker that disappeared between the listing and this check.
                        if (curFile.exists()) {
                            // The partner is looked up with ".pdf", then with ".PDF".
                            File pdfFile = new File(FilenameUtils.removeExtension(curFile.getAbsolutePath()) + ".pdf");
                            if (!pdfFile.exists()) {
                                pdfFile = new File(FilenameUtils.removeExtension(curFile.getAbsolutePath()) + ".PDF");
                            }
                            if (pdfFile.exists()) {
                                // Example: marker "Order 7.start" gives "Order 7", which is turned
                                // into a slug and then used as the temp file prefix.
                                String fileName = FilenameUtils.removeExtension(curFile.getName());
                                // Files.createTempFile takes a prefix of any length, so a short
                                // name such as "7" is copied too.
                                File printFile = Files.createTempFile(MainFrame.toSlug(fileName) + "_", null).toFile();            
                                // The queued copy is removed when the JVM exits, not when printing
                                // ends.
                                printFile.deleteOnExit();
                                // Copying comes before deleting, so a failed copy throws past both
                                // deletions and the job is retried on the next pass.
                                FileUtils.copyFile(pdfFile, printFile);
                                FileUtils.deleteQuietly(pdfFile);
                                p_mainFrame.addPrintFile(printFile);
                           }
                            // The marker is removed whether or not a PDF was found, so a marker
                            // without a PDF is dropped and not retried.
                            FileUtils.deleteQuietly(curFile);
                        }
                    }
                } catch (IOException ex) {
                     p_mainFrame.addLogMessage(ex.getMessage());
                } catch (Exception ex) {
                    p_mainFrame.addLogMessage(ex.getMessage());
                } 
            }
        }
        
        // This section runs independently of DIR, so it also runs when the print section was
        // skipped.
        if (!ftpHostCassa.equals(""))
        {
            try {                
                FTPClient ftpCli = p_mainFrame.getFtpClientCassa();            
                
                try {                              
                        String dest = DaoString.getNotNullString(p_options.get("DIR_LOCALE_CASSA")).trim();
                        // Lists the current remote directory of the cassa connection; an empty
                        // listing makes no transfer.
                        FTPFile[] lists = ftpCli.list();                        
                        if (lists.length>0) {
                                for (FTPFile curFile : lists) { 
                                    // FileName.extension at the end followed by 3 digits (Es.: SR_START.000)
                                    if (!curFile.getName().matches(".*?\\.\\d{3}"))
                                    {
                                        continue; // Not an evaluable file                                    
                                    }
                                    String file = curFile.getName();
                                    // Example: "sr_start.042" gives name "sr_start" and ext "042",
                                    // and the upper-case comparison accepts it.
                                    String name = FilenameUtils.getBaseName(file);
                                    String ext  = FilenameUtils.getExtension(file);
                                    if (!name.toUpperCase().equals("SR_START"))
                                    {
                                       continue; // Not an evaluable file                                                                           
                                    }   
                                    // Scans the whole listing for a data file with the same
                                    // three-digit extension, ignoring case; the extension is only
                                    // digits, so it is inserted into the regex unchanged.
                                    for (int z=0;z<lists.length;z++)
                                    {
                                        if (lists[z].getName().matches("(?i)sr_dati\\."+ext))
                                        {
                                            // The data file is downloaded and deleted before its
                                            // SR_START partner, so a local SR_START appears only
                                            // after its data file has arrived.
                                            ftpCli.download(lists[z].getName(), new File(FilenameUtils.concat(dest, lists[z].getName())));                        
                                            ftpCli.deleteFile(lists[z].getName());                                        
                                            p_mainFrame.addLogMessage("Cassa: copia file "+lists[z].getName());                                        
                                            // An SR_START with no matching data file is left on
                                            // the server until a later pass finds the pair.
                                            ftpCli.download(curFile.getName(), new File(FilenameUtils.concat(dest, curFile.getName())));
                                            ftpCli.deleteFile(curFile.getName());
                                            p_mainFrame.addLogMessage("Cassa: copia file "+curFile.getName());
                                        }
                                    }    
                                }
                        }                    
                    } catch (IllegalStateException ex) {
                         p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (IOException ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (FTPIllegalReplyException ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (FTPException ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (FTPDataTransferException ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (FTPAbortedException ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (FTPListParseException ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    } catch (Exception ex) {
                        p_mainFrame.addLogMessage(ex.getMessage());
                    }

                    // Dummy per non far scadere la connessione
                    try {
                        // Runs even after the listing failed, and the connection check avoids
                        // calling noop on a dropped link.
                        if (ftpCli != null && ftpCli.isConnected()) {
                            ftpCli.noop();
                        }
                    } catch (IOException ex) {
                         p_mainFrame.addLogMessage(ex.getMessage());
                     } catch (IllegalStateException ex) {
                         p_mainFrame.addLogMessage(ex.getMessage());
                     } catch (FTPIllegalReplyException ex) {
                         p_mainFrame.addLogMessage(ex.getMessage());
                     } catch (FTPException ex) {
                         p_mainFrame.addLogMessage(ex.getMessage());               
                     } catch (Exception ex) {
                         p_mainFrame.addLogMessage(ex.getMessage());
                    }            
          } catch (Exception ex) {
               p_mainFrame.addLogMessage(ex.getMessage());
               
        }
        
               

                
        }    
        // Avvia la stampa dei file in coda
        p_mainFrame.print();                            
    }

    /**
     * Must run before run, which dereferences both fields; every call adds another ConsoleHandler
     * to the class-wide static logger.
     */
    public void build(MainFrame frame, HashMap<String, Object> options) {
        p_mainFrame = frame;
        p_options = options;
        ConsoleHandler ch = new ConsoleHandler();
        s_log.addHandler(ch);
        // Only SEVERE records pass, which matches the level used for touch failures.
        s_log.setLevel(Level.SEVERE); 
    }   
}
