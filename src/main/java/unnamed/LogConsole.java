/*
 * A message console, named HiReg by default, with four output streams, each created on first use
 * and kept in a map by name with a fixed colour: default black, received red, info blue, warning
 * magenta. Every accessor reapplies its stream's colour, and colour changes are queued to the
 * display thread.
 */
package unnamed;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class LogConsole extends MessageConsole {

    static RGB black = new RGB(0, 0, 0);
    static RGB red = new RGB(255, 0, 0);
    static RGB magenta = new RGB(255, 0, 255);
    static RGB blue = new RGB(0, 0, 255);

    private static String defaultStreamName = "DEFAULT"; //$NON-NLS-1$
    private static String receivedStreamName = "RECEIVED"; //$NON-NLS-1$
    private static String infoStreamName = "INFO"; //$NON-NLS-1$
    private static String warningStreamName = "WARNING"; //$NON-NLS-1$

    public LogConsole(String name, ImageDescriptor imageDescriptor) {
        super(name, imageDescriptor);
        // Streams is already set here: field initialisers run after super() and before the rest of
        // the constructor, even though the field is declared below.
        initStreams();
        // Once the document grows past 500000 characters the console trims it back to 400000, so
        // the oldest output is lost in long sessions.
        setWaterMarks(400000, 500000);
    }

    public LogConsole(String name) {
        this(name, null);
    }

    public LogConsole() {
        this("HiReg", null);
    }

    /**
     * Holds at most one stream per name; only infoStream ever replaces an entry, when the old
     * stream is closed.
     */
    private HashMap<String, MessageConsoleStream> Streams = new HashMap<String, MessageConsoleStream>();

    void initStreams() {
        applyColor(defaultStream(), black);
        applyColor(receivedStream(), red);
        applyColor(infoStream(), blue);
        applyColor(warningStream(), magenta);
    }

    public MessageConsoleStream defaultStream() {
        MessageConsoleStream stream = Streams.get(defaultStreamName);
        if (stream == null) {
            stream = new MessageConsoleStream(this);
            Streams.put(defaultStreamName, stream);
        }
        applyColor(stream, black);
        return stream;
    }

    public MessageConsoleStream receivedStream() {
        MessageConsoleStream stream = Streams.get(receivedStreamName);
        if (stream == null) {
            stream = new MessageConsoleStream(this);
            Streams.put(receivedStreamName, stream);
        }
        applyColor(stream, red);
        return stream;
    }

    public MessageConsoleStream warningStream() {
        MessageConsoleStream stream = Streams.get(warningStreamName);
        if (stream == null) {
            stream = new MessageConsoleStream(this);
            Streams.put(warningStreamName, stream);
        }
        applyColor(stream, magenta);
        return stream;
    }

    public MessageConsoleStream infoStream() {
        MessageConsoleStream stream = Streams.get(infoStreamName);
        // Only the info stream is recreated after being closed; the other accessors return a
        // closed stream as it is.
        if (stream == null || stream.isClosed()) {
            stream = new MessageConsoleStream(this);
            Streams.put(infoStreamName, stream);
        }
        applyColor(stream, blue);
        return stream;
    }

    private static void applyColor(final MessageConsoleStream stream, final RGB color) {
        if (stream == null) return;
        if (color == null) return;
        final Color oldColor = stream.getColor();
        // Checked on the calling thread so that nothing is queued when the colour is already
        // right.
        if (oldColor == null || !color.equals(oldColor.getRGB()))
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // Read again here: an earlier runnable may have set a colour since.
                    Color current = stream.getColor();
                    if (current != null && color.equals(current.getRGB())) return;
                    // new Color(null, ...) uses the current display; the replaced colour is
                    // disposed after the new one is set, once the stream no longer refers to it.
                    stream.setColor(new Color(null, color));
                    if (current != null) current.dispose();
                }
            });
    }

}
