import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//_______________________________________________________________WatchTable Class
// This class represents the JTable for the watch display.
// It provides a framework to deliver watch requests, insert fields, delete
// fields, etc, and contains code to deliver watch reports from the debugger
// messages as well.

class WatchTable extends JTable implements TableModelListener {
	private DefaultTableModel tableModel = null;
	private TableColumnModel columnModel = null;
	private TableColumn varColumn = null;
	private TableColumn valColumn = null;
	private JTextField textField = null;
	private JTextField viewField = null;

	// The instance messageReceiver variable is used to deliver watch requests.
	private MessageReceiver messageReceiver = null;

	public void setMessageReceiver(MessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	// Instance arrays used to pass to the DefaultTableModel.
	Object[] titles = { "Variable", "Value" };

	public WatchTable() {
		// Set up the table model.
		setModel(tableModel = new WatchTableModel(titles, 2));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Set up the column model that will break up the table model into
		// two columns
		setColumnModel(columnModel = new DefaultTableColumnModel());
		columnModel.addColumn(varColumn = new TableColumn(0));
		varColumn.setHeaderValue("Variable");
		// An intermediate step is required to link JTextFields to cells.
		textField = new JTextField();
		textField.setFont(new Font("Monospaced", Font.PLAIN, 14));
		varColumn.setCellEditor(new DefaultCellEditor(textField));
		columnModel.addColumn(valColumn = new TableColumn(1));
		valColumn.setHeaderValue("Value");
		viewField = new JTextField();
		viewField.setEditable(false);
		viewField.setFont(new Font("Monospaced", Font.PLAIN, 14));
		// A read-only editor, so values can be selected but not typed over.
		valColumn.setCellEditor(new DefaultCellEditor(viewField));

		// Set up the table model listener for watch requests.
		tableModel.addTableModelListener(this);
	}

	//-------------------------------- Debugger Message Handling Methods

	//  These methods handle & trigger watch updates.

	public void reportWatch(String watch, String value) {
		// Names are compared trimmed. Every matching row is updated, and empty cells are skipped.
		for (int i = 0, m = tableModel.getRowCount(); i < m; i++)
			if (tableModel.getValueAt(i, 0) != null
					&& tableModel.getValueAt(i, 0).toString().trim()
							.equals(watch)) {
				tableModel.setValueAt(value, i, 1);
			}
		repaint();
	}

	synchronized public void triggerFullWatchUpdate() {
		for (int i = 0, m = tableModel.getRowCount(); i < m; i++)
			getWatch(tableModel.getValueAt(i, 0));
	}

	//-------------------------------- Watch Menu Methods

	// These methods are activated from the Watch menu.  They implement
	// inserting & deleting a row from the table as well as requesting
	// watches.

	public void insertRow() {
		// Ends any open edit first so its text is not applied to a row that shifts.
		editingCanceled(new ChangeEvent(this));
		int row = getSelectedRow();
		// With nothing selected, no row is inserted.
		if (row != -1)
			tableModel.insertRow(row, nullRow);
		revalidate();
		repaint();
	}

	public void removeRow() {
		editingCanceled(new ChangeEvent(this));
		int rows[] = getSelectedRows();
		// Works from the last selected row up so removals don't shift rows still to be handled.
		for (int i = rows.length - 1; i >= 0; i--)
			if (rows[i] < (getRowCount() - 2))
				tableModel.removeRow(rows[i]);
			else {
				tableModel.setValueAt(null, rows[i], 0);
				tableModel.setValueAt(null, rows[i], 1);
			}
		tableChanged(new TableModelEvent(tableModel));
		if (rows.length > 1)
			clearSelection();
		revalidate();
		repaint();
	}

	public void removeAllRows() {
		editingCanceled(new ChangeEvent(this));
		// Always removes row 0, m times. Two blank rows are then restored.
		for (int i = 0, m = tableModel.getRowCount(); i < m; i++)
			tableModel.removeRow(0);
		tableModel.addRow(nullRow);
		tableModel.addRow(nullRow);
		tableChanged(new TableModelEvent(tableModel));
		clearSelection();
		revalidate();
		repaint();
	}

	// These methods are private utility functions for the following table
	// methods.

	// This array represents a single row that requires null values.
	private Object[] nullRow = new Object[] { null, null };

	// This method delivers a watch message to the messageReceiver for the
	// watched variable.
	public void getWatch(Object watchVar) {
		if (watchVar == null)
			return;
		else if (watchVar.toString().equals("")) {
			reportWatch("", "");
		} else if (watchVar.toString().indexOf("==") != -1) {
			reportWatch(watchVar.toString(),
					"<please do not use the double equals sign>");
		} else
			messageReceiver.deliverMessage("watch "
					+ watchVar.toString().trim());
	}

	// If the watched variable being changed is at the end of the table, this
	// will automatically add another row at the end for you.
	public void tableChanged(TableModelEvent tme) {
		// This override can run from JTable's constructor before tableModel is assigned. It does
		// not call JTable's handler, hence the repaint calls.
		if (tableModel == null)
			return;
		int rows = tableModel.getRowCount();
		// Only edits to the Variable column request a watch.
		if (tme.getType() == TableModelEvent.UPDATE
				&& tme.getColumn() == 0) {
			int row = tme.getFirstRow();
			if (row >= 0) {
				getWatch(getValueAt(row, 0));
				repaint();
			}
			// Needs at least two rows. If either of the last two has a name, a blank row is added
			// so an empty row stays at the end. addRow fires an insert event, not an update, so
			// this does not recurse.
			if ((tableModel.getValueAt(rows - 2, 0) != null && !tableModel
					.getValueAt(rows - 2, 0).toString().equals(""))
					|| (tableModel.getValueAt(rows - 1, 0) != null && !tableModel
							.getValueAt(rows - 1, 0).toString().equals(""))) {
				tableModel.addRow(nullRow);
				repaint();
			}
		}
	}
}
