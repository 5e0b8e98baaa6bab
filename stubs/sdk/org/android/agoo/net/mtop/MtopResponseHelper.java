// Stand-in for the agoo push SDK's response parser (not the vendor's code): no vendor service here,
// so a response is never recognised as a successful one.
package org.android.agoo.net.mtop;

public class MtopResponseHelper {
	public static f parse(String response) {
		return new f();
	}
}
