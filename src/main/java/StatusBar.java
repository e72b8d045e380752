import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

//_______________________________________________________________BDB StatusBar

// This runnable class is simply a wrapper for the JTextField class which
// uses its own thread to update the status bar.  Methods are
// provided for updating all of the fields.

class StatusBar extends JTextField implements Runnable {
	/**
	 * Read by updateStatusBar without the lock that setClass takes.
	 */
	private String classname = "";

	public StatusBar() {
		// Just initialize it with a nice value.
		super("Initializing...");
		setEditable(false);
		setFont(new Font("Monospaced", Font.PLAIN, 14));
	}

	// Looks up the line in the textArea we're currently on.
	class SafelyGetLine implements Runnable {
		// Just set the instance line equal to what we're currently at.
		public void run() {
			try {
				// getLineOfOffset counts from zero, so 1 is added to show one-based lines. On
				// BadLocationException, line keeps its previous value.
				line = textArea.getLineOfOffset(caret) + 1;
			} catch (BadLocationException ble) {
				;
			}
		}
	}

	// Instance variables for the fields and thread.
	private JTextArea textArea = null;
	private int caret = 0;
	private boolean textChanged = false;
	private boolean compiled = false;
	private String menuMode = "Edit";
	private int line = 0;
	private SafelyGetLine safelyGetLine = new SafelyGetLine();

	// Various update methods (some return values, some set values).
	private synchronized int getCaretLocation() {
		return (caret);
	}

	private synchronized boolean getTextChanged() {
		return (textChanged);
	}

	private synchronized boolean getCompiled() {
		return (compiled);
	}

	private synchronized String getMenuMode() {
		return (menuMode);
	}

	public synchronized void setTextCaret(int caret) {
		this.caret = caret;
	}

	public synchronized void setTextChanged(boolean textChanged) {
		this.textChanged = textChanged;
	}

	public synchronized void setCompiled(boolean compiled) {
		this.compiled = compiled;
	}

	public synchronized void setMenuMode(String menuMode) {
		this.menuMode = menuMode;
	}

	public synchronized void setTextArea(JTextArea textArea) {
		this.textArea = textArea;
	}

	public synchronized void setClass(String newclassname) {
		this.classname = newclassname;
	}

	// Returns the line in the textArea we're currently on.  This will not
	// return a value until it's completed.
	private int getCaretLine() {
		try {
			// Blocks until the lookup has run on the Swing event thread. It must not be called
			// from that thread, since invokeAndWait throws an Error there.
			SwingUtilities.invokeAndWait(safelyGetLine);
		} catch (Exception e) {
			System.out.println(e);
		}
		return (line);
	}

	// Returns the modified/compiled state of the text.
	private String getChangedMode() {
		// Each of the four states is ten characters wide so the bar keeps a fixed layout. Modified
		// and compiled together shows ten blanks.
		return (getTextChanged()
				? (getCompiled() ? "          " : "  Modified")
				: (getCompiled() ? "  Compiled" : "Uncompiled"));
	}

	// Returns "Editing  " or "Debugging" for what mode we're in.
	private String getMode() {
		// "Editing" is padded to nine characters to match "Debugging".
		return (getMenuMode().equals("Debug") ? "Debugging" : "Editing  ");
	}

	// Returns the line we're on with some extra spaces in front as necessary.
	private String getCaretLineJustified() {
		String line = Integer.toString(getCaretLine());
		String spaces = "";
		// Pads to five characters, so line 42 becomes "   42". Lines of five or more digits get no
		// padding.
		int numSpaces = 5 - line.length();
		for (int i = 0; i < numSpaces; i++)
			spaces = spaces + " ";
		return spaces + line;
	}

	// This does the work for run() below.  This prints out the
	// current status bar properties to the status bar if there is
	// a difference.
	public void updateStatusBar() {
		String toSet = "Bdbj " + getMode() + " : " + getChangedMode()
				+ " - Line " + getCaretLineJustified() + " - " + classname;

		// Text is only replaced when it differs, which avoids a document update on every 50 ms
		// poll.
		if (!getText().equals(toSet))
			setText(toSet);
	}

	// Using runnable, keep reprinting the status bar so that it stays up
	// to date.
	public void run() {
		// Polls forever; an interrupt only cuts one sleep short.
		while (true) {
			updateStatusBar();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
			}
		}
	}
}
