/*
 * Shows a running process's stdout and stderr in a ConsoleArea inside its own window and forwards
 * typed lines to the process's stdin. The Dismiss button and the window's close box both end in
 * actionPerformed, which hides and disposes the frame and stops the area's caret thread.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

class Console implements ActionListener,WindowListener {
	
	private ConsoleArea area = null;
	private JFrame frame = null;
	
	public void windowClosing(WindowEvent e) {
		destroy();
	}

	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	
	public void destroy() {
		// actionPerformed never reads its event, so passing null is enough to run the same
		// shutdown as the Dismiss button.
		actionPerformed(null);
	}
	
	public String getText() {
		return area.getTextSynch();
	}

 	public Console(InputStream stdout, InputStream stderr,
 		OutputStream stdin) {
		area = new ConsoleArea(stdout, stderr, stdin);

		frame = new JFrame("stdin/stdout/stderr");
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add("Center", area.getScrollPane());
        AbstractButton dismiss = new JButton("Dismiss");
        frame.getContentPane().add("South", dismiss);
        dismiss.addActionListener(this);
        frame.addWindowListener(this);

		// The threads are started here, once, because calling start on a Thread a second time
		// throws IllegalThreadStateException.
		area.startThreads();

        frame.pack();
        frame.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		frame.setVisible(false);
		frame.dispose();
		// Only the caret-moving thread is interrupted here; the two reader threads keep running
		// until their streams end.
		area.destroy();
	}
  
}
