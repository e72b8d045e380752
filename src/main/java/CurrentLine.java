/**
 *	Class <B>CurrentLine</B> is a helper class used by {@link BreakpointFile}.
 *	It has no access methods, and consists solely of four public variables.
 *
 *	@see BreakpointFile
 */

class CurrentLine {
	public int line = 0;
	public Object highlight = null;
	/**
	 * True means this entry removed the breakpoint highlight on its line. The last such entry to
	 * go redraws it.
	 */
	public boolean hidingBreakpoint = false;
	public boolean currentThread = false;
	/**
	 * Constructs a <B>CurrentLine</B>.
	 * @param line the current line
	 * @param highlight the "highlight" associated with CurrentLine
	 * @param hidingBreakpoint if <B>true</B>, the current line is hiding a breakpoint
	 */
	public CurrentLine(int line, Object highlight, boolean hidingBreakpoint) {
		this.line = line;
		this.highlight = highlight;
		this.hidingBreakpoint = hidingBreakpoint;
	}
	
	public String toString() {
		// For example, "12 true".
		return "" + line + " " + hidingBreakpoint;
	}
	
}
