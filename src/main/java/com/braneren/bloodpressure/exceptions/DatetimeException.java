/*
 * Checked exception with no state beyond its serial version id.
 */
package com.braneren.bloodpressure.exceptions;

public class DatetimeException
	extends Exception
{
	private static final long serialVersionUID = -1490848453040814241L;
}
