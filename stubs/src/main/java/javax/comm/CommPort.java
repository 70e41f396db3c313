// Stand-in for the Java Communications API (javax.comm), which no package registry serves: only
// the members the library calls, handing the work on to jSerialComm.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open communications port.
 */
public abstract class CommPort {
    public abstract void close();

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void setInputBufferSize(int size);
}
