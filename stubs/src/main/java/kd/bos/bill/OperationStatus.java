// Stand-in for the host platform: status a bill opens in.
package kd.bos.bill;

public enum OperationStatus { ADDNEW }
