/**
 * The name has the form "<number> <label>". For "3 main", getNumber() is 3 and toString() is
 * "main". currentLine 0 means no line is highlighted.
 */
class DebugThread {
    private int number;
    private String fullname;
    public int currentLine = 0;
    public String file = null;
    private FileManager fileManager = null;
    public DebugThread(FileManager fileManager, String name){
	this.fileManager = fileManager;
	this.fullname = name;
	this.number = Integer.parseInt(name.substring(0, name.indexOf(' ')));
    }
    
    public int getNumber(){
	return number;
    }
    
    public void removeCurrentLine(){
	if(currentLine != 0){
	    fileManager.removeThreadHighlight(currentLine, file);
	}
	currentLine = 0;
	file = null;
    }

    public void setCurrentLine(int line, String file, boolean jump){
	if(currentLine != 0){
	    fileManager.removeThreadHighlight(currentLine, this.file);
	}
	currentLine = line;
	this.file = file;
	fileManager.addThreadHighlight(line, file, jump);
    }

    public int getCurrentLine(){
	return currentLine;
    }
    
    public String fullString(){
	return fullname;
    }

    public String toString(){
	return fullname.substring(fullname.indexOf(' ') + 1);
    }

}
