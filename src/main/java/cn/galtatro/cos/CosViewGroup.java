/*
 * A ViewGroup whose onLayout does nothing, so any children it holds are never positioned.
 */
package cn.galtatro.cos;

import android.content.Context;
import android.view.ViewGroup;

public class CosViewGroup extends ViewGroup {
	public CosViewGroup(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
