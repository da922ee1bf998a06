package com.dorrevik.error;

/** An error answered by the DCN member service: its code and message. */
public class DorrevikError {
	private final int mErrorCode;
	private final String mErrorMessage;

	public DorrevikError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
