package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Label under a command button: when its column is narrower than one of its words, the text is
 * made smaller than the layout's size until every word fits whole on a line.
 */
public class WholeWordsTextView extends TextView {

	private final float layoutTextSize;

	public WholeWordsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutTextSize = getTextSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			Paint paint = new Paint(getPaint());
			float size = layoutTextSize;
			paint.setTextSize(size);
			for (String word : getText().toString().split("\\s+")) {
				while (size > 1 && paint.measureText(word) > available) {
					paint.setTextSize(--size);
				}
			}
			if (size != getTextSize()) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
