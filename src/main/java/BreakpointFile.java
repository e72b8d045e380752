import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 *	A {@link SourceFile} with added support for breakpoints.<br><br>
 *	
 *
 *	@see SourceFile
 *	@see SourceCode
 *	@see FileManager
 */

class BreakpointFile extends SourceFile
	implements ActionListener, MouseListener, CaretListener, DocumentListener
{

	/**
	 * 0 means no line count has been recorded yet.
	 */
	private int latestLineCount = 0;

	public static int BREAKPOINTS = 15;		/*The constant  maximum number of breakpoints per source file.*/

	/**
	 * Breakpoint line numbers are packed from index 0 and end at the first 0, so line 0 can never
	 * hold a breakpoint. The extra slot at index BREAKPOINTS always stays 0, so the left shift in
	 * deleteBreakpoint can read j+1 and still clears the last used slot.
	 */
	private int[] breakpoints = new int[BREAKPOINTS + 1];
	private Object[] breakpointHighlights = new Object[BREAKPOINTS + 1];

	// breakpointHighlights holds the highlight tags of the breakpoints, parallel to breakpoints.
	// A breakpoint highlight is removed while a "currentLine" is drawn on that line.
	// It should be drawn again once that "currentLine" is removed from the line.
	
	private Vector currentLineHighlights = new Vector();

	// Class CurrentLine holds the highlight of a current line and whether it hides a breakpoint.
	// CurrentLine is what this vector's elements are instances of.
	
	private DefaultHighlighter.DefaultHighlightPainter breakpointPainter =
				new DefaultHighlighter.DefaultHighlightPainter(
					Color.cyan);
	private DefaultHighlighter.DefaultHighlightPainter currentLinePainter =
				new DefaultHighlighter.DefaultHighlightPainter(
					Color.green);

	private SourceCode sourceCode = null;

	private Highlighter highlighter = null;

	private MessageReceiver messageReceiver = null;

	/**
	 * Sets the MessageReceiver (contacted by breakpoints when necessary).
	 *  @param messageReceiver the MessageReceiver
	 *
	 * @see MessageReceiver
	 */
	public void setMessageReceiver(MessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	private ModeMenuBar menuBar = null;

	public void setMenuBar(ModeMenuBar menuBar) {
		this.menuBar = menuBar;
	}

	/**
	 * Constructs a <B>BreakpointFile</B>.
	 * @param filename a fully qualified file name.
	 * @param debugname the name of the program used for printing a stack trace
	 */

	public BreakpointFile(String filename, String debugname) {
		super(filename, debugname);
		highlighter = getHighlighter();
		initBreakpoints();
		getDocument().addDocumentListener(this);
		addMouseListener(this);
	}

	/**
	 * Returns the program name used for printing a stack trace.
	 * @return the program name
	 */

	public String getDebugname() {
		return debugname;
	}

	/**
	 * Sets the program name used for printing a stack trace.
	 * @param debugname the program name
	 */

	public void setDebugname(String debugname) {
		this.debugname = debugname;
	}

	/**
	 * Gets the filename.
	 * @return the filename
	 */

	public String getFilename() {
		return filename;
	}

	/**
	 * Returns the package as a path with a trailing slash, so "package a.b;" gives "a/b/". Returns
	 * "" when the first token outside comments is not "package", or when reading fails.
	 */
	public String packageDetect() {
				try {
					StringReader sr = new StringReader(getText());		//reads the file's text
					StreamTokenizer st = new StreamTokenizer(sr);		//reads the java file
					st.slashSlashComments(true);						//skips all comments
					st.slashStarComments(true);
					while ((st.nextToken()) == StreamTokenizer.TT_EOL);		//skips line ends
					if ((st.ttype == StreamTokenizer.TT_WORD) &&			//checks if package exists
						((st.sval).equals("package"))) {
						st.nextToken();
						String packageName = (st.sval).replace('.','/');
						return packageName + '/';
					}
				}
				catch (IOException ie) {
			}return "";
		}

	/**
	 * Adds a colored highlight indicating the current line to this file. If the 
	 * current line falls on a breakpoint, then hide that breakpoint.
	 * Note, this "hiding" does not actually remove anything.
	 * @param lineNumber the line number of the "current line"
	 * @param moveCaret if true, the caret is set to the beginning of the "current line"
	 */

	public synchronized void addCurrentLineHighlight (
							int lineNumber, boolean moveCaret) {
		boolean wasBreakpoint = false;
		int index = 0;
		// No break on a match; the scan runs to the first empty slot. Insertion never stores a
		// line twice, so at most one index matches.
		for (int i=0; i<BREAKPOINTS ; i++) {
			if (breakpoints[i] == lineNumber) {
				index = i;
				wasBreakpoint = true;
			} else if (breakpoints[i] == 0) break;
		}

		if (wasBreakpoint) {

			// check if breakpoint is already hidden
			boolean hidingBreakpoint = false;
			Enumeration e;
			// Another current line may already have removed this breakpoint's highlight. It is
			// removed only when no earlier current line did so.
			for (e = currentLineHighlights.elements(); e.hasMoreElements(); ) {
				CurrentLine crt = (CurrentLine)(e.nextElement());
				if (crt.line == lineNumber && crt.hidingBreakpoint == true)
					hidingBreakpoint = true;
			}
			// remove breakpoint if not already hidden
			if (!hidingBreakpoint)
				highlighter.removeHighlight(breakpointHighlights[index]);

		}

		Object l = null;
		try {
			l = highlighter.addHighlight(getStartOfLine(lineNumber),
					getEndOfLine(lineNumber), currentLinePainter);
		}  catch(BadLocationException e3) {};

		if (moveCaret)
			setCaretPosition(getStartOfLine(lineNumber));
		// Every call appends an entry, so one line can have several. The entry is kept even when
		// adding the highlight failed.
		currentLineHighlights.addElement(
			new CurrentLine(lineNumber, l, wasBreakpoint));
	}
		
	/**
	 * Ensures that the caret scrolls to the proper line by moving it to the
	 * start of the text, then to the end, then to the start of the line.
	 * @param lineNumber number of the line
	 */

	public void jumpToCurrentLineHighlight(int lineNumber) {
		try {
			setCaretPosition(0);
			setCaretPosition(getText().length());
			setCaretPosition(getStartOfLine(lineNumber));
		} catch (Exception e) {};
	}

	/**
	 * Removes colored highlight for current line.
	 * Restores breakpoint highlight if breakpoint is hidden.
	 * @param lineNumber the line number of the "current line".
	 */

	public synchronized void removeCurrentLineHighlight(int lineNumber) {
		Object highlight = null;
		Enumeration e;
		for (e = currentLineHighlights.elements(); e.hasMoreElements();) {
			CurrentLine crt = (CurrentLine)(e.nextElement());
			// Only the first entry for this line is removed per call.
			if (crt.line == lineNumber) {
				highlighter.removeHighlight(crt.highlight);
				if (crt.hidingBreakpoint) {
					// If this is the only current line that's hiding a breakpoint highlight,
					// then we need to restore the breakpoint highlight upon removing the
					// current line.
					int count = 0; // number of current lines hiding the breakpoint
					Object breakpointHighlight = null;

					for(Enumeration f = currentLineHighlights.elements(); f.hasMoreElements();) {
						CurrentLine crt2 = (CurrentLine)(f.nextElement());
						if(crt2.line == lineNumber && crt2.hidingBreakpoint) count++;
					}
					// The entry being removed is still in the vector here. A count of 1 therefore
					// means no other current line is still hiding the breakpoint.
					if (count == 1) {
						// restore breakpoint
						for(int i = 0; i < BREAKPOINTS; i++)
							if(breakpoints[i] == lineNumber) {
								try {
									breakpointHighlights[i] = 
										highlighter.addHighlight(
												getStartOfLine(lineNumber),
												getEndOfLine(lineNumber),
												breakpointPainter
												);
								} catch(BadLocationException ble) {}
								break;
							}
					}
				}
				// The break right after this means the enumeration is never advanced after the
				// removal.
				currentLineHighlights.removeElement(crt);
				break;
			}
		}
	}


	/**
	 * Removes all current line highlights from this source file.
	 */

	public synchronized void removeAllCurrentLineHighlights() {
		// Each pass removes the first entry, so the loop ends once the vector is empty.
		while (!(currentLineHighlights.isEmpty())) {
			removeCurrentLineHighlight(((CurrentLine)
				(currentLineHighlights.firstElement())).line); }
	}

	/**
	 * Checks if the breakpoint array contains a breakpoint at a particular line.
	 * @param lineNumber the line number
	 * @return <B>true</B> if a breakpoint is found, <B>false</B> if no breakpoint is found.
	 */

	private boolean isBreakpoint(int lineNumber) {
		for (int i=0; i<BREAKPOINTS; i++) {
			if (breakpoints[i] == lineNumber) return true;
			if (breakpoints[i] == 0) break;
		}
		return false;
	}

	/**
	 * Inserts a breakpoint into the breakpoint array.
	 * Called from {@link BreakpointFile#toggleBreakpoint() toggleBreakpoint()}
	 * @param lineNumber the line number
	 */

	private synchronized void insertBreakpoint(int lineNumber) {
		// skip a caret line that holds no text
		if (getEndOfCaretLine() -1 == getStartOfCaretLine())
			return;
		// The FileManager check comes before the per-file slots. The message at the end covers a
		// full array in this file.
		if(FileManager.breakpointLimit()) {
			DefaultDialog.error("Too Many Breakpoints");
			return;
		}
		for (int i=0; i<BREAKPOINTS ; i++) {
			if (breakpoints[i] == 0) {
				breakpoints[i] = lineNumber;
				// If a current line already covers this line, the breakpoint highlight is not
				// drawn. That current line is marked as hiding it, so removing it later redraws
				// the breakpoint.
				boolean hidingBreakpoint = false;
				for (Enumeration e = currentLineHighlights.elements(); e.hasMoreElements(); ) {
					CurrentLine crt = (CurrentLine)(e.nextElement());
					if (crt.line == lineNumber) {
						crt.hidingBreakpoint = true;
						hidingBreakpoint = true;
						break;
					}
				}
				if(!hidingBreakpoint) {
					try {
						// The highlight spans the caret line rather than lineNumber. Callers must
						// pass the caret line, as toggleBreakpoint() does.
						breakpointHighlights[i] = highlighter.addHighlight(
											getStartOfCaretLine(),
											getEndOfCaretLine(),
											breakpointPainter
							);
					} catch(Exception ble) {};
				}
				FileManager.addBreakpoint();
				return;
			}
		}
		DefaultDialog.error("Too Many Breakpoints");
	}

	/**
	 * Deletes a breakpoint from the breakpoint array.
	 * Called from {@link BreakpointFile#toggleBreakpoint() toggleBreakpoint()}
	 * @param lineNumber the line number
	 */

	private synchronized void deleteBreakpoint(int lineNumber) {

		for (int i=0; i<BREAKPOINTS ; i++) {
			if (breakpoints[i] == lineNumber) {
				boolean hidingBreakpoint = false;
				for(Enumeration e = currentLineHighlights.elements(); e.hasMoreElements(); ) {
					CurrentLine crt = (CurrentLine)(e.nextElement());
					if(crt.line == lineNumber) {
						crt.hidingBreakpoint = false;
						hidingBreakpoint = true;
						break;
					}
				}
				// A hidden breakpoint has no drawn highlight, so nothing is removed for it.
				if(!hidingBreakpoint) highlighter.removeHighlight(breakpointHighlights[i]);
				// Example: deleting 9 from [5, 9, 12, 0, ...] gives [5, 12, 0, ...].
				for (int j=i; j<BREAKPOINTS ; j++) {
					breakpoints[j] = breakpoints[j+1];
					breakpointHighlights[j] = breakpointHighlights[j+1];
				}
				FileManager.removeBreakpoint();
				return;
			}
		}
	}

	/**
	 * Clears an array of breakpoints in the breakpoint array.
	 */

	public synchronized void clearAllBreakpoints() {
		// Each toggle of an existing breakpoint deletes it and shifts the rest left, so index 0
		// reaches 0. In Debug mode, every removal also sends a "toggle" message.
		while(breakpoints[0] != 0) {
			toggleBreakpoint(breakpoints[0]);
		}
	}

	private synchronized void initBreakpoints() {
		for (int i=0 ; i< BREAKPOINTS + 1 ; i++)
			breakpoints[i] = 0;
	}

	private void toggleBreakpoint(int lineNumber) {
		if (isBreakpoint(lineNumber))
			deleteBreakpoint(lineNumber);
		else
			insertBreakpoint(lineNumber);
		// menuBar and messageReceiver must be set before any breakpoint is toggled.
		if(menuBar.getCurrentMode().equals("Debug")) {
			messageReceiver.deliverMessage("toggle " + lineNumber + " " + debugname);
		}
	}

	/**
	 * Sends a list of breakpoints to receiver.
	 */
	public void sendAllBreakpoints() {
		for(int i = 0; i < BREAKPOINTS && breakpoints[i] != 0; i++) {
			messageReceiver.deliverMessage("toggle " + breakpoints[i] + " " + debugname);
		}	
	}
	/**
	 * Toggles a breakpoint line on or off.
	 */

	private void toggleBreakpoint() {
		toggleBreakpoint(getCaretLine());
	}
	
	/**
	 * Attribute-only changes do not go through the line-count check below.
	 */
	public void changedUpdate(DocumentEvent e) {
		super.changedUpdate(e);
	}

	/**
	 * Breakpoints are stored as line numbers. Any edit that changes the line count clears them all
	 * and sends "quit"; edits that keep the count leave them in place.
	 */
	private void documentChanged() {
		int i = getLineCount();
		if (latestLineCount == 0)
			latestLineCount = i;
		else if (i != latestLineCount) {
			clearAllBreakpoints();
			messageReceiver.deliverMessage("quit");
			latestLineCount = i;
		}
	}

	public void insertUpdate(DocumentEvent e) {
		super.insertUpdate(e);
		documentChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		super.removeUpdate(e);
		documentChanged();
	}

	/**
	 * @param ae the action event
	 */

	public void actionPerformed(ActionEvent ae) {
		String actionCommand = ae.getActionCommand();
		if (actionCommand.equals("Toggle Breakpoint"))
			toggleBreakpoint();
		else if (actionCommand.equals("Clear All Breakpoints in File"))
			clearAllBreakpoints();
		else
			super.actionPerformed( ae );
	}

	public void mouseClicked(MouseEvent me) {
		// Ctrl-click toggles at the caret line, except in "Transition" mode.
		if (me.isControlDown())
			if (menuBar.getCurrentMode().equals("Transition")) {
				// do nothing
			} else
				toggleBreakpoint();
	}

	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }
	public void mousePressed(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
}
