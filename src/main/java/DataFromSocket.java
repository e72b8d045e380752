/*
 * Reads the socket byte by byte and builds a line up to each '\n'. Each line is handed to Debug
 * and run on the event thread, and reading waits until that finishes.
 */
import java.io.InputStream;

import javax.swing.SwingUtilities;

class DataFromSocket extends Thread {
	
	private Debug debug = null;
	private InputStream socketInputStream = null;
	
	public DataFromSocket(InputStream socketInputStream, Debug debug) {
		this.socketInputStream = socketInputStream;
		this.debug = debug;
	}
	
	public void run() {
		String currentWord = "";
		int x;
		try {
			while((x = socketInputStream.read()) != -1) {
				if(x == '\n') {
					debug.setMessage(currentWord);
					SwingUtilities.invokeAndWait(debug);
					currentWord = "";
				}
				else
					currentWord += (char)x;
			} 
		}
		catch (Exception e) {}
	}	
}
