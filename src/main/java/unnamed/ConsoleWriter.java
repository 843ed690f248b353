/*
 * Writes text to the shared LogConsole through one of its coloured streams, encoding it with the
 * charset named by the file.encoding property. Each method first checks for a running workbench
 * and prints to standard output when there is none. The Line variants append the newline before
 * that check, so both outputs end the line. Every write goes through ConsoleHelper.getConsole,
 * which may create the console and refreshes its views on each call.
 */
package unnamed;

import java.io.IOException;

import org.eclipse.ui.PlatformUI;

public class ConsoleWriter {
    
    public static void writeDefault(String message) {
        if (noConsole(message))
            return;
        try {
            // An unknown encoding name raises UnsupportedEncodingException, an IOException, so it
            // is printed and dropped like a write failure; callers never see either.
            ConsoleHelper.getConsole().defaultStream().write(message.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeDefaultLine(String message) {
        if (noConsole(message + "\n"))
            return;
        try {
            ConsoleHelper.getConsole().defaultStream().write((message + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
    /**
     * Goes to the blue info stream, the only one LogConsole replaces after it has been closed.
     */
    public static void writeInfo(String message) {
        if (noConsole(message))
            return;
        try {
            ConsoleHelper.getConsole().infoStream().write(message.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeInfoLine(String message) {
        if (noConsole(message + "\n"))
            return;
        try {
            ConsoleHelper.getConsole().infoStream().write((message + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeWarning(String message) {
        if (noConsole(message))
            return;
        try {
            ConsoleHelper.getConsole().warningStream().write(message.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeWarningLine(String message) {
        if (noConsole(message + "\n"))
            return;
        try {
            ConsoleHelper.getConsole().warningStream().write((message + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
    /** Outside a running workbench (tests, headless runs) the text goes to standard output. */
    private static boolean noConsole(String message) {
        if (PlatformUI.isWorkbenchRunning())
            return false;
        System.out.print(message);
        return true;
    }
}
