package cn.galtatro.AvatarGen;

/** Told when AvatarGenLibActivity has saved a new avatar (code 1). */
public interface AvatarDoneListener {
	void onCompletion(int code);
}
