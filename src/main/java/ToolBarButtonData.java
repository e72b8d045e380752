/*
 * Holds one toolbar button's resource, internal name, action handler and optional per-mode enable
 * flags; the three-argument constructor leaves the flags null.
 */
import java.awt.event.ActionListener;

public class ToolBarButtonData {
  public String internalName;
  public ActionListener handler;
  public String resource;
  public boolean[] enabledForMode = null;

  public ToolBarButtonData(String resource, String internalName, ActionListener handler) {
    this(resource, internalName, handler, null);
  }

  public ToolBarButtonData(String resource, String internalName, ActionListener handler, boolean[] enabledForMode) {
    this.resource = resource;
    this.internalName = internalName;
    this.handler = handler;
    this.enabledForMode = enabledForMode;
  }
}
