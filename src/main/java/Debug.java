import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Connects the Debug menu, Threads menu and toolbar to one debugging session (ProcessSocket) and
 * to any number of plain executions. Replies from the session arrive through setMessage() and then
 * run().
 */
public class Debug implements ActionListener, Runnable, MessageReceiver { 
    ModeMenuBar menuBar = null;
    ModeToolBar toolBar = null;
    FileManager fileManager = null;
    ThreadManager threadManager = null;
    private Watches watches = null;
    private String classname = "";
    private String args = "";
    private int bufferSize = 131072;
    private ProcessSocket processSocket = null;
    private boolean gcOn;

    public Debug(FileManager fileManager,
		 ThreadManager threadManager,
		 Watches watches,
		 String classname, String args,
		 boolean gcOn){
	this.fileManager = fileManager;
	this.threadManager = threadManager;
	this.watches = watches;
	this.classname = classname;
	this.args = args;
	this.gcOn = gcOn;
	fileManager.setMessageReceiver(this);
	threadManager.setMessageReceiver(this);
	watches.setMessageReceiver(this);
    }

    public void setToolBar(ModeToolBar toolBar){
	this.toolBar = toolBar;
    }

    public void setMenuBar(ModeMenuBar menuBar){
	this.menuBar = menuBar;
    }
    
    private void debug(int line, String file){
	if(fileManager.notCompiled()){
	    // Only No skips saving and stops the launch; closing the dialog counts as Yes.
	    if(DefaultDialog.yesNo("Save and Compile?") == DefaultDialog.NO_OPTION){
		return;
	    }
	    // If saving or compiling fails, no session is started.
	    if(!fileManager.allSaveCompile()){
		return;
	    }
	}
	// A new socket is made on every launch. Line 0 with an empty file means debugging starts from
	// the beginning rather than at a method.
	processSocket = new ProcessSocket(classname, fileManager.getFilelist(), args,
					 line, file,
					 this, gcOn, bufferSize);
	// Both bars switch to Transition before start(), so the UI already shows the pending state
	// when the first reply arrives.
	menuBar.changeMode("Transition");
	toolBar.changeMode("Transition");
	processSocket.start();
    }

    private void debug(){
	debug(0, "");
    }

    private void debugMethod(){
	debug(fileManager.getCaretLine(), fileManager.getCurrentFile());
    }

    /**
     * Every launched Execute stays here until stopExecuting() destroys it and empties the list.
     */
    Vector executing = new Vector();

    private void execute(){
	executing.addElement(new Execute(classname,args));
    }

    private void stopExecuting(){
	Enumeration ex = executing.elements();
	while(ex.hasMoreElements()){
	    ((Execute) ex.nextElement()).destroy();
	}
	executing.removeAllElements();
    }

    private void editArguments(){
	Object ans = DefaultDialog.getInput("Edit Arguments", args);
	if(ans != null){
	    args = ans.toString();
	}
    }

    private void changeBufferSize(){
	Object ans = DefaultDialog.getInput("Enter Buffer Size\n"
					    + "(roughly 8 buffer slots per line of code,\n"
					    + "each thread debugged has a buffer this size,\n"
					    + "default is 131072)\n",
					    bufferSize + "");
	if(ans != null){
	    try{
		int i = Integer.parseInt(ans.toString());
		// Values below 8 are rejected, about one line's worth of slots. Non-numeric input goes to
		// the same error dialog, and bufferSize keeps its old value.
		if(i < 8){
		    throw new NumberFormatException();
		}
		bufferSize = i;
	    } catch (Exception e){
		DefaultDialog.error("Bad buffer size");
	    }
	}
    }

    public void deliverMessage(String m){
	// "stopexecute" is handled even when no debug session exists.
	if(m.equals("stopexecute")){
	    stopExecuting();
	    return;
	}
	// Every other message is dropped if debug() has never created a socket.
	if(processSocket != null){
	    if(m.equals("quit")){
		returnToEditing();
		// The socket is flagged as debugger-destroyed before destroy() is called.
		processSocket.setDestroyedByDebugger();
		processSocket.destroy();
	    } else {
		processSocket.send(m);
	    }
	    // Thread commands can change which thread is current, so all watches are refreshed after
	    // sending.
	    if(m.startsWith("thread")){
		watches.triggerFullWatchUpdate();
	    }
	}
    }

