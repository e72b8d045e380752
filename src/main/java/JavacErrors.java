/*
 * Shows compiler output in a scrollable, monospaced text window that appears as soon as it is
 * built. Its Dismiss button hides and disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class JavacErrors extends JFrame implements ActionListener {

    private JTextArea textArea = new JTextArea(20,80);
    private Rectangle bounds = null;

    public JavacErrors(Rectangle bounds,String text) {
	super("javac Output");
	textArea.setFont(new Font("Monospaced",Font.PLAIN,14));
	textArea.setText(text);
	this.bounds=bounds;
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add("Center",new JScrollPane(textArea));
	JButton button = new JButton("Dismiss");
	getContentPane().add("South",button);
	button.addActionListener(this);
	pack();
	setVisible(true);
    }

    /**
     * Replaces the text and packs again so the window fits the new text before showing it.
     */
    public void showText(String text){
	textArea.setText(text);
	pack();
	setVisible(true);
    }

    /**
     * Hiding alone would keep the frame's native resources; dispose releases them.
     */
    public void actionPerformed(ActionEvent e){
	setVisible(false);
	dispose();
    }
}
