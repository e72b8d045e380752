/*
 * Puts a text label above a list and sets the list's visible height to 10 rows.
 */
import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

class ListPanel extends JPanel {

    public ListPanel(String label,JList list){
	 super();
	 list.setVisibleRowCount(10);
	 setLayout(new BorderLayout());
	 add("North",new JLabel(label));
	 add("Center",list);
    }
}
