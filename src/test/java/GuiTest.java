import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the real window on sources written into the working directory and presses its menu items
 * as a user would. The working directory is target/work (see pom.xml).
 */
public abstract class GuiTest {
	static final String HELLO = "public class Hello {\n"
			+ "\tpublic static void main(String[] args) {\n"
			+ "\t\tint x = 1;\n"
			+ "\t\tx = x + 2;\n"
			+ "\t\tSystem.out.println(\"Hello \" + x);\n"
			+ "\t\tThread t = new Thread(new Worker());\n"
			+ "\t\tt.start();\n"
			+ "\t\tSystem.out.println(\"done\");\n"
			+ "\t}\n"
			+ "}\n"
			+ "\n"
			+ "class Worker implements Runnable {\n"
			+ "\tpublic void run() {\n"
			+ "\t\tint y = 5;\n"
			+ "\t\tSystem.out.println(\"worker \" + y);\n"
			+ "\t}\n"
			+ "}\n";

	GraphicalInterface gui;
	FileManager fileManager;
	Debug debug;

	@Before
	public void cleanState() throws Exception {
		FileManager.totalNumberOfBreakpoints = 0;
		write("Hello.java", HELLO);
	}

	@After
	public void closeAll() throws Exception {
		if(debug != null) {
			debug.deliverMessage("quit");
			debug.deliverMessage("stopexecute");
		}
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof ProcessSocket && t.isAlive()));
		edt(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
		});
	}

	static void write(String name, String text) throws Exception {
		Path path = Paths.get(name);
		if(path.getParent() != null)
			Files.createDirectories(path.getParent());
		Files.write(path, text.getBytes());
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(name)));
	}

	/** Builds the window as BdbjGUI.main does, then finds its parts through the menu handlers. */
	void start(String... args) throws Exception {
		gui = new GraphicalInterface(args);
		fileManager = (FileManager)item("Open").getActionListeners()[0];
		debug = (Debug)item("Debug").getActionListeners()[0];
	}

	AbstractButton item(String command) {
		for(AbstractButton[] menu : gui.menuBar.jMenuItems)
			for(AbstractButton b : menu)
				if(b != null && b.getActionCommand().equals(command))
					return b;
		for(AbstractButton b : debug.toolBar.jButtons)
			if(b != null && b.getActionCommand().equals(command))
				return b;
		throw new AssertionError("no item " + command);
	}

	/** Presses a menu item (or toolbar button) on the event thread; a dialog it opens stays open. */
	void click(String command) throws Exception {
		AbstractButton b = item(command);
		assertTrue(command + " is disabled", onEdt(() -> b.isEnabled()));
		SwingUtilities.invokeLater(() -> b.doClick(0));
		onEdt(() -> null);
	}

	BreakpointFile editor() throws Exception {
		return onEdt(() -> {
			for(Object f : fileManager)
				if(((BreakpointFile)f).getDebugname().equals(fileManager.getCurrentFile()))
					return (BreakpointFile)f;
			return null;
		});
	}

	String mode() {
		return gui.menuBar.getCurrentMode();
	}

	JList threads() {
		return debug.threadManager.getThreadList();
	}

	/** The current line of the named debugged thread, or -1 while it is not listed. */
	int line(String thread) throws Exception {
		return onEdt(() -> {
			for(int i = 0; i < threads().getModel().getSize(); i++) {
				DebugThread t = (DebugThread)threads().getModel().getElementAt(i);
				if(t.toString().equals(thread))
					return t.getCurrentLine();
			}
			return -1;
		});
	}

	void caretTo(int line) throws Exception {
		BreakpointFile e = editor();
		edt(() -> e.setCaretPosition(e.getStartOfLine(line)));
	}

	void startDebug() throws Exception {
		click("Debug");
		waitFor(() -> line("main") == 3);
	}

	/** Steps with the given item and waits until the named thread stands on the expected line. */
	void step(String command, String thread, int expected) throws Exception {
		click(command);
		waitFor(() -> line(thread) == expected);
	}

	/**
	 * Waits for the showing modal dialog and answers it: a JOptionPane gets value (OK_OPTION,
	 * NO_OPTION, ...) with input typed first when it asks for one; a JFileChooser picks the file
	 * input on OK_OPTION. Returns the dialog's message ("" for a file chooser).
	 */
	String answer(int value, String input) throws Exception {
		AtomicReference<Container> found = new AtomicReference<Container>();
		waitFor(() -> {
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing()) {
					Container c = find(w, JOptionPane.class);
					if(c == null)
						c = find(w, JFileChooser.class);
					if(c != null)
						found.set(c);
				}
			return found.get() != null;
		});
		String message = onEdt(() -> {
			if(found.get() instanceof JFileChooser) {
				JFileChooser chooser = (JFileChooser)found.get();
				if(value == JOptionPane.OK_OPTION) {
					chooser.setSelectedFile(Paths.get(input).toAbsolutePath().toFile());
					chooser.approveSelection();
				} else
					chooser.cancelSelection();
				return "";
			}
			JOptionPane pane = (JOptionPane)found.get();
			if(input != null)
				pane.setInputValue(input);
			pane.setValue(value);
			return String.valueOf(pane.getMessage());
		});
		waitFor(() -> !found.get().isShowing());
		onEdt(() -> null);
		return message;
	}

	String answer(int value) throws Exception {
		return answer(value, null);
	}

	/** The first component of the given type inside c, or null. */
	static <T extends Container> T find(Container c, Class<T> type) {
		if(type.isInstance(c))
			return type.cast(c);
		for(Component child : c.getComponents())
			if(child instanceof Container) {
				T t = find((Container)child, type);
				if(t != null)
					return t;
			}
		return null;
	}

	/** The showing frame with the given title, once it shows. */
	static JFrame frame(String title) throws Exception {
		AtomicReference<JFrame> found = new AtomicReference<JFrame>();
		waitFor(() -> {
			for(Window w : Window.getWindows())
				if(w instanceof JFrame && w.isShowing() && ((JFrame)w).getTitle().equals(title))
					found.set((JFrame)w);
			return found.get() != null;
		});
		return found.get();
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch(Exception e) {
				error.set(e);
			}
		});
		if(error.get() != null)
			throw error.get();
		return result.get();
	}

	static void edt(Runnable task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for(int i = 0; i < 300; i++) {
			if(condition.call())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}
}
