// Stand-in for the Java Communications API (javax.comm), which no package registry serves: only
// the members the library calls, handing the work on to jSerialComm.
package javax.comm;

import java.util.EventObject;

/**
 * An event of a serial port; DATA_AVAILABLE means received bytes are waiting to be read.
 */
public class SerialPortEvent extends EventObject {
    public static final int DATA_AVAILABLE = 1;

    private final int eventType;

    /**
     * The javax.comm constructor also takes old and new values.
     */
    public SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
