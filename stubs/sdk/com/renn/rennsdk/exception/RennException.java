// Stand-in for the Renren SDK: the error a request can throw.
package com.renn.rennsdk.exception;

public class RennException extends Exception {
	public RennException(String message) {
		super(message);
	}
}
