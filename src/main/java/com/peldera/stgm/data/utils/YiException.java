/*
 * Checked exception for application errors, built from a message and an optional cause.
 */
package com.peldera.stgm.data.utils;

/**
 * 应用异常
 * 
 */
public class YiException extends Exception {

	public YiException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public YiException(String detailMessage) {
		super(detailMessage);
	}

}
