import javax.swing.JOptionPane;

public class DefaultDialog extends JOptionPane {

    /**
     * Returns null when the user cancels. The null parent centres the dialog on screen.
     */
    public static Object getInput(String question, String def){
	return showInputDialog(null,
					question,
					"User Input",
					QUESTION_MESSAGE,
					null, null, def);
    }	

    public static void error(String message){
	showMessageDialog(null, message, "Error", ERROR_MESSAGE);
    }

    public static void info(String message){
	showMessageDialog(null, message, "Information", INFORMATION_MESSAGE);
    }

    public static int yesNoCancel(String question){
	return showConfirmDialog(null, question, "Question", YES_NO_CANCEL_OPTION, QUESTION_MESSAGE);
    }

    /**
     * Returns JOptionPane constants: 0 for yes, 1 for no, -1 when closed.
     */
    public static int yesNo(String question){
	return showConfirmDialog(null, question, "Question", YES_NO_OPTION, QUESTION_MESSAGE);
    }
    

}
