/**
 * Pairs a toolbar title with its array of button descriptions.
 */
public class ToolBarData {
  String title;
  ToolBarButtonData[] items;
  public ToolBarData(String title, ToolBarButtonData[] items) {
    this.title = title;
    this.items = items;
  }
}
