package dk.cyvatec.javatunes;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

import dk.cyvatec.util.Log;
import dk.cyvatec.javatunes.dialogs.ProgressListener;

/**
 * File Drop Listener for SwingApp.
 */
public class FileDropListener implements DropTargetListener {
	ProgressListener callback;
	boolean silent;
	boolean interactive;
	JComponent component;
	File[] droppedFiles;

    /** Border of target component */
    Border originalBorder;

    // Constructors ..................................................................

    /**
     * Create a new DropListener for the given component.
     * @param callback the listener which will get the files
     */
    public FileDropListener(ProgressListener callback, boolean silent, boolean interactive, JComponent component) {
    	this.component = component;
    	this.callback = callback;
		this.silent = silent;
		this.interactive = interactive;
    }   // end constructor

    // DropTargetListener Members ....................................................

    /**
     * Handle a drop event. Extract file objects and notify callback.
     * @param evt
     */
    @Override
	public void drop(DropTargetDropEvent evt) {
        droppedFiles = new File[0];     // in case an error occurs
        Transferable transferable = evt.getTransferable();
        try {
            if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
                // this handle the different way KDE/Ubuntu sends files
            	Log.log("KDE/Ubuntu");
                DataFlavor[] transferDataFlavors =  transferable.getTransferDataFlavors(); 
                Log.log("1:" + transferDataFlavors.length);
                ArrayList<File> uriFiles = new ArrayList<File>();
                for (int i=0;i<transferDataFlavors.length;i++){
                    if( transferDataFlavors[i].isRepresentationClassReader() 
                    && transferDataFlavors[i].getMimeType().indexOf("text/uri-list;")>-1){
                        evt.acceptDrop(DnDConstants.ACTION_COPY);
                        Reader reader = transferDataFlavors[i].getReaderForText(transferable);
                        File files[] = parseUriList( new java.io.BufferedReader( reader ) );
                        for (File file : files) {
                            uriFiles.add(file);
                        }
                    }
                }
                droppedFiles = uriFiles.toArray(new File[0]);
            }else{
            	Log.log("Windows/OSX");
                // "Accept" the drag & drop
                evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                Object data = transferable.getTransferData(DataFlavor.javaFileListFlavor);
                droppedFiles = new File[((List) data).size()];
                ((List<?>)data).toArray(droppedFiles);
            }
        } catch(Exception ex) {
            Log.logStackTrace(ex);
        } finally{
            component.setBorder(originalBorder);
        }
        evt.getDropTargetContext().dropComplete(true);
        
        // notify callback
		DroppedFileLoader fileLoader = new DroppedFileLoader();
		fileLoader.files = droppedFiles;
		fileLoader.silent = silent;
		fileLoader.interactive = interactive;
		fileLoader.callback = callback;
		fileLoader.start();
    }   // end drop


	/**
	 * Parse a Drop's file list. Lines consisting only of a NUL character are
	 * skipped; no other format checking is performed.
	 *
	 * @param reader Reader to read URI-list from, must not be null
	 * @return an array of <code>File</code>s. May be empty, will not be null.
	 */
    private static String emptyMarker = "\u0000";
	private static File[] parseUriList (BufferedReader reader) {
		try {
			ArrayList<File> files = new ArrayList<File>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				try {
                    if(emptyMarker.equals(line)) continue;
					files.add(new File(new URI(line)));
				} catch (Exception ex) {
					Log.logError("Error with " +  line + ": ", ex);
				}
			}
			return files.toArray(new File[files.size()]);
		}  catch (java.io.IOException e) {
			Log.logError("FileDrop: IOException ", e);
		}
		return new File[0];
	} // end parseUriList






    /**
     * Handle an drag enter event.
     */
    @Override
	public void dragEnter(DropTargetDragEvent evt) {
        // Get border of drop target
        originalBorder = component.getBorder();
        // Create the new border for drop target
        component.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));

    }   // end dragEnter


    /**
     * Handle an drag over event.
     */
    @Override
	public void dragOver(DropTargetDragEvent evt) {

    }   // end dragOver



    /**
     * Handle a drop action changed event.
     */
    @Override
	public void dropActionChanged(DropTargetDragEvent evt) { }   // end dropActionChanged


    /**
     * Handle an drag exit event.
     */
    @Override
	public void dragExit(DropTargetEvent evt) {
    	component.setBorder(originalBorder);
    }   // end dragExit

} // end class FileDropListener
