import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Puts the file's text area in a scroll pane in the center and its status bar along the bottom.
 */
class SourceStatusPanel extends JPanel {

	public SourceStatusPanel( BreakpointFile file ) {
		JScrollPane scrollPane = new JScrollPane( file );
		setLayout( new BorderLayout() );
		add( scrollPane, BorderLayout.CENTER );
		add( file.getStatusBar(), BorderLayout.SOUTH );
	}
}
