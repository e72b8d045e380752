/*
 * A text area that acts as a terminal. Two ListenOutput threads read stdout and stderr one
 * character at a time, append each character, and set a flag. A third thread checks that flag
 * every 50 ms and moves the caret to the end on the Swing event thread, so the view stays scrolled
 * to the bottom. Typed characters collect in currentLine. Enter writes that line to stdin, and
 * Backspace trims it. startThreads must be called after construction, and destroy stops only the
 * caret thread.
 */
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

class ConsoleArea extends JTextArea
	implements KeyListener, Runnable
{

	private JScrollPane scrollPane = null;

	private ListenOutput stdout = null;
	private ListenOutput stderr = null;

	PeriodicMoveCaretToEnd caretMover = null;

	private BufferedWriter stdin = null;

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public void startThreads() {
		stdout.start();
		stderr.start();
		caretMover.start();
	}

	public void destroy() {
		caretMover.interrupt();
	} 

	public ConsoleArea(InputStream stdout, InputStream stderr,
		OutputStream stdin) {
		super(12, 50);
		this.stdout = new ListenOutput(this, stdout);
		this.stderr = new ListenOutput(this, stderr);
		caretMover = new PeriodicMoveCaretToEnd(this);
		this.stdin = new BufferedWriter(new OutputStreamWriter(stdin));
		setFont(new Font("Monospaced", Font.PLAIN, 14));
		scrollPane = new JScrollPane(this);
		addKeyListener(this);
	}

	public String getTextSynch() {
		return getText();
	}

	 /**
	  * Holds the characters typed since the last Enter; only this string is sent to stdin, not the
	  * area's visible text.
	  */
	 String currentLine = "";

	 public void keyPressed(KeyEvent ke) {
		try {
			// printable keys and Delete move the caret to the end before editing
			if(	(!ke.isActionKey() && 
				!Character.isISOControl(ke.getKeyChar()) && 
				ke.getKeyChar() != KeyEvent.CHAR_UNDEFINED) 
				|| ke.getKeyCode() == KeyEvent.VK_DELETE)
				setCaretPosition(getText().length());
			// Flushing makes the process receive the line at once. For example, typing a, b,
			// Backspace, c, Enter sends "ac" followed by a newline.
			if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
				setCaretPosition(getText().length());
				stdin.write(currentLine);
				stdin.newLine();
				stdin.flush();
				currentLine = "";
			}
			else if(ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				setCaretPosition(getText().length());
				if(!currentLine.equals("")) {
					currentLine = currentLine.substring(0,currentLine.length() - 1);
				}
			}
		}
		catch(IOException e) {};
	}

	public void keyReleased(KeyEvent ke) {
		
	}
	
	/**
	 * Enter and Backspace produce control characters, so they are skipped here and handled only in
	 * keyPressed.
	 */
	public void keyTyped(KeyEvent ke) {
		if(!Character.isISOControl(ke.getKeyChar()))
			currentLine += ke.getKeyChar();
	}
	
	/**
	 * Moves the caret to the end of the console text.
	 * Run on the event thread by {@link PeriodicMoveCaretToEnd}.
	 */

	public void run() {
		// Called through SwingUtilities.invokeAndWait, so the caret moves on the event thread.
		setCaretPosition(getText().length());
	}

	/* Class to periodically 'touch' the end of the console
	 * text area so it always scrolls to the bottom.
	 */

	static class PeriodicMoveCaretToEnd extends Thread {
		/**
		 * Set by the reader threads after each append. It is cleared before the scroll runs, so
		 * text that arrives during the scroll triggers another one.
		 */
		boolean flag;
		private final ConsoleArea consoleArea;
		PeriodicMoveCaretToEnd(ConsoleArea consoleArea) {
			this.consoleArea = consoleArea;
			flag = false;
		}
		synchronized boolean getFlag() {
			return flag;
		}
		synchronized void setFlag(boolean flag) {
			this.flag = flag;
		}
		public void run() {
			while (true) {
				try {
					sleep(50);
				}
				catch (InterruptedException e) {
					return;
				}
				// Catches an interrupt that arrives while the thread is awake rather than
				// sleeping.
				if (isInterrupted()) return;
				if (getFlag()) {
					setFlag(false);
					try {
						SwingUtilities.invokeAndWait(consoleArea);
					} catch (Exception e) {return;}
				}
			}
		}
	}

	static class ListenOutput extends Thread {
		BufferedReader stream;
		private final ConsoleArea consoleArea;
		public ListenOutput(ConsoleArea consoleArea, InputStream stream) {
			this.consoleArea = consoleArea;
			this.stream = new BufferedReader(new InputStreamReader(stream));
		}
		public void run() {
			try {
			while(true) {
					int x = stream.read();
					// read blocks, so an interrupt is noticed only after the next character or the
					// end of the stream.
					if(x == -1 || isInterrupted()) break;
					
					consoleArea.append(""+ (char)x);
					consoleArea.caretMover.setFlag(true);
			}
			} catch (Exception e) {}
		}
		
	}
	
}
