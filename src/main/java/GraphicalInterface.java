/*
 * Parses the command line, then builds the main window from the file manager, debugger, watches
 * and help objects, wiring them to a shared menu bar and tool bar. Both bars start in Edit mode.
 * The window is centered and shown before the extra source files are loaded on the Swing event
 * thread.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

class GraphicalInterface {

    private String className, arguments;
    final JFrame frame;
    ModeMenuBar menuBar = null;

    /**
     * Joins the arguments from offset on with single spaces and no trailing space; {a,b,c} from
     * offset 1 gives "b c".
     */
    private String argsToString(String[] args, int offset) {
	String a = "";
	for (int i = offset; i < args.length; i++) {
	    if (i == args.length - 1) {
		a += args[i];
	    } else {
		a += args[i] + " ";
	    }
	}
	return a;
    }

    /**
     * Exits with status 1, so the constructor never continues past a call to this method.
     */
    private void usage() {
	System.out.println("Bdbj 1.1 (2001) by Alex Rowan");
	System.out.println("Usage: Graphical:    bdbj    <classname> [<files>]");
	System.out.println("       Command Line: bdbjtty <classname> [<files>]"); 
	System.exit(1);
    }

    public GraphicalInterface(String[] args) {
	if (args.length < 1)
	    usage();

	int i = 0;

	// An optional leading -nogc turns off the gc flag passed to Debug; a class name must still
	// follow it.
	boolean gc = true;
	if (args[i].equals("-nogc")) {
	    gc = false;
	    i++;
	}
	if (args.length <= i)
	    usage();

	className = args[i++];
    
	// Every argument after the class name is a source file to open.
	String[] debugFiles = new String[args.length - i];
	System.arraycopy(args,i,debugFiles,0,debugFiles.length);

	frame = new JFrame("Bdbj - " + className);
	ThreadManager threadManager = new ThreadManager();
	final FileManager fileManager = new FileManager(className,debugFiles,threadManager,frame);
	Watches watches = new Watches();
	final Debug debug = new Debug(fileManager,threadManager,watches,className,"",gc);
	Help help = new Help(frame);

	String[] modes = {"Edit","Debug","Transition"};

	MenuData[] menus = { fileManager.getFileMenu(),
			     fileManager.getEditMenu(),
			     debug.getMenu(),
	                     debug.getThreadMenu(),
		             fileManager.getBreakpointMenu(),
			     watches.getMenu(),
			     help.getMenu() };

	menuBar = new ModeMenuBar(menus,modes);
	menuBar.changeMode("Edit");
	frame.setJMenuBar(menuBar);
	// The menu bar reaches FileManager before any extra file is loaded, so realOpenFile can give
	// it to each new file.
	fileManager.setMenuBar(menuBar);
	debug.setMenuBar(menuBar);

	frame.addWindowListener(fileManager);

	ModeToolBar toolBar = new ModeToolBar(debug.getDebugToolBar(),modes);
	toolBar.changeMode("Edit");
	debug.setToolBar(toolBar);

	JSplitPane watchTableSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
						    true,
						    fileManager.getFileManagerPanel(),
						    watches.getWatchTableScrollPane());

	fileManager.setWatchTablePane(watches.getWatchTableScrollPane());

	frame.getContentPane().setLayout(new BorderLayout());
	frame.getContentPane().add(watchTableSplit,BorderLayout.CENTER);
	frame.getContentPane().add(toolBar,BorderLayout.NORTH);

	frame.pack();
	frame.validate();
	// The fractional divider location is set after pack, because a proportional location needs the
	// split pane to have a size.
	watchTableSplit.setDividerLocation(0.65);

	Dimension screenSize = frame.getToolkit().getScreenSize();
	Dimension frameSize = frame.getSize();

	frame.setLocation(screenSize.width/2-frameSize.width/2,
			  screenSize.height/2-frameSize.height/2);

	frame.setIconImage(new ImageIcon(BdbjGUI.class.getResource("images/bdbj.gif")).getImage());
	frame.setVisible(true);

	// Extra files are loaded on the event thread once the frame is shown
	try {
		// invokeAndWait blocks until each task finishes on the event thread, so the first
		// validation, the file loading and the second validation run strictly in that order.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.validate();
			}});
		SwingUtilities.invokeAndWait(fileManager);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.validate();
			}});
	} catch (Exception ex) {
	}
    }
}
