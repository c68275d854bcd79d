// Stand-in for the host platform: buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions { YesNo }
