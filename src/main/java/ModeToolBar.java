/*
 * Builds a fixed, non-floating Swing toolbar from ToolBarData and enables its buttons according to
 * a named mode. jButtons follows toolBarData.items index for index, with null where an empty
 * internalName makes a separator. changeMode looks up the mode index, stores it in givenMode and
 * runs run on the event dispatch thread, which applies each button's enabledForMode flag. The
 * toolbar itself is never disabled.
 */
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

class ModeToolBar extends JToolBar implements Runnable {
	
	protected ToolBarData toolBarData;
	protected JButton []jButtons;
	protected String []modes;
	
	public ModeToolBar( ToolBarData toolBarData, String []modes ) {
		setName(toolBarData.title);
		this.toolBarData = toolBarData;
		this.modes = modes;
		int i;
		JButton button;
		ToolBarButtonData tbbd;

		int numItems = toolBarData.items.length;
		jButtons = new JButton[numItems];
		for( i = 0; i < numItems; i++ ) {
			tbbd = toolBarData.items[i];
			if( tbbd.internalName.equals("") ) {
				addSeparator();
				jButtons[i] = null;
			} else {
				// The icon resource is resolved relative to the ModeToolBar class.
				button = new JButton( new ImageIcon( ModeToolBar.class.getResource( tbbd.resource) ) );
				jButtons[i] = button;
				add(button);
				button.addActionListener( tbbd.handler );
				// The handler tells buttons apart by internalName, and the tooltip shows that same
				// name.
				button.setActionCommand( tbbd.internalName );
				button.setToolTipText( tbbd.internalName );
			}
		}
		setFloatable( false );
	}
	
	/**
	 * Set by changeMode just before run reads it on the event thread.
	 */
	private int givenMode;
	
	private void setGivenMode( int m ) { givenMode = m; }

	public void run() {
		int i;

		int numItems = toolBarData.items.length;
		for( i = 0; i < numItems; i++ ) 
			if( jButtons[i] != null )
				jButtons[i].setEnabled( toolBarData.items[i].enabledForMode[ givenMode ] );
	}
	
	private String currentMode;
	
	synchronized public void changeMode( String m ) {
		if( modes == null )
			return;

		int foundMode = -1;
		int i;
		int numModes = modes.length;
		// With duplicate mode names the last match wins.
		for( i = 0; i < numModes; i++ )
			if( modes[i].equals(m) ) 
				foundMode = i;
				
		if( foundMode == -1 ) {
			System.err.println("Bad mode given to ToolBar changeMode");
			return;
		}

		setGivenMode( foundMode );
		// invokeAndWait blocks until the buttons are updated. Its exceptions are ignored, and the
		// mode name is still recorded.
		if( SwingUtilities.isEventDispatchThread() ) {
			run();
		} else {
			try{
				SwingUtilities.invokeAndWait( this );
			} catch( Exception e ) {
			}
		}
		currentMode = m;
	}
	
	synchronized public String getCurrentMode() {
		return currentMode;
	}

}
