package unnamed;

import java.io.IOException;

public class ConsoleWriter {
    
    public static void writeDefault(String mess) {
        try {
            ConsoleHelper.getConsole().defaultStream().write(mess.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeDefaultLine(String mess) {
        try {
            ConsoleHelper.getConsole().defaultStream().write((mess + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
    public static void writeInfo(String mess) {
        try {
            ConsoleHelper.getConsole().infoStream().write(mess.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeInfoLine(String mess) {
        try {
            ConsoleHelper.getConsole().infoStream().write((mess + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeWarning(String mess) {
        try {
            ConsoleHelper.getConsole().warningStream().write(mess.getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    

    public static void writeWarningLine(String mess) {
        try {
            ConsoleHelper.getConsole().warningStream().write((mess + "\n").getBytes(System.getProperty("file.encoding")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }    
    
}
