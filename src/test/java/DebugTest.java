import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Debug and Threads menus, the toolbar and sessions with the client in stubs/. */
public class DebugTest extends GuiTest {
	static final String ECHO = "public class Echo {\n"
			+ "\tpublic static void main(String[] args) throws Exception {\n"
			+ "\t\tSystem.out.println(\"args \" + String.join(\",\", args));\n"
			+ "\t\tjava.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));\n"
			+ "\t\tSystem.out.println(\"got \" + in.readLine());\n"
			+ "\t\tin.readLine();\n"
			+ "\t}\n"
			+ "}\n";

	@Test
	public void executeRunsTheClassInAConsole() throws Exception {
		write("Echo.java", ECHO);
		start("Echo");
		click("Save and Compile");
		assertEquals("Successful compilation", answer(JOptionPane.OK_OPTION));
		click("Edit Arguments");
		answer(JOptionPane.OK_OPTION, "a b");
		click("Execute");
		Window console = frame("stdin/stdout/stderr");
		JTextArea area = find(console, JTextArea.class);
		waitFor(() -> area.getText().contains("args a,b\n"));
		edt(() -> {
			for(char c : "hi".toCharArray())
				area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		waitFor(() -> area.getText().contains("got hi\n"));
		click("Stop All Executing");
		assertFalse(console.isDisplayable());

		click("Execute");
		Window closed = frame("stdin/stdout/stderr");
		edt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		assertFalse(closed.isDisplayable());
	}

	@Test
	public void debugAndDebugMethodStartASession() throws Exception {
		start("Hello");
		startDebug();
		assertEquals("main", threads().getSelectedValue().toString());
		assertEquals(editor().getStartOfLine(3), editor().getHighlighter().getHighlights()[0].getStartOffset());
		assertEquals("Debug", mode());
		assertTrue(item("Step Forwards").isEnabled());
		assertFalse(item("Debug").isEnabled());
		terminate();

		caretTo(14);
		click("Debug Method");
		waitFor(() -> line("main") == 14);
		terminate();

		BreakpointFile hello = editor();
		edt(() -> hello.insert(" ", 0));
		click("Debug");
		assertEquals("Save and Compile?", answer(JOptionPane.NO_OPTION));
		assertEquals("Edit", mode());
	}

	@Test
	public void steppingMovesTheLineBothWaysAndTerminateEnds() throws Exception {
		start("Hello");
		caretTo(4);
		click("Toggle Breakpoint");
		startDebug();
		step("Step Forwards", "main", 4);
		step("Step Over Forwards", "main", 5);
		step("Step Backwards", "main", 4);
		step("Step Over Backwards", "main", 3);
		edt(() -> debug.toolBar.jButtons[4].doClick(0));
		step("Step Forwards", "main", 5);

		caretTo(8);
		click("Toggle Breakpoint");
		step("Breakpoint Forwards", "main", 8);
		step("Breakpoint Backwards", "main", 4);
		terminate();
	}

	void terminate() throws Exception {
		click("Terminate");
		assertEquals("Edit", mode());
		waitFor(() -> threads().getModel().getSize() == 0);
	}

	@Test
	public void threadsAppearMoveTogetherAndDie() throws Exception {
		start("Hello");
		startDebug();
		for(int line = 4; line <= 7; line++)
			step("Step Forwards", "main", line);
		step("Step Forwards", "main", 8);
		assertEquals(14, line("Thread-1"));
		assertEquals("main", threads().getSelectedValue().toString());

		edt(() -> threads().setSelectedIndex(1));
		step("Step Forwards", "Thread-1", 15);
		assertEquals(8, line("main"));
		step("All Step Backwards", "Thread-1", 14);
		assertEquals(7, line("main"));
		step("All Step Forwards", "Thread-1", 15);
		assertEquals(8, line("main"));

		step("Step Forwards", "Thread-1", -1);
		assertEquals("main", threads().getSelectedValue().toString());
		assertEquals(1, threads().getModel().getSize());
		step("Step Forwards", "main", -1);
		waitFor(() -> mode().equals("Edit"));
	}

	@Test
	public void breakpointCountStaysPairedOnTheCurrentLine() throws Exception {
		start("Hello");
		startDebug();
		caretTo(3);
		for(int i = 0; i < 2; i++) {
			click("Toggle Breakpoint");
			assertEquals(1, FileManager.totalNumberOfBreakpoints);
			click("Toggle Breakpoint");
			assertEquals(0, FileManager.totalNumberOfBreakpoints);
		}
	}

	@Test
	public void watchShowsTheSessionsValue() throws Exception {
		start("Hello");
		startDebug();
		JTable table = find(gui.frame, JTable.class);
		edt(() -> table.setValueAt("x", 0, 0));
		waitFor(() -> "<not assigned>".equals(table.getValueAt(0, 1)));
		step("Step Forwards", "main", 4);
		step("Step Forwards", "main", 5);
		waitFor(() -> "x + 2".equals(table.getValueAt(0, 1)));
	}

	@Test
	public void bufferSizeBoundsHowFarBackASessionSteps() throws Exception {
		start("Hello");
		click("Change Buffer Size");
		answer(JOptionPane.OK_OPTION, "16");
		for(String bad : new String[] { "7", "many" }) {
			click("Change Buffer Size");
			answer(JOptionPane.OK_OPTION, bad);
			assertEquals("Bad buffer size", answer(JOptionPane.OK_OPTION));
		}
		startDebug();
		for(int line = 4; line <= 6; line++)
			step("Step Forwards", "main", line);
		step("Step Backwards", "main", 5);
		click("Step Backwards");
		step("Step Forwards", "main", 6);
	}

	@Test
	public void messagesFromTheClient() throws Exception {
		start("Hello");
		gui.menuBar.changeMode("Debug");
		assertEquals("boom", deliver("error: boom"));
		assertEquals("Internal error:\nBad message from BdbjClient", deliver("what"));
		deliver("new-thread 1 main");
		deliver("line x in-file Hello.java on-thread 1 main");
		assertEquals(0, line("main"));
		deliver("line 4 in-file Hello.java on-thread 1 main");
		assertEquals(4, line("main"));

		gui.menuBar.changeMode("Edit");
		assertEquals(null, deliver("error: ignored"));
	}

	/** Hands a message to Debug as the socket reader does; returns the dialog's message, if any. */
	String deliver(String message) throws Exception {
		debug.setMessage(message);
		SwingUtilities.invokeLater(debug);
		onEdt(() -> null);
		for(Window w : Window.getWindows())
			if(w instanceof JDialog && w.isShowing())
				return answer(JOptionPane.OK_OPTION);
		return null;
	}

	@Test
	public void editingLineCountInDebugClearsBreakpointsAndEnds() throws Exception {
		start("Hello");
		caretTo(4);
		click("Toggle Breakpoint");
		startDebug();
		BreakpointFile hello = editor();
		edt(() -> hello.insert("\n", 0));
		assertEquals("Edit", mode());
		assertEquals(0, FileManager.totalNumberOfBreakpoints);
		waitFor(() -> threads().getModel().getSize() == 0);
	}
}
