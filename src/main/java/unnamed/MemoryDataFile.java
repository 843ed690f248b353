/*
 * Moves memory-view contents between files and the memory editor, as raw binary bytes or as a
 * formatted dump handled by RegisterFileUtils. exportData writes the MemoryTableModel bytes, using
 * the viewer's start address as the dump base. importData reads a file, fits the bytes to the
 * requested size rounded up to a multiple of 4, and stores the data, length and start address in
 * the editor's model before refreshing it. Each outcome is reported through a JFace dialog on the
 * active SWT shell, so these methods are expected to run on the UI thread.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class MemoryDataFile
{
    static Logger logger = LogManager.getLogger(MemoryDataFile.class);
    
    /**
     * Only this value and STYLE_FORMATTED are accepted; for any other style both methods return at
     * once without showing a dialog.
     */
    public static final int STYLE_BINARY = 1;
    
    public static final int STYLE_FORMATTED = 2;
    
    
    public static void exportData(File toFile, MemoryTableModel memory,int fileStyle)
    {
        /*
         *  we only support two styles
         */
        if(STYLE_BINARY != fileStyle && STYLE_FORMATTED != fileStyle)
        {
            return;
        }
        
        byte[] data = memory.getData();
        if(data == null || data.length == 0)
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning, Messages.There_is_no_data_in_the_memoryview);
            return;
        }
        
        // A start address of -1 means none has been set, so the export is refused.
        long offset = memory.getViewerDefine().getStartAddress();
        if(-1 == offset)
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,//$NON-NLS-1$
                                      Messages.Start_Address_has_not_set_yet);
            return;
        }
        
        if(STYLE_FORMATTED == fileStyle)
        {
            try {
                // The formatted dump is written with the start address narrowed to int as its base
                // offset.
                RegisterFileUtils.writeMemoryDump(toFile, data, (int)offset) ;
                showExportSuccess();
            } catch (Throwable e) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                                          Messages.Warning, 
                                          Messages.Data_Export_Failure + "!\n("//$NON-NLS-1$
                                          + e.getMessage() + ")");//$NON-NLS-1$
            }
        }
        else if(STYLE_BINARY == fileStyle)
        {
            FileOutputStream fos = null;
            try{
                // The binary style writes the bytes exactly as held; the start address is not
                // saved in the file.
                fos = new FileOutputStream(toFile);
                fos.write(data);
                showExportSuccess();
            }
            catch(Throwable e){
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                                          Messages.Warning, 
                                          Messages.Data_Export_Failure + "!\n(" + e.getMessage() + ")");//$NON-NLS-1$
            }
            finally{
                if(null != fos){
                    try {
                        // Close errors are ignored so that a successful write is still reported as
                        // a success.
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            
        }
    }

    /**
     * Returns true only when data was loaded into the editor; start becomes the view's start
     * address and size is the requested byte count.
     */
    public static boolean importData(File fromFile, MemoryEditor memoryEditor,int fileStyle,long start,int size)
    {
        /*
         *  we only support two styles
         */
        if(STYLE_BINARY != fileStyle && STYLE_FORMATTED != fileStyle)
        {
            return false;
        }

        /*
         *   if file is not a file, or it doesn't exist. 
         */
        if(false == fromFile.isFile() || false == fromFile.exists())
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,//$NON-NLS-1$
                                      Messages.ExportDataHelper_File_Not_Found_Or_is_a_Directory);
            return false;
        }
        
        if(fileStyle == STYLE_FORMATTED)
        {
            try
            {
                byte[] data = RegisterFileUtils.readHexFileBytes(fromFile) ;
                // A requested size of 0 is rejected here with an invalid-format warning.
                if(null == data || data.length == 0 || 0 == size)
                {
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                                              Messages.Warning, 
                                              Messages.RegisterComm_Invalid_Data_Format);
                    return false;
                }
                
                // Rounds up to a multiple of 4; for example, 10 becomes 12 while 12 stays 12.
                size = (size + 3) / 4 * 4;
                byte[] dataFixSize = new byte[size];

                // Larger data is truncated to the rounded size, so a 100-byte file with size 10
                // keeps 12 bytes. Otherwise size is recomputed from the data and zero-padded, so 7
                // bytes with size 10 gives 8 bytes.
                if(size < data.length)
                {
                    System.arraycopy(data, 0, dataFixSize, 0, size);
                }
                else
                {
                    size = (data.length + 3) / 4 * 4;
                    dataFixSize = Arrays.copyOf(data, size);
                }
                
                // The data, length and start address must all be set before updateFields and
                // redraw, so the view shows the new state.
                memoryEditor.getMemoryModel().setData(dataFixSize);
                memoryEditor.getMemoryModel().getViewerDefine().setLength(size);
                memoryEditor.getMemoryModel().getViewerDefine().setStartAddress(start);
                memoryEditor.updateFields();
                memoryEditor.redraw();
                showImportSuccess(size);
                return true;
            }
            catch(Throwable err)
            {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                                          Messages.Warning, 
                                          Messages.RegisterComm_Invalid_Data_Format);
                return false;
            }
        }
        
        // Only binary imports reach this point; the formatted branch always returns above.
        long fileLength = fromFile.length();
        if(0 == fileLength)
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,//$NON-NLS-1$
                                      Messages.ExportDataHelper_File_Is_Empty);
            return false;
        }
        else if(fileLength > 64 * 1024)
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning, //$NON-NLS-1$
                                      NLS.bind(Messages.ExportDataHelper_File_Is_Too_large_The_file_length_must_be_less_than_mumber,"64K"));//$NON-NLS-1$
            return false;
        }
        
        // Unlike the formatted branch, a zero size here returns false without any dialog.
        if(0 == size)
        {
            return false;
        }
        
        byte[] data = new byte[(int)fileLength];
        
        FileInputStream fis = null;
        try{
            
            int offset = 0;
            int readCount = 0;
            final byte[] chunk = new byte[1024];
            fis = new FileInputStream(fromFile);
            // Reads in 1024-byte chunks while the stream reports bytes available, appending each
            // chunk at the running offset.
            while(fis.available() > 0){
                readCount = fis.read(chunk);
                if(-1 == readCount)
                {
                    continue;
                }
                System.arraycopy(chunk, 0, data, offset, readCount);
                offset += readCount;
            }

            // Same fitting as the formatted branch: the rounded size truncates larger data, while
            // smaller data sets the size from its own rounded length with zero padding.
            size = (size + 3) / 4 * 4;
            byte[] dataFixSize = new byte[size];

            if(size < data.length)
            {
                System.arraycopy(data, 0, dataFixSize, 0, size);
            }
            else
            {
                size = (data.length + 3) / 4 * 4;
                dataFixSize = Arrays.copyOf(data, size);
            }
            
            memoryEditor.getMemoryModel().setData(dataFixSize);
            memoryEditor.getMemoryModel().getViewerDefine().setLength(size);
            memoryEditor.getMemoryModel().getViewerDefine().setStartAddress(start);
            memoryEditor.updateFields();
            memoryEditor.redraw();
            showImportSuccess(size);
            return true;
            
        }
        catch(Throwable err){
            
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                                      Messages.Warning, 
                                      Messages.RegisterComm_Invalid_Data_Format);
            return false;
        }
        finally{
            
            if(null != fis){
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * The dialog reports the final rounded byte count that was loaded, not the requested size.
     */
    private static void showImportSuccess(int bytecount)
    {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                                      Messages.Information, //$NON-NLS-1$
                                      NLS.bind(Messages.Data_Import_MemoryData_Success, bytecount));//$NON-NLS-1$
    }
    
    private static void showExportSuccess()
    {
        MessageDialog.openInformation(Display.getDefault().getActiveShell(), //$NON-NLS-1$
                Messages.Information, //$NON-NLS-1$
                Messages.Data_Export_Success);
    }
}
