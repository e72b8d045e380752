import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.Test;

/** The Edit, Breakpoints, Watches and Help menus, and the mode rules, without a session. */
public class EditTest extends GuiTest {
	@Test
	public void gotoLineSearchAndIndent() throws Exception {
		start("Hello");
		click("Goto Line");
		answer(JOptionPane.OK_OPTION, "4");
		assertEquals(4, editor().getCaretLine());
		for(String bad : new String[] { "abc", "0" }) {
			click("Goto Line");
			answer(JOptionPane.OK_OPTION, bad);
			assertEquals("Invalid number", answer(JOptionPane.OK_OPTION));
		}

		click("Search");
		answer(JOptionPane.OK_OPTION, "println");
		assertEquals(5, editor().getCaretLine());
		click("Search Again");
		assertEquals(8, editor().getCaretLine());
		click("Search");
		answer(JOptionPane.OK_OPTION, "nowhere");
		assertEquals("Not found", answer(JOptionPane.OK_OPTION));

		BreakpointFile e = editor();
		edt(() -> {
			e.setCaretPosition(e.getEndOfLine(3) - 1);
			e.dispatchEvent(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			e.dispatchEvent(new KeyEvent(e, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
		});
		assertEquals("\t\tint x = 1;\n\t\t\n", e.getText().substring(e.getStartOfLine(3), e.getEndOfLine(4)));
		assertEquals(e.getEndOfLine(4) - 1, e.getCaretPosition());
	}

	@Test
	public void helpShowsThePageAndAbout() throws Exception {
		start("Hello");
		click("Brief Documentation");
		JEditorPane page = find(frame("Documentation"), JEditorPane.class);
		waitFor(() -> page.getText().contains("Command line"));
		click("About Bdbj");
		assertEquals("Bdbj 1.1 (2001) Alex Rowan", answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void breakpointsToggleClearAndStayWithinTheLimit() throws Exception {
		write("Other.java", HELLO.replace("Hello", "Other").replace("Worker", "Helper"));
		start("Hello", "Hello.java", "Other.java");
		BreakpointFile hello = editor();
		caretTo(3);
		click("Toggle Breakpoint");
		caretTo(4);
		edt(() -> {
			hello.dispatchEvent(new MouseEvent(hello, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false));
		});
		assertEquals(2, hello.getHighlighter().getHighlights().length);
		assertEquals(2, FileManager.totalNumberOfBreakpoints);
		click("Clear All Breakpoints in File");
		assertEquals(0, hello.getHighlighter().getHighlights().length);
		assertEquals(0, FileManager.totalNumberOfBreakpoints);

		for(int line = 1; line <= 8; line++) {
			caretTo(line);
			click("Toggle Breakpoint");
		}
		edt(() -> {
			find(gui.frame, JList.class).setSelectedIndex(1);
		});
		for(int line = 1; line <= 8; line++) {
			caretTo(line);
			click("Toggle Breakpoint");
			if(line == 8)
				assertEquals("Too Many Breakpoints", answer(JOptionPane.OK_OPTION));
		}
		assertEquals(BreakpointFile.BREAKPOINTS, FileManager.totalNumberOfBreakpoints);
		click("Clear All Breakpoints");
		assertEquals(0, FileManager.totalNumberOfBreakpoints);
		assertEquals(0, hello.getHighlighter().getHighlights().length);
	}

	@Test
	public void watchTableKeepsTwoBlankRows() throws Exception {
		start("Hello");
		JTable table = find(gui.frame, JTable.class);
		edt(() -> {
			table.setValueAt("x", 0, 0);
			table.setValueAt("x == 1", 1, 0);
		});
		assertEquals(4, table.getRowCount());
		assertEquals("<please do not use the double equals sign>", table.getValueAt(1, 1));

		edt(() -> table.getSelectionModel().setSelectionInterval(0, 0));
		click("Insert Watch Field");
		assertEquals(5, table.getRowCount());
		assertNull(table.getValueAt(0, 0));
		assertEquals("x", table.getValueAt(1, 0));

		edt(() -> table.getSelectionModel().setSelectionInterval(1, 3));
		click("Delete Selected Watches");
		assertEquals(3, table.getRowCount());
		for(int row = 0; row < 3; row++)
			assertNull(table.getValueAt(row, 0));
		edt(() -> table.setValueAt("y", 2, 0));
		click("Delete All Watches");
		assertEquals(2, table.getRowCount());
		assertNull(table.getValueAt(0, 0));
	}

	@Test
	public void menusAndToolbarFollowTheMode() throws Exception {
		start("Hello");
		assertFalse(item("Step Forwards").isEnabled());
		assertFalse(gui.menuBar.jMenus[3].isEnabled());
		assertTrue(item("Debug").isEnabled());

		gui.menuBar.changeMode("Debug");
		debug.toolBar.changeMode("Debug");
		assertTrue(item("Step Forwards").isEnabled());
		assertTrue(gui.menuBar.jMenus[3].isEnabled());
		assertFalse(item("Open").isEnabled());
		assertTrue(item("Exit").isEnabled());
		assertFalse(debug.toolBar.jButtons[0].isEnabled());
		assertTrue(debug.toolBar.jButtons[4].isEnabled());

		gui.menuBar.changeMode("Transition");
		assertFalse(gui.menuBar.jMenus[2].isEnabled());
		assertFalse(gui.menuBar.jMenus[4].isEnabled());

		gui.menuBar.changeMode("Nope");
		debug.toolBar.changeMode("Nope");
		assertEquals("Transition", mode());
		assertEquals("Debug", debug.toolBar.getCurrentMode());
		assertTrue(debug.toolBar.jButtons[4].isEnabled());
	}

	@Test
	public void noArgumentsPrintsUsageAndExits1() throws Exception {
		String classes = new File(BdbjGUI.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, "BdbjGUI")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(out.contains("Usage: Graphical:    bdbj    <classname> [<files>]"));
	}
}
