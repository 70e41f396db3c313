// Stand-in for the Java Communications API (javax.comm), which no package registry serves: only
// the members the library calls, handing the work on to jSerialComm.
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * An open serial port, over a jSerialComm port.
 */
public class SerialPort extends CommPort {
    private final com.fazecast.jSerialComm.SerialPort port;
    private SerialPortEventListener listener;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public void close() {
        port.closePort();
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    /**
     * jSerialComm sizes its buffers when the port opens, so the size asked for here is not used.
     */
    public void setInputBufferSize(int size) {
    }

    public void addEventListener(SerialPortEventListener newListener) throws TooManyListenersException {
        if (listener != null) {
            throw new TooManyListenersException();
        }
        listener = newListener;
    }

    /**
     * Once turned on, each batch of received bytes is reported to the listener as DATA_AVAILABLE.
     */
    public void notifyOnDataAvailable(boolean enable) {
        // False does nothing in this stub, unlike javax.comm, where it stops DATA_AVAILABLE
        // events.
        if (!enable) {
            return;
        }
        port.addDataListener(new SerialPortDataListener() {
            public int getListeningEvents() {
                return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
                listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
            }
        });
    }

    /**
     * stopBits: 1, 2, or 3 for one and a half; parity: 0 none, 1 odd, 2 even, 3 mark, 4 space.
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        int[] stopBitCodes = {com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT,
            com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS, com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS};
        int[] parityCodes = {com.fazecast.jSerialComm.SerialPort.NO_PARITY, com.fazecast.jSerialComm.SerialPort.ODD_PARITY,
            com.fazecast.jSerialComm.SerialPort.EVEN_PARITY, com.fazecast.jSerialComm.SerialPort.MARK_PARITY,
            com.fazecast.jSerialComm.SerialPort.SPACE_PARITY};
        if (stopBits < 1 || stopBits > stopBitCodes.length || parity < 0 || parity >= parityCodes.length
                || !port.setComPortParameters(baudRate, dataBits, stopBitCodes[stopBits - 1], parityCodes[parity])) {
            throw new UnsupportedCommOperationException();
        }
    }

    public boolean isRI() {
        return port.getRI();
    }

    public boolean isDSR() {
        return port.getDSR();
    }
}
