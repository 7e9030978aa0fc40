/*
 * Besides network failures, BaseDataService also throws this when it cannot read a picture file.
 */
package com.valnenix.exception;

/** The server could not be reached or did not answer 200. */
public class NetConnectionException extends Exception {
	public NetConnectionException(String msg) {
		super(msg);
	}
}
