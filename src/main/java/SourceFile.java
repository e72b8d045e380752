/*
 * Editor for one source file that tracks unsaved and compiled state and shows both on its own
 * StatusBar. The constructor adds itself as caret, document and key listener, so any insert or
 * removal marks the text changed and not compiled, and caret moves are passed to the status bar.
 * The status bar runs on its own thread. Files are read and written whole as bytes in the platform
 * default charset. save clears the changed flag, while a backup copy written through a file
 * chooser leaves it unchanged. The "Save Backup" and "Restore Backup" commands are handled here,
 * and all other commands go to SourceCode.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

class SourceFile extends SourceCode implements ActionListener, DocumentListener, CaretListener, KeyListener {

	private StatusBar statusBar = new StatusBar();

	public StatusBar getStatusBar() { return statusBar; }
	
	/**
	 * Both flags are changed only through their setters, so the status bar stays in step with
	 * them.
	 */
	boolean textChanged = false;
	boolean compiled = false;
	
	/**
	 * debugname is the display name returned by toString. filename is the path used to read and
	 * write.
	 */
	protected String debugname, filename; 
	
	public SourceFile( String dn, String fn ) {
		debugname = dn;
		filename = fn;
		addCaretListener( this );
		getDocument().addDocumentListener( this );
		addKeyListener( this );

		statusBar.setClass( dn );
		statusBar.setTextArea( this );
		new Thread( statusBar ).start();
	}

	public void setTextChanged( boolean val ) {
		textChanged = val;
		statusBar.setTextChanged( val );
	}
	
	public void setCompiled( boolean val ) {
		compiled = val;
		statusBar.setCompiled( val );
	}
	
	public void changedUpdate( DocumentEvent e ) {
	}

	public void keyPressed( KeyEvent e ) {
	}

	public void keyReleased( KeyEvent e ) {
	}

	/**
	 * Auto-indent. On Enter the newline is already in the text, so caret-1 sits on the line just
	 * ended. That line's leading whitespace is copied after the caret. For the line "\t\tx =
	 * 1;\n", i stops at x, "\t\t" is inserted and the caret moves forward by 2.
	 */
	public void keyTyped( KeyEvent e ) {
		if( e.getKeyChar() == '\n' || e.getKeyChar() == '\r' ) {
			try {
				String str = getText();
				int caret = getCaretPosition();
				int cl = getLineOfOffset( caret-1 );
				int start = getLineStartOffset( cl );
				int end = getLineEndOffset( cl );
				int i = start;
				while( i < end-1 && Character.isWhitespace( str.charAt( i ) ) ) i++;
				insert( str.substring( start, i ), caret );
				setCaretPosition( caret + (i-start) );
			} catch( BadLocationException exc ) {
			}
		}
	}

	public void insertUpdate( DocumentEvent e ) {
		// Only the first edit after a save or load updates the flags. Later edits skip the status
		// bar calls.
		if( !textChanged ) {
			setTextChanged( true );
			setCompiled( false );
		}
	}

	public void removeUpdate( DocumentEvent e ) {
		if( !textChanged ) {
			setTextChanged( true );
			setCompiled( false );
		}
	}

	public void caretUpdate( CaretEvent e ) {
		statusBar.setTextCaret( getCaretPosition() );
	}

	public void setMenuMode( String m ) {
		statusBar.setMenuMode( m );
	}
	
	private boolean fileExists( String path ) {
		File f = new File( path );
		return f.exists();
	}
	
	private void makeBackup( String path ) {
		File f = new File( path );
		// The old file is moved to path + "~" before writing. saveFile truncates the file anyway,
		// since the move can fail.
		f.renameTo( new File( path + "~" ) );
	}

	private boolean saveFile( String text, String path ) {
		boolean ok = true;

		// The backup move runs on every write, including a backup copy written to a path the user
		// chose.
		makeBackup( path );
		
		RandomAccessFile raf = null;
		try{
			raf = new RandomAccessFile( path, "rw" );
			raf.setLength( 0 );
			// Encoded with the platform default charset, as loadFile decodes it.
			raf.write( text.getBytes() );
		} catch( Exception e ) {
			ok = false;
		} finally {
			try {
				// If opening the file failed, raf is still null. The resulting exception is caught
				// here, and ok is already false.
				raf.close();
			} catch( Exception e ) {
			}
		}
		
		return ok;
	}
	
	private boolean saveSource() {
		String text = getText();
		
		if( !saveFile( text, filename ) ) {
			DefaultDialog.error( "Failed to save" );
			return false;
		}
		
		return true;
	}

	public boolean save() {
		String text = getText();
		
		if( !saveFile( text, filename ) ) {
			DefaultDialog.error( "Failed to save" );
			return false;
		}
		
		setTextChanged( false );
		
		return true;
	}

	public void saveBackup() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory( new File( System.getProperty("user.dir") ) );
		int retval = chooser.showSaveDialog( null );
		if( retval == JFileChooser.APPROVE_OPTION ) {
			// Writing a copy does not clear textChanged, because filename itself was not saved.
			if( !saveFile( getText(), chooser.getSelectedFile().getPath() ) ) {
				DefaultDialog.error( "Failed to save file" );
			}
		}
	}

	private void restoreBackup() {
		if( textChanged ) {
			// A "No" answer keeps the unsaved text. Any other answer goes on to the file chooser.
			int answer = DefaultDialog.yesNo( "You have not saved the current file.\nChanges will be lost if you load a file.\nAre you sure you want to?" );
			if( answer == JOptionPane.NO_OPTION )
				return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory( new File( System.getProperty("user.dir") ) );
		int retval = chooser.showOpenDialog( null );
		if( retval == JFileChooser.APPROVE_OPTION ) {
			if( !loadFile( chooser.getSelectedFile().getPath() ) ) {
				DefaultDialog.error( "Failed to load file" );
			}
		}
	}
	
	/**
	 * A read failure returns false and leaves the current text unchanged. Success marks the text
	 * as saved and compiled.
	 */
	public boolean loadFile( String filename ) {
		RandomAccessFile raf = null;
		String str = "";
		try{
			raf = new RandomAccessFile( filename, "r" );
			int length = (int)raf.length();
			byte []bytes = new byte[length];
			raf.readFully( bytes, 0, length );
			str = new String( bytes );
		} catch( Exception e1 ) {
			return false;
		} finally {
			try {
				raf.close();
			} catch( Exception e2 ) {
			}
		}
		setText( str );
		setCaretPosition( 0 );
		setTextChanged( false );
		setCompiled( true );

		return true;
	}

	public void initialLoadSource() {
		// The class name is debugname without its last five characters.
		String cn = debugname.substring( 0, debugname.length() - 5 );
		
		RandomAccessFile raf = null;
		String str = "";
		try{
			raf = new RandomAccessFile( filename, "r" );
			int length = (int)raf.length();
			byte []bytes = new byte[length];
			raf.readFully( bytes, 0, length );
			str = new String( bytes );
		} catch( Exception e1 ) {
			// no source yet: start from an empty main class template
			setText( "public class " + cn  + " {\n\tpublic static void main( String[] args ) {\n\t\t\n\t}\n}" );
			// The caret lands inside the empty main body. "public class " is 13 characters, and
			// the 49 that follow the name cover " {", a newline, a tab, the 42-character main
			// signature, another newline and two tabs.
			setCaretPosition( 13 + cn.length() + 49 );
			setTextChanged( true );
			setCompiled( false );
			return;
		} finally {
			try {
				raf.close();
			} catch( Exception e2 ) {
			}
		}
		setText( str );
		setCaretPosition( 0 );
		requestFocus();

		setTextChanged( false );
		setCompiled( true );
	}

	public void actionPerformed( ActionEvent ev ) {
		String command = ev.getActionCommand();

		if( command.equals( "Save Backup" ) ) {
			saveBackup();
		} else if( command.equals( "Restore Backup" ) ) {
			restoreBackup();
		} else {
			super.actionPerformed( ev );
		}
	}

	public String toString() {
		return debugname;
	}
	
}
