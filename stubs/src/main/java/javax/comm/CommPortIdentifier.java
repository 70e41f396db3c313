// Stand-in for the Java Communications API (javax.comm), which no package registry serves: only
// the members the library calls, handing the work on to jSerialComm.
package javax.comm;

/**
 * Names a serial port; open gives the port itself.
 */
public class CommPortIdentifier {
    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    /**
     * Finds the port by its system name (COM1, /dev/ttyUSB0, ...).
     */
    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        try {
            return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
        } catch (RuntimeException e) {
            throw new NoSuchPortException();
        }
    }

    /**
     * Opens the port for the given owner; the timeout is not used, a port in use fails at once.
     */
    public CommPort open(String owner, int timeout) throws PortInUseException {
        // The owner is ignored here; javax.comm records it as the port's current owner.
        if (!port.openPort()) {
            throw new PortInUseException();
        }
        return new SerialPort(port);
    }
}
