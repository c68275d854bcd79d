// Stand-in for the host platform: kinds of confirm.
package kd.bos.form;

public enum ConfirmTypes { Wait }
