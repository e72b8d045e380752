/*
 * Holds one menu entry: the text shown, the command name sent to its handler, a key-stroke text
 * and per-mode enable flags.
 */
import java.awt.event.ActionListener;

public class MenuItemData {

    public String item;
    public String internalName;
    public ActionListener handler;
    public String key="";
    /**
     * Null when no per-mode flags are given.
     */
    public boolean[] enabledForMode=null;

    /**
     * The shorter constructors default to an empty key and null flags.
     */
    public MenuItemData(String item,String internalName,ActionListener handler){
	this(item,internalName,handler,"",null);
    }

    public MenuItemData(String item,String internalName,ActionListener handler,String key){
	this(item,internalName,handler,key,null);
    }

    public MenuItemData(String item,String internalName,ActionListener handler,String key,boolean[] enabledForMode){
	this.item=item;
	this.internalName=internalName;
	this.handler=handler;
	this.key=key;
	this.enabledForMode=enabledForMode;
    }
}
