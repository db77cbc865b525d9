// Stand-in for the Umeng update SDK (com.umeng.update); the SDK's status codes.
package com.umeng.update;

public class UpdateStatus {
	public static final int Yes = 0;
	public static final int No = 1;
	public static final int NoneWifi = 2;
	public static final int Timeout = 3;
}
