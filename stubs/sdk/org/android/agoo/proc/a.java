// Stand-in for the agoo push SDK's byte codec (not the vendor's code): bytes pass unchanged.
package org.android.agoo.proc;

public class a {
	public static byte[] a(byte[] data) {
		return data;
	}
}
