/**
 * Holds a menu's title and its items, from which a menu bar is built.
 */
public class MenuData {

    String title;
    MenuItemData[] items;

    public MenuData(String title,MenuItemData[] items){
	this.title=title;
	this.items=items;
    }
}
