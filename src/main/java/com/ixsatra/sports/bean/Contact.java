/*
 * Serializable contact record of id, name and phone; name starts as a placeholder.
 */
package com.ixsatra.sports.bean;

public class Contact extends Base {
	public String conatactId = "";
	public String name = "未知名";
	public String phone = "";
	
}
