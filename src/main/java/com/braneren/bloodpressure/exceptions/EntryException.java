/*
 * Checked exception that carries an int message code, set by the constructor; it defaults to -1.
 */
package com.braneren.bloodpressure.exceptions;

public class EntryException extends Exception
{
	private static final long serialVersionUID = -8386828467879032561L;

	private int exceptionMessage = -1;

	//CONSTRUCTOR

	public EntryException(int exceptionMessageIn)
	{
		exceptionMessage = exceptionMessageIn;

		return;
	}

	//GETTERS

	public int getExceptionMessage()
	{
		return exceptionMessage;
	}

}
