/*
 * Mutable holder exposing a numeric id and a name as public fields.
 */
package com.google.android.alliance.bean;

public class TagBean {
	public int id;
	public String name;
}
