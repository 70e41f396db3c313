// Stand-in for the Java Communications API (javax.comm), which no package registry serves: only
// the members the library calls, handing the work on to jSerialComm.
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
    void serialEvent(SerialPortEvent event);
}
