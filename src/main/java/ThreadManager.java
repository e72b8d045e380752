/*
 * Tracks the debugger's threads in this vector, which also backs a JList that is rebuilt on every
 * add or remove. Selecting or clicking an entry jumps the file view to that thread's line and
 * sends a thread command with its id. Selection handling uses the file manager and message
 * receiver, so both setters need calling first.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//_______________________________________________________ThreadManager Class
// This class manages the thread list of the debugger.

public class ThreadManager extends Vector implements ListSelectionListener {
	private FileManager fileManager = null;
	private static JList threadList = null;
	/**
	 * Id of the last selected thread; changeCurrentLine compares against it to mark which thread's
	 * line is the active one.
	 */
	private int currentThread = 0;
	public ThreadManager() {
		super();
		threadList = new JList(this);
		threadList.addListSelectionListener(this);
		threadList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				valueChanged();
			}
		});
	}
	public JList getThreadList() {
		return threadList;
	}
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}
	private MessageReceiver mr = null;
	public void setMessageReceiver(MessageReceiver messageReceiver) {
		mr = messageReceiver;
	}
	public void valueChanged(ListSelectionEvent e) {
		valueChanged();
	}
	public void valueChanged() {
		DebugThread current = (DebugThread)threadList.getSelectedValue();
		if(current != null) {
			String fullString = current.fullString();
			// The id is the text before the first space, e.g. a full string of "3 main" yields
			// "3".
			int space = fullString.indexOf(" ");
			fileManager.jumpToThreadHighlight(current.currentLine, current.file);
			mr.deliverMessage("thread " + fullString.substring(0, space));
			currentThread = Integer.parseInt(fullString.substring(0, space));
		}
	}
	public synchronized void newThread(String name) {
		Object currentSelection = threadList.getSelectedValue();
		DebugThread thread = new DebugThread(fileManager, name);
		addElement(thread);
		threadList.setListData(this);
		// Only an empty selection moves to the new thread; otherwise the prior selection is
		// restored after the list data is replaced.
		if(currentSelection == null) {
			threadList.setSelectedValue(thread, true);
		}
		else {
			threadList.setSelectedValue(currentSelection, true);
		}
	}
	public synchronized void threadDead(String deadThread) {
		DebugThread threadToRemove = null;
		Enumeration e = elements();
		while(e.hasMoreElements()) {
			DebugThread candidate = (DebugThread)e.nextElement();
			if(candidate.fullString().equals(deadThread)) {
				threadToRemove = candidate;
				break;
			}
		}
		// Nothing to do if the thread isn't in the list.
		if(threadToRemove == null)
			return;
		threadToRemove.removeCurrentLine();
		Object currentSelection = threadList.getSelectedValue();
		removeElement(threadToRemove);
		threadList.setListData(this);
		threadList.repaint();
		// If another thread was selected, that selection is restored; if the removed one was
		// selected, the first remaining thread, if any, is selected, and valueChanged then reports
		// it.
		if(currentSelection != threadToRemove) {
			threadList.setSelectedValue(currentSelection, true);
		}
		else if(!isEmpty()) {
			threadList.setSelectedValue(firstElement(), true);
		}
		valueChanged();
	}
	public synchronized void changeCurrentLine(int line, String file, int id) {
		DebugThread thread = null;
		Enumeration e = elements();
		while(e.hasMoreElements()) {
			thread = (DebugThread)e.nextElement();
			// Every thread with a matching id is updated, and the last argument is true only for
			// the selected thread.
			if(thread.getNumber() == id)
				thread.setCurrentLine(line, file, (currentThread == id));
		}
	}
	public synchronized void removeCurrentLines() {
		Enumeration e = elements();
		while(e.hasMoreElements()) {
			DebugThread thread = (DebugThread)e.nextElement();
			thread.removeCurrentLine();
		}
	}
	public synchronized void removeAllThreads() {
		removeAllElements();
		threadList.setListData(this);
	}
}
