/*
 * Horizontal LinearLayout built in code: a ProgressBar followed by a TextView holding the tip,
 * both centred vertically.
 */
package cn.yunlai.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a tip beside it, shown while a page loads.
 */
public class LoadingUI extends LinearLayout {

	public LoadingUI(Context context, String tip) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		addView(new ProgressBar(context));
		TextView tipTextView = new TextView(context);
		tipTextView.setText(tip);
		addView(tipTextView);
	}
}
