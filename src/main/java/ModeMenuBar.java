/*
 * Builds a Swing menu bar from an array of MenuData and enables or disables its items by named
 * mode. The constructor creates one JMenu per MenuData entry and fills jMenuItems in step with
 * each entry's items, so a MenuData index pair always names the same Swing item. changeMode turns
 * a mode name into an index, then run applies each item's enabledForMode flag on the event
 * dispatch thread. After that, and after every setEnabled call, updateMenuEnabled disables any
 * menu left with no enabled item.
 */
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ModeMenuBar extends JMenuBar implements Runnable {
	
	protected MenuData []menuData;
	/**
	 * Indexed like menuData[i].items[j]. Separator slots hold null, so every loop over it checks
	 * for null first.
	 */
	protected JMenuItem [][]jMenuItems;
	protected JMenu []jMenus;
	protected String []modes;
	
	public ModeMenuBar( MenuData []md, String []m ) {
		menuData = md;
		modes = m;
		int i, j;
		JMenu menu;
		JMenuItem menuItem;
		MenuItemData mid;

		int numMenus = md.length;
		jMenus = new JMenu[numMenus];
		jMenuItems = new JMenuItem[numMenus][];
		for( i = 0; i < numMenus; i++ ) {
			menu = new JMenu( md[i].title );
			jMenus[i] = menu;
			int numItems = md[i].items.length;
			jMenuItems[i] = new JMenuItem[numItems];
			for( j = 0; j < numItems; j++ ) {
				mid = md[i].items[j];
				// An empty item label makes a separator rather than a clickable item.
				if( mid.item.equals("") ) {
					menu.addSeparator();
					jMenuItems[i][j] = null;
				} else {
					menuItem = new JMenuItem( mid.item );
					jMenuItems[i][j] = menuItem;
					menu.add( menuItem );
					menuItem.addActionListener( mid.handler );
					// The handler tells items apart by internalName, not by the visible label.
					menuItem.setActionCommand( mid.internalName );
					if( !mid.key.equals("") )
						menuItem.setAccelerator( KeyStroke.getKeyStroke( mid.key ) );
				}
			}
			add(menu);
		}
	}
	
	/**
	 * Handoff from changeMode to run: written just before run executes, either directly or through
	 * invokeAndWait.
	 */
	private int givenMode;
	
	private void setGivenMode( int m ) { givenMode = m; }

	public void run() {
		int i, j;

		int numMenus = menuData.length;
		for( i = 0; i < numMenus; i++ ) {
			int numItems = menuData[i].items.length;
			for( j = 0; j < numItems; j++ ) 
				if( jMenuItems[i][j] != null )
					jMenuItems[i][j].setEnabled( menuData[i].items[j].enabledForMode[ givenMode ] );
		}
		updateMenuEnabled();
	}
	
	private String currentMode;
	
	synchronized public void changeMode( String m ) {
		if( modes == null )
			return;

		int foundMode = -1;
		int i;
		int numModes = modes.length;
		// With duplicate names the last match wins, because the loop does not stop early.
		for( i = 0; i < numModes; i++ )
			if( modes[i].equals(m) ) 
				foundMode = i;
				
		if( foundMode == -1 ) {
			System.err.println("Bad mode given to changeMode");
			return;
		}

		setGivenMode( foundMode );
		// Swing components are changed only on the event thread. invokeAndWait blocks until run
		// finishes, and any exception it throws is ignored.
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

	public void setEnabled( String menuName, String itemName, boolean en ) {
		int i, j;

		int numMenus = menuData.length;
		for( i = 0; i < numMenus; i++ ) {
			if( menuData[i].title.equals(menuName) ) {
				int numItems = menuData[i].items.length;
				// Only the first item with a matching internalName changes, and only in the first
				// menu with that title.
				for( j = 0; j < numItems; j++ ) {
					if( menuData[i].items[j].internalName.equals(itemName) ) {
						jMenuItems[i][j].setEnabled( en );
						break;
					}
				}
				break;
			}
		}

		updateMenuEnabled();
	}

	private void updateMenuEnabled() {
		int i, j;
		
		int numMenus = menuData.length;
		for( i = 0; i < numMenus; i++ ) {
			boolean enabled = false;
			int numItems = menuData[i].items.length;
			for( j = 0; j < numItems; j++ ) {
				if( jMenuItems[i][j] != null && jMenuItems[i][j].isEnabled() ) {
					enabled = true;
					break;
				}
			}
			// A menu with only separators, or with no items, counts as having nothing enabled and
			// is disabled.
			jMenus[i].setEnabled( enabled );
		}
	}

}
