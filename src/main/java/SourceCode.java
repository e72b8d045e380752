import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

class SourceCode extends JTextArea implements ActionListener {
	
	private String searchString = "";

	public SourceCode() {
		super(15,80);
		setEditable(true);
		setFont( new Font("Monospaced",Font.PLAIN,14) );
		setTabSize(4);
	}

	public int getStartOfLine( int line ) {
		try {
			return getLineStartOffset( line-1 );
		} catch( BadLocationException el ) {
			return 0;
		}

	}

	public int getEndOfLine( int line ) {
		try {
			return getLineEndOffset( line-1 );
		} catch( BadLocationException el ) {
			return 0;
		}
	}

	/**
	 * Returns a 1-based line: offset 0 gives 1, and an invalid offset gives 0.
	 */
	public int getLineFromCaret( int caret ) {
		try {
			return getLineOfOffset(caret)+1;
		} catch( BadLocationException e ) {
			return 0;
		}
	}

	public int getCaretLine() {
		return getLineFromCaret( getCaretPosition() );
	}
	
	public int getStartOfCaretLine() {
		return getStartOfLine( getCaretLine() );
	}
	
	public int getEndOfCaretLine() {
		return getEndOfLine( getCaretLine() );
	}

	public void registerMouseListener( MouseListener ml ) {
		addMouseListener( ml );
	}
	
	private void gotoLine( String str ) {
		int lineNum = 0;
		try {
			lineNum = Integer.parseInt( str.trim() );
		} catch( NumberFormatException e ) {
			DefaultDialog.error( "Invalid number" );
			return;
		}
		// Zero and negative lines are rejected. A line past the end gets offset 0 from
		// getStartOfLine, so the caret moves to the top.
		if( lineNum < 1 ) {
			DefaultDialog.error( "Invalid number" );
			return;
		}
		setCaretPosition( getStartOfLine( lineNum ) );
		requestFocus();
	}

	private void search( String str ) {
		int startPos;
		searchString = str;
		// The search starts at the caret. A match leaves the caret at its end, so repeated
		// searches advance. Matching is case-sensitive.
		startPos = getText().indexOf( str, getCaretPosition() );
		if( startPos == -1 ) {
			DefaultDialog.error( "Not found" );
		} else {
			setCaretPosition( startPos );
			select( startPos, startPos + str.length() );
			requestFocus();
		}
	}

	/**
	 * An empty remembered string is skipped, because indexOf of "" would match at the caret every
	 * time.
	 */
	private void searchAgain() {
		if( !searchString.equals("") )
			search( searchString );
	}

	public void actionPerformed( ActionEvent ev ) {
		String command = ev.getActionCommand();

		if( command.equals( "Goto Line" ) ) {
			Object o = DefaultDialog.getInput( "Enter Line Number", "" );
			if( o != null ) {
				gotoLine( o.toString() );
			}
		} else if( command.equals( "Search" ) ) {
			// The previous search string is the dialog's default. A cancelled dialog returns null
			// and nothing happens.
			Object o = DefaultDialog.getInput( "Enter String to Search For", searchString );
			if( o != null )
				search( o.toString() );
		} else if( command.equals( "Search Again" ) ) {
			searchAgain();
		}
	}
}
