import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The file scrolls in the center, with its status bar fixed below it.
 */
class SourceStatusPanel extends JPanel {

	public SourceStatusPanel( BreakpointFile tfile ) {
		JScrollPane jsp = new JScrollPane( tfile );
		setLayout( new BorderLayout() );
		add( jsp, BorderLayout.CENTER );
		add( tfile.getStatusBar(), BorderLayout.SOUTH );
	}
}
