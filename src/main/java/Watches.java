import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

//_______________________________________________________________BDB Watches

// This is an interesting class that does many things.  It contains
// the scrollpane and table that display the watches.  It also contains
// methods to request watches as well as other methods that manipulate
// the watches (such as inserting/removing rows, triggering all watches
// to be updated, etc.)  It also has all of the functionality for a menu
// related to the watches.  Finally, it handles watch reports from the
// debugger (ie, when a watch report comes in, this class updates the
// watch report in the JTable.)

public class Watches implements ActionListener {
	private WatchTable watchTable;
	private JScrollPane watchTableScrollPane = null;

	// The instance messageReceiver variable is used to deliver watch requests.
	private MessageReceiver messageReceiver = null;

	public Watches() {
		// Create the watch table.
		watchTable = new WatchTable();
		watchTable.setFont(new Font("Monospaced", Font.PLAIN, 14));
		watchTableScrollPane = new JScrollPane(watchTable);
	}

	public void setMessageReceiver(MessageReceiver mr) {
		watchTable.setMessageReceiver(mr);
	}

	public JScrollPane getWatchTableScrollPane() {
		return watchTableScrollPane;
	}

	//-------------------------------- Debugger Message Handling Methods

	//  These methods handle & trigger watch updates.

	public void reportWatch(String watch) {
		// Expects "name == value", so "x == 5" gives "x" and "5"; the 4 skips " == ". Without " ==
		// ", pos is -1 and substring throws.
		int pos = watch.indexOf(" == ");
		String watchvar = watch.substring(0, pos).trim();
		String watchval = watch.substring(pos + 4);
		watchTable.reportWatch(watchvar, watchval);
	}

	public void triggerFullWatchUpdate() {
		watchTable.triggerFullWatchUpdate();
	}

	//-------------------------------- Watch Menu Methods

	// These methods are activated from the Watch menu.  They implement
	// inserting & deleting a row from the table as well as requesting
	// watches.

	private void insertWatch() {
		watchTable.insertRow();
	}

	private void deleteWatch() {
		watchTable.removeRow();
	}

	private void deleteAllWatches() {
		watchTable.removeAllRows();
	}

	public MenuData getMenu() {
		boolean[] enabledForMode = new boolean[] { true, true, true };
		MenuItemData[] watchTableItems = {
				new MenuItemData("Delete Selected Watches",
						"Delete Selected Watches", this, "alt 9",
						enabledForMode),
				new MenuItemData("Insert Watch Field", "Insert Watch Field",
						this, "alt shift 9", enabledForMode),
				new MenuItemData("Delete All Watches", "Delete All Watches",
						this, "alt 0", enabledForMode), };
		return (new MenuData("Watches", watchTableItems));
	}

	public void actionPerformed(ActionEvent ae) {
		// Matched against the strings given to the menu items above; any other command is ignored.
		String action = ae.getActionCommand();
		if (action.equals("Delete Selected Watches"))
			deleteWatch();
		else if (action.equals("Insert Watch Field"))
			insertWatch();
		else if (action.equals("Delete All Watches"))
			deleteAllWatches();
	}
}
