// Stand-in for the host platform: parameter to show a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {}
