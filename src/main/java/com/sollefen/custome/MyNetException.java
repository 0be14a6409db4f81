/*
 * An unchecked exception type with an optional message.
 */
package com.sollefen.custome;

public class MyNetException extends RuntimeException {

	public MyNetException() {
	}

	public MyNetException(String msg) {
		super(msg);
	}
}
