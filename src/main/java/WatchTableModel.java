import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

//_______________________________________________________________WatchTableModel Class

// This class is actually used for the WatchTable JTable's data source.

class WatchTableModel extends DefaultTableModel implements TableModel {
	public WatchTableModel(Object data[], int a) {
		super(data, a);
	}
	public String getColumnName(int a) {
		// Column names are fixed whatever titles were passed in.
		return (a == 0 ? "Variable" : "Value");
	}
	/**
	 * Reads and writes through these methods lock the model, so a value set from another thread
	 * does not interleave with a read.
	 */
	public synchronized Object getValueAt(int a, int b) {
		return super.getValueAt(a, b);
	}
	public synchronized void setValueAt(Object a, int b, int c) {
		super.setValueAt(a, b, c);
	}
}
