/*
 * Base state for a serial session: the SerialConnection used for I/O, a name, and a connected
 * flag, plus shared result codes and read-buffer size. Subclasses reach the fields directly.
 */
package unnamed;

import org.obvelin.connector.api.IConnection;
import org.obvelin.connector.api.serial.SerialConnection;

public class SerialConnectionHolder {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    protected static final int BUFFER_SIZE = 1024;
    public static final String EOT_OK = "[EOT](OK)";

	SerialConnection connection;
	String name;
	/**
	 * UBootDownloader sets this to true while its download job runs and back to false afterwards.
	 */
	boolean connected=false;
	SerialConnectionHolder(){}
	SerialConnectionHolder(SerialConnection conn){
		this.connection=conn;
	}
	
	public void setConnection(SerialConnection conn){
		this.connection=conn;
	}
	public IConnection<?> getConnection(){
		return connection;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	public boolean isConnected(){
		return connected;
	}
	
}