    private String message;

    /**
     * run() handles whatever message was stored most recently here.
     */
    public synchronized void setMessage(String m){
	message = m;
    }

    private synchronized String getMessage(){
	return message;
    }

    public void run(){
	String mess = getMessage().trim();
	if(menuBar.getCurrentMode().equals("Debug") == false){
	    // ignore messages when not in Debug mode
	    return;
	}

	// now parse message
	if(mess.startsWith("error:")){
	    // Skips "error: " (7 chars), so "error: x" gives "x".
	    DefaultDialog.error(mess.substring(7));
	} else if (mess.startsWith("watch")){
	    // Skips "watch " (6 chars); "new-thread " is 11 and "thread-dead " is 12.
	    watches.reportWatch(mess.substring(6));
	} else if(mess.startsWith("new-thread")){
	    threadManager.newThread(mess.substring(11));
	} else if (mess.startsWith("thread-dead")){
	    threadManager.threadDead(mess.substring(12));
	} else if(mess.startsWith("line")){
	    try {
		// Expected form is "line <n> in-file <f> on-thread <t> <rest>". For "line 12 in-file
		// A.java on-thread 3 main" this gives l=12, f="A.java", t=3. Text must follow the thread
		// number after a space. A non-numeric line or thread number drops the message.
		int l = Integer.parseInt(mess.substring(5, mess.indexOf(" in-file ")));
		String f = mess.substring(mess.indexOf(" in-file ") + 9, mess.indexOf(" on-thread "));
		String s = mess.substring(mess.indexOf(" on-thread ") + 11);
		int t = Integer.parseInt(s.substring(0, s.indexOf(' ')));
		threadManager.changeCurrentLine(l, f, t);
		watches.triggerFullWatchUpdate();
	    } catch (NumberFormatException e){
	    }
	} else {
	    DefaultDialog.error("Internal error:\nBad message from BdbjClient");
	}
    }
	
    public void returnToEditing(){
	menuBar.changeMode("Edit");
	toolBar.changeMode("Edit");
	fileManager.setMenuMode("Edit");
    }

    /**
     * Current-line highlights are cleared while the threads that hold them still exist.
     */
    private void resetCurrentLineNow(){
	returnToEditing();
	threadManager.removeCurrentLines();
	threadManager.removeAllThreads();
    }

    public void resetCurrentLine(){
	// have to do it later (I mean, we do *not* want threads to screw
	// with the user interface, esp. if we run into a user reaction to a
	// terminated process)
	try {
	    SwingUtilities.invokeLater(new Runnable(){
		public void run(){
		    resetCurrentLineNow();
		}
	    });
	} catch (Exception e){
	}
    }

    public MenuData getMenu(){
	// Start-up items share one trait pattern and stepping items another. New items should follow
	// their group.
	boolean[] editOnly = {true, false, false};
	boolean[] debugOnly = {false, true, false};
	// The second argument is the action command. It must match a string tested in
	// actionPerformed().
	MenuItemData[] menuData = {
	    new MenuItemData("Debug", "Debug", this, "alt D", editOnly),
	    new MenuItemData("Debug Method", "Debug Method", this, "shift alt D", editOnly),
	    new MenuItemData("Execute", "Execute", this, "alt E", editOnly),
	    new MenuItemData("Stop All Executing", "Stop All Executing", this, "alt shift E", editOnly),
	    new MenuItemData("Edit Arguments", "Edit Arguments", this, "alt A", editOnly),
	    new MenuItemData("Change Buffer Size", "Change Buffer Size", this, "", editOnly),
	    new MenuItemData("", "", null),
	    new MenuItemData("Step Over Backwards", "Step Over Backwards", this, "alt 1", debugOnly),
	    new MenuItemData("Step Backwards", "Step Backwards", this, "alt 2", debugOnly),
	    new MenuItemData("Step Forwards", "Step Forwards", this, "alt 3", debugOnly),
	    new MenuItemData("Step Over Forwards", "Step Over Forwards", this, "alt 4", debugOnly),
	    new MenuItemData("", "", null),
	    new MenuItemData("Breakpoint Forwards", "Breakpoint Forwards", this, "alt 5", debugOnly),
	    new MenuItemData("Breakpoint Backwards", "Breakpoint Backwards", this, "alt 6", debugOnly),
	    new MenuItemData("", "", null),
	    new MenuItemData("Terminate", "Terminate", this, "alt 7", debugOnly),
        };
	return new MenuData("Debug", menuData);
    }

