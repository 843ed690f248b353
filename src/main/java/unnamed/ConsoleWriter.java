package unnamed;

import java.io.IOException;

import org.eclipse.ui.PlatformUI;

public class ConsoleWriter {
    
    public static void writeDefault(String mess) {
        if (noConsole(mess))
            return;
        try {
            ConsoleHelper.getConsole().defaultStream().write(mess.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeDefaultLine(String mess) {
        if (noConsole(mess + "\n"))
            return;
        try {
            ConsoleHelper.getConsole().defaultStream().write((mess + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
    public static void writeInfo(String mess) {
        if (noConsole(mess))
            return;
        try {
            ConsoleHelper.getConsole().infoStream().write(mess.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeInfoLine(String mess) {
        if (noConsole(mess + "\n"))
            return;
        try {
            ConsoleHelper.getConsole().infoStream().write((mess + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeWarning(String mess) {
        if (noConsole(mess))
            return;
        try {
            ConsoleHelper.getConsole().warningStream().write(mess.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeWarningLine(String mess) {
        if (noConsole(mess + "\n"))
            return;
        try {
            ConsoleHelper.getConsole().warningStream().write((mess + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
    /** Outside a running workbench (tests, headless runs) the text goes to standard output. */
    private static boolean noConsole(String mess) {
        if (PlatformUI.isWorkbenchRunning())
            return false;
        System.out.print(mess);
        return true;
    }
}
