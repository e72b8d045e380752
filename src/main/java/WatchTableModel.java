/*
 * Backs the watch table; cell reads and writes lock the model, so threads reporting and reading
 * values take turns.
 */
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

//_______________________________________________________________WatchTableModel Class

// This class is actually used for the WatchTable JTable's data source.

class WatchTableModel extends DefaultTableModel implements TableModel {
	public WatchTableModel(Object columnNames[], int rowCount) {
		super(columnNames, rowCount);
	}
	/**
	 * Header names are fixed: column 0 is Variable, any other index is Value.
	 */
	public String getColumnName(int column) {
		return (column == 0 ? "Variable" : "Value");
	}
	public synchronized Object getValueAt(int row, int column) {
		return super.getValueAt(row, column);
	}
	public synchronized void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, row, column);
	}
}
