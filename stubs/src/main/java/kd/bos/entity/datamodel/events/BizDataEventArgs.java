// Stand-in for the host platform: event of creating a form's data.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {}
