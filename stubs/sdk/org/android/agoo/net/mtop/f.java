// Stand-in for the agoo push SDK's parsed response (not the vendor's code): a(): success, b(): data, d(): error code.
package org.android.agoo.net.mtop;

public class f {
	public boolean a() {
		return false;
	}

	public String b() {
		return null;
	}

	public String d() {
		return "UNSUPPORTED";
	}
}
