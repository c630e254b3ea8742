/*
 * Unchecked exception for unexpected application errors, built from a message and an optional
 * cause.
 */
package com.peldera.stgm.data.utils;

/**
 * 非预期异常, 不需要做捕获的
 * 
 */
public class YiRuntimeException extends RuntimeException {

	public YiRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public YiRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
