// Stand-in for the host platform: a label.
package kd.bos.form.control;

public class Label extends Control {
	private String text;
	public void setText(String t) { text = t; }
	public String getText() { return text; }
}
