import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.Test;

/** The File menu and the start of the program. */
public class FilesTest extends GuiTest {
	String status() throws Exception {
		BreakpointFile e = editor();
		return onEdt(() -> e.getStatusBar().getText());
	}

	void type(String text) throws Exception {
		type(editor(), text);
	}

	void type(BreakpointFile e, String text) throws Exception {
		edt(() -> e.insert(text, 0));
	}

	@Test
	public void startShowsTheClassTemplateOrSortedFiles() throws Exception {
		start("Hello");
		assertEquals("[Hello.java]", Arrays.toString(fileManager.getFilelist()));
		assertEquals(HELLO, editor().getText());
		waitFor(() -> status().matches("Bdbj Editing +: +Compiled - Line +1 - Hello.java"));

		start("Fresh");
		assertTrue(editor().getText().startsWith("public class Fresh {\n\tpublic static void main("));
		assertEquals(3, editor().getCaretLine());
		waitFor(() -> status().contains("Modified"));

		write("Zed.java", "class Zed {}\n");
		write("Alpha.java", "class Alpha {}\n");
		write("src/Name.java", "package a.b;\npublic class Name {}\n");
		start("Hello", "Zed.java", "src/Name.java", "Alpha.java");
		assertEquals("[Alpha.java, Zed.java, a/b/Name.java]", Arrays.toString(fileManager.getFilelist()));
		assertEquals("Alpha.java", fileManager.getCurrentFile());
	}

	@Test
	public void openAddsAFileOnceAndReportsMissingOnes() throws Exception {
		write("Other.java", "class Other {}\n");
		write("sub/Other.java", "class Other { int twin; }\n");
		start("Hello");
		click("Open");
		answer(JOptionPane.OK_OPTION, "Other.java");
		assertEquals("[Hello.java, Other.java]", Arrays.toString(fileManager.getFilelist()));
		assertEquals("class Other {}\n", editor().getText());

		click("Open");
		answer(JOptionPane.OK_OPTION, "sub/Other.java");
		assertEquals("File with this classname already loaded", answer(JOptionPane.OK_OPTION));
		click("Open");
		answer(JOptionPane.OK_OPTION, "Missing.java");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Cannot find file:\n"));
		assertEquals(2, fileManager.size());
	}

	@Test
	public void saveAndSaveAllKeepTheOldTextAsBackup() throws Exception {
		write("Other.java", "class Other {}\n");
		start("Hello", "Hello.java", "Other.java");
		type("// one\n");
		waitFor(() -> status().contains("Modified"));
		click("Save");
		assertEquals("// one\n" + HELLO, read("Hello.java"));
		assertEquals(HELLO, read("Hello.java~"));
		assertFalse(editor().textChanged);

		type("// two\n");
		type((BreakpointFile)fileManager.get(1), "// three\n");
		click("Save All");
		assertEquals("// two\n// one\n" + HELLO, read("Hello.java"));
		assertEquals("// three\nclass Other {}\n", read("Other.java"));
		assertFalse(fileManager.textChanged());

		// No backup can take the name Short.java~, so the old file is written over.
		write("Short.java", HELLO);
		Files.createDirectories(Paths.get("Short.java~"));
		start("Short");
		BreakpointFile e = editor();
		edt(() -> e.setText("class Short { char c = '\u00e9'; }\n"));
		click("Save");
		assertArrayEquals("class Short { char c = '\u00e9'; }\n".getBytes(), Files.readAllBytes(Paths.get("Short.java")));
	}

	@Test
	public void compileReportsSuccessOrOpensJavacOutput() throws Exception {
		new File("Hello.class").delete();
		start("Hello");
		type("// changed\n");
		click("Save and Compile");
		assertEquals("Successful compilation", answer(JOptionPane.OK_OPTION));
		assertTrue(new File("Hello.class").exists());
		waitFor(() -> status().contains(" Compiled"));

		write("Broken.java", "public class Broken { int x = ; }\n");
		start("Broken");
		type("\n");
		click("Save and Compile All");
		JTextArea output = find(frame("javac Output"), JTextArea.class);
		assertTrue(output.getText().contains("Broken.java:2: error"));
		assertTrue(fileManager.notCompiled());

		write("my dir/Spaced.java", "class Spaced {}\n");
		new File("my dir/Spaced.class").delete();
		start("Spaced", "my dir/Spaced.java");
		click("Save and Compile");
		assertEquals("Successful compilation", answer(JOptionPane.OK_OPTION));
		assertTrue(new File("my dir/Spaced.class").exists());
	}

	@Test
	public void backupIsSavedAndRestored() throws Exception {
		start("Hello");
		click("Save Backup");
		answer(JOptionPane.OK_OPTION, "copy.txt");
		assertEquals(HELLO, read("copy.txt"));

		type("lost\n");
		click("Restore Backup");
		assertTrue(answer(JOptionPane.YES_OPTION).startsWith("You have not saved the current file."));
		answer(JOptionPane.OK_OPTION, "copy.txt");
		assertEquals(HELLO, editor().getText());
	}

	@Test
	public void closeKeepsTheLastFile() throws Exception {
		write("Other.java", "class Other {}\n");
		start("Hello", "Hello.java", "Other.java");
		click("Close");
		assertEquals("[Other.java]", Arrays.toString(fileManager.getFilelist()));
		assertEquals("class Other {}\n", editor().getText());
		click("Close");
		assertEquals("[Other.java]", Arrays.toString(fileManager.getFilelist()));
	}

	@Test
	public void markFileAsCompiled() throws Exception {
		start("Fresh");
		click("Mark File as Compiled");
		assertFalse(fileManager.notCompiled());
		waitFor(() -> status().contains(" Compiled"));
	}

	@Test
	public void exitNamesTheChangedFileAndCancelKeepsRunning() throws Exception {
		start("Hello");
		type("// unsaved\n");
		click("Exit");
		assertEquals("Save source code in file\nHello.java\nbefore exiting?", answer(JOptionPane.CANCEL_OPTION));
		assertTrue(gui.frame.isShowing());
		assertTrue(editor().textChanged);
		assertEquals(HELLO, read("Hello.java"));
	}
}
