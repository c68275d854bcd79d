// Stand-in for the host platform: what a closing form calls back: the owner plugin and the action id.
package kd.bos.form;

public class CloseCallBack {
	private final Object owner;
	private final String actionId;
	public CloseCallBack(Object owner, String actionId) { this.owner = owner; this.actionId = actionId; }
	public Object getOwner() { return owner; }
	public String getActionId() { return actionId; }
}
