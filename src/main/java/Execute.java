import java.io.IOException;

class Execute {

    private String kaffeLocation = System.getProperty("bdbj.kaffedir");
    private String classPath = System.getProperty("bdbj.classpath");
    private String kaffeOptions = System.getProperty("bdbj.options");
    private Process process = null;
    private Console console = null;
    private static String sep = System.getProperty("file.separator");
    
    public void destroy(){
        if(process != null){
            process.destroy();
        }
        if(console != null){
            console.destroy();
        }
    }

    /**
     * For Foo with no args and all properties unset, the command is "./bin/kaffe  Foo".
     * exec(String) splits it on whitespace, so paths containing spaces split too.
     */
    public Execute(String classname, String args) {
        if(kaffeLocation == null){
            kaffeLocation = ".";
        }
        if(classPath == null){
            classPath = "";
        }
        if(kaffeOptions == null){
            kaffeOptions = "";
        }
        try {
            process = Runtime.getRuntime().exec(kaffeLocation + sep + "bin" + sep + "kaffe " + ((classPath.trim().equals("")) ? "" : "-classpath " + classPath + " ") + kaffeOptions + " " + classname + ((args.length() == 0) ? "" : " " + args));
        } catch (IOException e){
            // If the launch fails, process and console stay null, and destroy() skips both.
            return;
        }
        console = new Console(process.getInputStream(),process.getErrorStream(),process.getOutputStream());
    }
}