    public MenuData getThreadMenu(){
	boolean[] debugOnly = {false, true, false};
	MenuItemData[] itemData = {
	    new MenuItemData("All Step Over Backwards", "All Step Over Backwards", this, "", debugOnly),
	    new MenuItemData("All Step Backwards", "All Step Backwards", this, "", debugOnly),
	    new MenuItemData("All Step Forwards", "All Step Forwards", this, "", debugOnly),
	    new MenuItemData("All Step Over Forwards", "All Step Over Forwards", this, "", debugOnly),
	    new MenuItemData("", "", null),
	    new MenuItemData("All Breakpoint Forwards", "All Breakpoint Forwards", this, "", debugOnly),
	    new MenuItemData("All Other Breakpoint Forwards", "All Other Breakpoint Forwards", this, "", debugOnly),
	    new MenuItemData("All Breakpoint Backwards", "All Breakpoint Backwards", this, "", debugOnly),
        };
	return new MenuData("Threads", itemData);
    }

    public ToolBarData getDebugToolBar(){
	boolean[] debugOnly = {false, true, false};
	boolean[] editOnly = {true, false, false};
	ToolBarButtonData[] buttonData = {
	    new ToolBarButtonData("images/debug.gif","Debug",this,editOnly),
	    new ToolBarButtonData("","",null),
	    new ToolBarButtonData("images/backover.gif","Step Over Backwards",this,debugOnly),
	    new ToolBarButtonData("images/back.gif","Step Backwards",this,debugOnly),
	    new ToolBarButtonData("images/step.gif","Step Forwards",this,debugOnly),
	    new ToolBarButtonData("images/stepover.gif","Step Over Forwards",this,debugOnly),
	    new ToolBarButtonData("","",null),
	    new ToolBarButtonData("images/bpt.gif","Breakpoint Forwards",this,debugOnly),
	    new ToolBarButtonData("images/backbpt.gif","Breakpoint Backwards",this,debugOnly),
	    new ToolBarButtonData("","",null),
	    new ToolBarButtonData("images/terminate.gif","Terminate",this,debugOnly),
        };
	return new ToolBarData("Debug", buttonData);
    }

    public void actionPerformed(ActionEvent ev){
	String action = ev.getActionCommand();
	// Each UI command is turned into the short protocol word sent to the session.
	if(action.equals("Step Over Backwards")){
	    deliverMessage("backover");
	} else if(action.equals("Step Backwards")){
	    deliverMessage("back");
	} else if(action.equals("Step Forwards")){
	    deliverMessage("step");
	} else if(action.equals("Step Over Forwards")){
	    deliverMessage("stepover");
	} else if(action.equals("Breakpoint Forwards")){
	    deliverMessage("bpt");
	} else if(action.equals("Breakpoint Backwards")){
	    deliverMessage("backbpt");
	} else if(action.equals("Terminate")){
	    // deliverMessage("quit") returns to editing only when a socket exists. This call also
	    // covers the case with no session.
	    returnToEditing();
	    deliverMessage("quit");
	} else if(action.equals("All Step Over Backwards")){
	    deliverMessage("allbackover");
	} else if(action.equals("All Step Backwards")){
	    deliverMessage("allback");
	} else if(action.equals("All Step Forwards")){
	    deliverMessage("allstep");
	} else if(action.equals("All Step Over Forwards")){
	    deliverMessage("allstepover");
	} else if(action.equals("All Breakpoint Forwards")){
	    deliverMessage("allbpt");
	} else if(action.equals("All Other Breakpoint Forwards")){
	    deliverMessage("allotherbpt");
	} else if(action.equals("All Breakpoint Backwards")){
	    deliverMessage("allbackbpt");
	} else if(action.equals("Debug")){
	    debug();
	} else if(action.equals("Execute")){
	    execute();
	} else if(action.equals("Stop All Executing")){
	    stopExecuting();
	} else if(action.equals("Debug Method")){
	    debugMethod();
	} else if(action.equals("Edit Arguments")){
	    editArguments();
	} else if(action.equals("Change Buffer Size")){
	    changeBufferSize();
	}		
    }
}
