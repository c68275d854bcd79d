// Stand-in for the host platform: answers of a message box.
package kd.bos.form;

public enum MessageBoxResult { Yes, No }
