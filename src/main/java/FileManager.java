/*
 * Keeps the loaded source files as a Vector of BreakpointFile objects that also feeds a Swing
 * list, and shows each file as a card keyed by its debug name. Selecting an entry in the list
 * switches the card and the current file. Menu commands reach actionPerformed and act on the
 * current file or on all files; commands it does not handle go to the current file. The menu bar,
 * menu mode, editability and message receiver are stored here, pushed to every loaded file, and
 * applied again to each file opened later. Compiling runs an external process and marks files as
 * compiled when it exits with status zero.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Being a Vector lets the file list show the loaded files directly. Every loop here casts each
 * element to BreakpointFile, so nothing else may be added.
 */
public class FileManager extends Vector implements ActionListener,WindowListener,ListSelectionListener,Runnable {

    private FileCards fileCards = new FileCards();		// Files on cardlayout
    private BreakpointFile file = null;					// Currently selected file
    private JList fileList = null;						// List of loaded files
    private JList threadList = null;					// List of debuggee threads
    /**
     * When no extra files are given, <mainClass>.java is the only file the constructor loads.
     */
    private String mainClass = null;
    /**
     * The last values given to setEditable and setMenuMode, reapplied to each file that
     * realOpenFile opens afterwards.
     */
    private boolean editable = true;
    private String menuMode = "";
    private ThreadManager threadManager = null;
    String[] debugFiles;                                    // Files to start with

    JFrame frame;
    /**
     * A breakpoint count shared by all instances and all files, read and changed only through the
     * synchronized methods below.
     */
    static int totalNumberOfBreakpoints = 0;

    /**
     * Reports the limit as reached only when the count equals BreakpointFile.BREAKPOINTS exactly.
     */
    static synchronized boolean breakpointLimit(){
        return totalNumberOfBreakpoints==BreakpointFile.BREAKPOINTS;
    }
    static synchronized void addBreakpoint(){
        totalNumberOfBreakpoints++;
    }
    static synchronized void removeBreakpoint(){
        totalNumberOfBreakpoints--;
    }

    /**
     * Returns the text after the last platform file separator, or the whole name when there is
     * none; with '/' as separator, "src/Foo.java" gives "Foo.java".
     */
    private String stripClassname(String debugName){
    	String fileSeparator = System.getProperty("file.separator");
    	String className;
	    int index = debugName.lastIndexOf(fileSeparator);
	    if(index==-1)
	    	className=debugName;
	    else
	    	className=debugName.substring(index+fileSeparator.length());
	    return className;
    }

    /**
     * Runs as a Runnable so GraphicalInterface can load the command-line files on the Swing event
     * thread once the frame is visible.
     */
    public void run(){
    	loadExtraFiles(debugFiles);
    }

    public FileManager(String mainClass,String[] debugFiles,ThreadManager threadManager,JFrame frame) {
	    // Ten is only the Vector's starting capacity; it grows as files are opened.
	    super(10);
	    
	    this.mainClass=mainClass;
	    this.debugFiles = debugFiles;
	    this.threadManager = threadManager;
	    this.frame = frame;
	    
	    threadList = threadManager.getThreadList();
	    threadManager.setFileManager(this);      // Let ThreadManager have access to loaded files

	    // With extra files given, nothing is loaded here and the list stays empty until run loads
	    // them.
	    if(debugFiles.length == 0) {
        	// No extra files to load, so just load the mainfile
        	this.addElement(file = new BreakpointFile(mainClass+".java",mainClass+".java"));
        	file.initialLoadSource();
	    	SourceStatusPanel sourceStatusPanel = new SourceStatusPanel(file);
            fileCards.add(sourceStatusPanel,mainClass+".java");
            fileCards.showCard(mainClass+".java");
	    }
		// The list's data is this Vector. Selecting index 0 fires valueChanged, which shows that
		// file's card and makes it current.
		fileList = new JList(this);
		fileList.addListSelectionListener(this);
		fileList.setSelectedIndex(0);
    }

    /**
     * Opens each path in turn, then selects index 0. Because realOpenFile inserts in sorted order,
     * that is the file whose toString text sorts first.
     */
    public void loadExtraFiles(String[] files){
    	for(int i=0;i<files.length;i++)
    		realOpenFile(files[i]);
		fileList.setSelectedIndex(0);
    }

