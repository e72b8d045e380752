/*
 * Supplies the Help menu and handles its two commands. The About command shows a message dialog,
 * and any other command reopens a documentation window created once per Help instance.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Help implements ActionListener {

    private DocumentationWindow documentationWindow = null;

    /**
     * The window is built here once and reused by every later request.
     */
    public Help(JFrame frame) {
	documentationWindow = new DocumentationWindow(frame);
    }

    public MenuData getMenu() {
    	boolean[] enabledForMode = { true,true,true };
        MenuItemData[] items = {
    		new MenuItemData("Brief Documentation...","Brief Documentation",this,"alt shift H",enabledForMode),
    		new MenuItemData("About Bdbj...","About Bdbj",this,"alt H",enabledForMode),
    	};
	return new MenuData("Help",items);
    }

    public void actionPerformed(ActionEvent event) {
	if(event.getActionCommand().equals("About Bdbj")) 
	    JOptionPane.showMessageDialog(null,
					  "Bdbj 1.1 (2001) Alex Rowan",
					  "About",
					  JOptionPane.INFORMATION_MESSAGE);
	else
	    documentationWindow.showAgain();
    }
}
