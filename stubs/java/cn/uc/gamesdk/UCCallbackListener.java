package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's callback type (the SDK is not served). */
public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
