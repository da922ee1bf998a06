package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's exception for a null listener. */
public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException() {
		super("callback listener is null");
	}
}
