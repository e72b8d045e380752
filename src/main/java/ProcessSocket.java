/*
 * Runs one debug session on its own thread: it starts an external VM process, waits for that
 * process to connect back on a local server socket, and drives it with text commands. After the
 * connection, DataFromSocket reads replies for the Debug caller, send writes line-based commands,
 * and Console takes over the process's standard streams. The setup sequence of class, file, args,
 * optional init, buffer and start lines is sent before breakpoints are pushed and the menu bar,
 * toolbar and file manager switch to "Debug". The thread then blocks until the process exits and
 * always cleans up in finally.
 */
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

class ProcessSocket extends Thread {
	/**
	 * First port tried. If it cannot be bound, port 0 lets the system pick any free port, and the
	 * chosen port goes on the command line.
	 */
	public int DEFAULT_SOCKET = 24210;

	private static String sep = System.getProperty( "file.separator" );

	private Process process;

	private ServerSocket serverSocket = null;
	private Socket socket = null;
	private String kaffeLocation = System.getProperty( "bdbj.kaffedir" );
	private String classPath = System.getProperty( "bdbj.classpath" );
	private String kaffeOptions = System.getProperty( "bdbj.options" );
	private String classname = "";
	private String []filelist = null;
	private String args = "";
	private int bufferSize = 0;
	private int initial = 0;
	private String initFile = null;
	private Debug caller;
	private boolean gcOn;

	private boolean destroyedByDebugger = false;
	/**
	 * Lets a deliberate kill by the debugger skip the abnormal-exit dialog.
	 */
	public void setDestroyedByDebugger() { destroyedByDebugger = true; }

	private PrintWriter socketOut = null;
	/**
	 * Static, so a new session can interrupt the reader left over from the previous one at the
	 * start of run.
	 */
	private static DataFromSocket socketIn = null;
	
	private Console console = null;

	/**
	 * Synchronized with setSocketOut so a line is not written while the writer is swapped. Before
	 * the connection and after cleanup this does nothing.
	 */
	public synchronized void send( String m ) {
		if( socketOut != null ) {
			socketOut.println( m );
			socketOut.flush();
		}
	}

	private synchronized void setSocketOut( OutputStream os ) {
		if( os == null ) {
			socketOut = null;
		} else {
			socketOut = new PrintWriter( new OutputStreamWriter(os) );
		}
	}

	public void destroy() {
		if( process != null )
			process.destroy();
	}

	public ProcessSocket( String cn, String []fl, String a, int init, String initF, Debug c, boolean gc, int bs ) {
		classname = cn;
		filelist = fl;
		args = a;
		bufferSize = bs;
		initial = init;
		initFile = initF;
		caller = c;
		gcOn = gc;

		// Unset system properties fall back to the current directory and empty strings, so the
		// command below never contains "null".
		if( kaffeLocation == null )
			kaffeLocation = ".";
		if( classPath == null )
			classPath = "";
		if( kaffeOptions == null )
			kaffeOptions = "";		
	}
	
	String GUILTY = "Please abort me.\n";

	public void run() {
		try{
			if( socketIn != null )
				socketIn.interrupt();
			
			if( console != null ) {
				console.destroy();
				console = null;
			}

			try {
				serverSocket = new ServerSocket( DEFAULT_SOCKET );
			} catch( Exception e ) {
				serverSocket = new ServerSocket(0);
			}

			// The -nogcJJC flag is added only when gc is off, and -classpath only when the
			// classpath is not blank. The client jar is followed by the port and host name so the
			// client can connect back.
			String command = kaffeLocation + sep + "bin" + sep + "kaffe -jar " +
					(gcOn ? "" : "-nogcJJC ") +
					(classPath.trim().equals("") ? "" : "-classpath " + classPath + " ") +
					kaffeOptions + " " + kaffeLocation + sep + "bdbj" + sep + "BdbjClient.jar " + serverSocket.getLocalPort() +
					" " + serverSocket.getInetAddress().getHostName();

			process = Runtime.getRuntime().exec( command );
			// accept waits at most 60 s for the client. On timeout, the exception falls through to
			// cleanup, which ends the process.
			serverSocket.setSoTimeout( 60000 );
			socket = serverSocket.accept();
			socketIn = new DataFromSocket( socket.getInputStream(), caller );
			socketIn.start();
			setSocketOut( socket.getOutputStream() );

			console = new Console( process.getInputStream(), process.getErrorStream(), process.getOutputStream() );

			int i;

			// The order is class, one file line per entry, args, init only when initial is
			// non-zero, buffer, then start.
			send( "class " + classname );
			int numFiles = filelist.length;
			for( i = 0; i < numFiles; i++ ) {
				send( "file " + filelist[i] );
			}
			send( "args " + args );
			if( initial != 0 ) 
				send( "init " + initial + " " + initFile );
			send( "buffer " + bufferSize );
                        send( "start" );

			caller.fileManager.sendAllBreakpoints();
			caller.menuBar.changeMode("Debug");
			caller.toolBar.changeMode("Debug");
			caller.fileManager.setMenuMode("Debug");

			// Blocks until the process ends. A non-zero code shows a dialog on the event thread
			// unless the debugger destroyed the process.
			final int err = process.waitFor();
			if( err != 0 && !destroyedByDebugger ) {
				try{
					SwingUtilities.invokeLater( new Runnable() { 
						public void run() {
							DefaultDialog.info( "Process Terminated Abnormally:\nExit code " + err );
						}
					});
				} catch( Exception e ) {
				}
			}
		} catch( Exception e ) {
			System.out.println("Exception with socket: " + e );
		} finally {
			// Runs on every path out of run. Clearing socketOut first makes later send calls
			// no-ops. Any close failure is ignored, and the current line is reset afterward.
			try {
				setSocketOut( null );
				destroy();
				serverSocket.close();
				socket.close();
			} catch( Exception e ) {
			}
			caller.resetCurrentLine();
		}
	}
}
