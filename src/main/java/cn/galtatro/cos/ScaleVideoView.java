package cn.galtatro.cos;

import android.content.Context;
import android.widget.VideoView;

/** A VideoView that fills the space it is given instead of keeping the video's aspect. */
public class ScaleVideoView extends VideoView {
	public ScaleVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}
}