    /**
     * Returns each loaded file's toString text, in list order.
     */
    public String[] getFilelist() {
        String[] list=new String[this.size()];
        for(int i=0;i<this.size();i++)
            list[i] = this.elementAt(i).toString();
        return list;
    }

    public void valueChanged(ListSelectionEvent event){
    	if(fileList.getModel().getSize()==0) return;		// fileList is being reset
        Object object = fileList.getSelectedValue();
        if (object!=null) {
            // The list is only ever filled from this Vector, so the selected value is a
            // BreakpointFile.
            BreakpointFile newfile = (BreakpointFile)object;
            fileCards.showCard(newfile.getDebugname());
            file = newfile;
        }
    }

    private MessageReceiver messageReceiver = null;

    /**
     * The receiver is kept so files opened later get it too; it is then handed to every file
     * loaded now. The setters below that loop over the files follow the same pattern.
     */
    public void setMessageReceiver(MessageReceiver messageReceiver){
		this.messageReceiver=messageReceiver;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.setMessageReceiver(messageReceiver);
		}
    }

    private ModeMenuBar menuBar = null;

    public void setMenuBar(ModeMenuBar menuBar){
    	this.menuBar=menuBar;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.setMenuBar(menuBar);
		}
    }

    private Component watchTablePane = null;
    public void setWatchTablePane(Component watchTablePane){
    	this.watchTablePane=watchTablePane;
    }

    /**
     * Reads from the current file. That field stays null until a file is loaded or selected.
     */
    public int getCaretLine(){
    	return file.getCaretLine();
    }

    public String getCurrentFile(){
    	return file.getDebugname();
    }

    public void setEditable(boolean editable){
    	this.editable=editable;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.setEditable(editable);
		}
    }

    private void clearAllBreakpoints(){
   		Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.clearAllBreakpoints();
		}
    }

    /**
     * Files are matched by debug name. With jump set, a file that is not current is brought to the
     * front and selected in the list before the highlight is added, and that selection makes it
     * current through valueChanged.
     */
    public void addThreadHighlight(int line,String threadFile,boolean jump){
   		Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(file.getDebugname().equals(threadFile)) {
			    if(jump) {
					if(file!=this.file) {
					    fileCards.showCard(file.getDebugname());
					    fileList.setSelectedValue(file,true);
					}
			    }
			    file.addCurrentLineHighlight(line,jump);
			}
		}
    }

	/**
	 * Like addThreadHighlight with jump set, but moves to an existing highlight instead of adding
	 * one.
	 */
	public void jumpToThreadHighlight(int line,String threadFile){
   		Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(file.getDebugname().equals(threadFile)) {
				if(file!=this.file) {
				    fileCards.showCard(file.getDebugname());
				    fileList.setSelectedValue(file,true);
				}
			    file.jumpToCurrentLineHighlight(line);
			}
		}
    }

    /**
     * Removes the highlight without changing which file is shown.
     */
    public void removeThreadHighlight(int line,String threadFile){
   		Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(file.getDebugname().equals(threadFile)) {
			    file.removeCurrentLineHighlight(line);
			}
		}
    }

    public void setMenuMode(String mode){
    	menuMode=mode;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.setMenuMode(mode);
		}
    }

    /**
     * Each file sends its own breakpoints, in list order.
     */
    public void sendAllBreakpoints() {
		Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.sendAllBreakpoints();
		}
    }

    /**
     * Stacks the labeled file list and thread list in a two-row grid, splits that horizontally
     * against the file cards, and puts the divider 5 pixels past the file list panel's preferred
     * width.
     */
    public JPanel getFileManagerPanel(){
    	JComponent fileListPanel = new ListPanel("Source files",fileList);
	    ListPanel threadListPanel = new ListPanel("Threads",threadList);
    	JPanel panel = new JPanel();
    	panel.setLayout(new GridLayout(2,1));
    	panel.add(new JScrollPane(fileListPanel));
    	panel.add(new JScrollPane(threadListPanel));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true,panel,fileCards);
		int width=fileListPanel.getPreferredSize().width;
		split.setDividerLocation(width+5);
		JPanel fileManagerPanel = new JPanel();
		fileManagerPanel.setLayout(new BorderLayout());
		fileManagerPanel.add("Center",split);
		return fileManagerPanel;
    }

    /**
     * Closing the window goes through the same save prompts as the Exit command.
     */
    public void windowClosing(WindowEvent event) {
		exit();
    }
    public void windowIconified(WindowEvent event) { }
    public void windowOpened(WindowEvent event) { }
    public void windowDeiconified(WindowEvent event) { }
    public void windowDeactivated(WindowEvent event) {}
    public void windowClosed(WindowEvent event) {}
    public void windowActivated(WindowEvent event) { }

    /**
     * True if any loaded file is not marked compiled; an empty list gives false.
     */
    public boolean notCompiled() {
		boolean allCompiled=true;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(!file.compiled) allCompiled=false;
		}
		return !allCompiled;
    }

    /**
     * True if any file has unsaved text changes; an empty list gives false.
     */
    public boolean textChanged() {
		boolean changed=false;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(file.textChanged) changed=true;
		}
		return changed;
    }

    /**
     * Asks about each changed file in turn. Yes saves it, No skips it, and Cancel abandons the
     * exit at once. After a failed save the remaining prompts still run, but the program keeps
     * running.
     */
    public void exit(){
		boolean ok=true;
		int selection;
    	Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(file.textChanged) {
		    	selection = DefaultDialog.yesNoCancel("Save source code in file\n"+
		    										  file.getDebugname()+"\n"+
		    										  "before exiting?");
				if(selection  == JOptionPane.YES_OPTION)
					if(!file.save()) ok=false;
				if(selection == JOptionPane.CANCEL_OPTION)
					return;
		    }
		}
		if(ok) {
		    // The quit message is sent only when the menu bar is in Debug mode. Stopexecute is
		    // sent in every mode before the JVM exits.
		    if(menuBar.getCurrentMode().equals("Debug")) messageReceiver.deliverMessage("quit");
		    messageReceiver.deliverMessage("stopexecute");
		    System.exit(0);
	    }
    }

    /**
     * The same separator split as stripClassname; gives the bare file name from a path.
     */
    private String getFile(String filename){
	String className;
	String fileSeparator = System.getProperty("file.separator");
	int index = filename.lastIndexOf(fileSeparator);
	if(index==-1)
	    className=filename;
	else
	    className=filename.substring(index+fileSeparator.length());
	return className;
    }

    /**
     * Loads the file and names it by packageDetect's text followed by the bare file name. A file
     * whose debug name is already loaded is rejected; otherwise it is inserted in sorted place and
     * given the shared settings.
     */
    private void realOpenFile(String filename){
		String file=getFile(filename);
		BreakpointFile nf = new BreakpointFile(file,filename);
		if(nf.loadFile(filename)) {
		    boolean alreadyLoaded = false;
		    String debugName = nf.packageDetect()+file;
		    nf.setDebugname(debugName);
		    Enumeration enum1 = this.elements();
		    while(enum1.hasMoreElements()) {
				BreakpointFile bf = (BreakpointFile)enum1.nextElement();
				if(bf.getDebugname().equals(debugName))
				    alreadyLoaded = true;
		    }
		    if(!alreadyLoaded) {
				// Walks back from the end to the first entry whose toString text sorts before the
				// new file's, then inserts just after it, keeping the list ascending. For example,
				// with entries A and C loaded, adding B tests C (greater), then A (less), and
				// inserts at index 1.
				int position=size();
				while(true) { 
				    if(position==0){ 
						this.file=nf;
						insertElementAt(nf,0); 
						break;
				    } else if(((elementAt(position-1).toString()).compareTo(nf.toString()))<0) {
						this.file=nf;
						insertElementAt(nf,position);
						break;
				    }
				    position--; 
				}
				// Applies the settings stored by earlier setter calls so the new file matches
				// those already loaded; if a setter has not run yet, its null value is passed on.
				this.file.setMenuBar(menuBar);
				this.file.setMenuMode(menuMode);
				this.file.setEditable(editable);
				this.file.setMessageReceiver(messageReceiver);
				SourceStatusPanel sourceStatusPanel = new SourceStatusPanel(this.file);
				// Add card before fileList otherwise ListSelectionEvent ends up referencing it
				// before it has been displayed
				fileCards.add(sourceStatusPanel,debugName);
				fileCards.showCard(debugName);
				// Adding to a Vector sends no list events, so the list is given its data again to
				// show the new entry.
				fileList.setListData(this);
				fileList.setSelectedValue(this.file,true);
				fileList.validate();
		    } else {
				DefaultDialog.error("File with this classname already loaded");
		    }
		} else {
			DefaultDialog.error("Cannot find file:\n"+filename);
		}
    }

    /**
     * The chooser starts in the working directory; a cancelled dialog opens nothing.
     */
    private void openFile(){
	JFileChooser chooser = new JFileChooser();
	
	chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
	int ret = chooser.showOpenDialog(null);
	if(ret == JFileChooser.APPROVE_OPTION)
	    realOpenFile(chooser.getSelectedFile().getPath());
    }

    /**
     * The last remaining file is never closed. Its breakpoints are cleared before it is removed,
     * and the first entry then becomes current.
     */
    private void closeFile(){
	if(this.size()<=1) return;
	file.clearAllBreakpoints();
	this.removeElement(file);
	fileList.setListData(this);
	fileCards.showCard(this.elementAt(0).toString());
	fileCards.remove(file);
	fileList.setSelectedIndex(0);
	file=(BreakpointFile)this.elementAt(0);
    }

    /**
     * Read once from the bdbj.compile system property; compile replaces a missing or blank value
     * with "javac -g".
     */
    private String compileCommand=System.getProperty("bdbj.compile");

    /**
     * Runs the compile command followed by fileName. stderr and stdout are read as one text. A
     * nonzero exit shows that text in a JavacErrors window. A null file marks every loaded file as
     * compiled.
     */
    private boolean compile(String fileName,BreakpointFile file){
	String val;
	Process p=null;
	try {
	    if(compileCommand==null || compileCommand.trim().equals(""))
		compileCommand="javac -g";
	    // The command is split on whitespace, so the property may carry compiler options. One
	    // file's name stays a single argument, spaces and all.
	    Vector command=new Vector(Arrays.asList((compileCommand+" "+(file==null?fileName:"")).trim().split("\\s+")));
	    if(file!=null) command.add(fileName);
	    p=new ProcessBuilder(command).redirectErrorStream(true).start();
	    // stderr is merged into stdout, so one read drains both.
	    InputStream inStream = p.getInputStream();
	    // Each byte read is appended as one char.
	    int c; val="";
	    while((c=inStream.read())!=-1) {
		val+=(char)c;
	    }
	    // waitFor is called only after the merged output has been read to its end, so the process
	    // cannot stall on a full output pipe before it exits.
	    if(p.waitFor()!=0){
		// The error window is given the watch table's bounds, so setWatchTablePane must have run
		// before any compile.
		new JavacErrors(watchTablePane.getBounds(),val);
		return false;
	    }
	    else
		if(file==null) {
			Enumeration enum1 = this.elements();
			BreakpointFile nFile;
			while(enum1.hasMoreElements()) { nFile = (BreakpointFile)enum1.nextElement(); nFile.setCompiled(true); }
		} else
			file.setCompiled(true);
	    DefaultDialog.info("Successful compilation");
	    return true;
	} catch(IOException ioex) { DefaultDialog.error("I/O Exception"); }
	catch(InterruptedException ie) { DefaultDialog.error("Compilation interrupted"); }
	return false;
    }

    /**
     * Compares the file's absolute parent directory with user.dir. A relative name such as
     * "Foo.java" resolves into user.dir and so counts as inside; a path with no parent counts as
     * outside.
     */
    private boolean inCurrentDir(String fileName){
		File currentDir = new File(System.getProperty("user.dir"));
		File fileDir = new File(new File(fileName).getAbsolutePath()).getParentFile();
		if(currentDir!=null && fileDir!=null)
			return fileDir.equals(currentDir);
		else
			return false;
    }

    /**
     * Saves every file and stops without compiling at the first save that fails. Only files in the
     * working directory are passed, as bare names each preceded by a space, such as " A.java
     * B.java"; compile splits that text into separate arguments.
     */
    public boolean allSaveCompile() {
        String fileName="";
	    Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    if(!file.save()) return false;
		    if(inCurrentDir(file.getFilename())) fileName+=" "+getFile(file.getFilename());
        }
        return compile(fileName,null);
    }

    /**
     * Save results are ignored, so one failure does not stop the others.
     */
    private void allSave() {
	    Enumeration enum1 = this.elements();
		while(enum1.hasMoreElements()) {
		    BreakpointFile file = (BreakpointFile)enum1.nextElement();
		    file.save();
		}
    }

    /**
     * Compiles only when the save succeeds, passing the full path as a single argument.
     */
    private void saveCompile(){
		if(file.save())
	    	compile(file.getFilename(),file);
    }

    private void save(){
		file.save();
    }

    /**
     * Marks the current file as compiled and unchanged without running the compiler.
     */
    private void markCompiled(){
		file.setTextChanged(false);
		file.setCompiled(true);
    }

    /**
     * Dispatches on the command string. Commands not matched here, such as Toggle Breakpoint,
     * Search or Save Backup, go to the current file.
     */
    public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if(command.equals("Open")) openFile();
		else if(command.equals("Close")) closeFile();
		else if(command.equals("Save and Compile")) saveCompile();
		else if(command.equals("Save")) save();
		else if(command.equals("Save and Compile All")) allSaveCompile();
		else if(command.equals("Save All")) allSave();
		else if(command.equals("Exit")) exit();
		else if(command.equals("Clear All Breakpoints")) clearAllBreakpoints();
		else if(command.equals("Mark File as Compiled")) markCompiled();
		else file.actionPerformed(event);
    }

    /**
     * Each flag array has one entry per mode, and GraphicalInterface lists the modes as Edit,
     * Debug, Transition. The items with empty text and no handler sit between groups.
     */
    public MenuData getFileMenu() {
    	boolean[] enabledOutsideDebug = { true,false,true };
    	boolean[] enabledInAllModes = { true,true,true };
        MenuItemData[] items = {
    		new MenuItemData("Open...","Open",this,"alt O",enabledOutsideDebug),
    		new MenuItemData("Save and Compile","Save and Compile",this,"alt C",enabledOutsideDebug),
    		new MenuItemData("Save","Save",this,"alt shift S",enabledOutsideDebug),
    		new MenuItemData("Save Backup...","Save Backup",this,"alt S",enabledOutsideDebug),
    		new MenuItemData("Restore Backup...","Restore Backup",this,"alt R",enabledOutsideDebug),
    		new MenuItemData("Close","Close",this,"alt Q",enabledOutsideDebug),
    		new MenuItemData("","",null),
    		new MenuItemData("Mark File as Compiled","Mark File as Compiled",this,"",enabledOutsideDebug),
    		new MenuItemData("","",null),
    		new MenuItemData("Save and Compile All","Save and Compile All",this,"shift alt C",enabledOutsideDebug),
    		new MenuItemData("Save All","Save All",this,"",enabledOutsideDebug),
    		new MenuItemData("","",null),
    		new MenuItemData("Exit","Exit",this,"alt X",enabledInAllModes)
    	};
	return new MenuData("File",items);
    }

    /**
     * Breakpoint items are turned off only in the third mode.
     */
    public MenuData getBreakpointMenu() {
    	boolean[] enabledOutsideTransition = { true,true,false };
        MenuItemData[] items = {
    		new MenuItemData("Toggle Breakpoint","Toggle Breakpoint",this,"alt 8",enabledOutsideTransition),
    		new MenuItemData("Clear All Breakpoints in File","Clear All Breakpoints in File",this,"",enabledOutsideTransition),
    		new MenuItemData("Clear All Breakpoints","Clear All Breakpoints",this,"alt shift 8",enabledOutsideTransition),
    	};
	return new MenuData("Breakpoints",items);
    }

    /**
     * Edit items are enabled in every mode.
     */
    public MenuData getEditMenu(){
		boolean[] enabledForMode = { true,true,true };
    	MenuItemData[] items = {
    		new MenuItemData("Goto Line...","Goto Line",this,"alt G",enabledForMode),
    		new MenuItemData("Search...","Search",this,"alt F",enabledForMode),
    		new MenuItemData("Search Again","Search Again",this,"alt shift F",enabledForMode),
    	};
    	return new MenuData("Edit",items);
    }
}
