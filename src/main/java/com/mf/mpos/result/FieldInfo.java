/*
 * Describes one field's text and length plus a validity flag; it has no error code.
 */
package com.mf.mpos.result;

public class FieldInfo
{
	public boolean valid;
	public String text;
	public int length;
}
