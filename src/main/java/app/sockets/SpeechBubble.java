/*
 * Holds the paints and geometry for a speech bubble label, placed on a grid scaled by
 * Metrics.unit. The constructor sets up a fill paint in the given color and a white text paint in
 * the caption font. layoutBubble then sizes the text and computes the outline and text position
 * from text, offsetX and offsetY, so those must be set first. The results are left in bubblePath,
 * textX and textBaseline for drawing.
 */
package app.sockets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.wordsbyfarber.huawei.R;

public final class SpeechBubble {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final Path bubblePath = new Path();
    public String text;
    public int offsetX = 0;
    public int offsetY = 0;
	public float textX = 0;
	public float textBaseline = 0;

    public SpeechBubble(Context context, int color) {
		Typeface face = ResourcesCompat.getFont(context, R.font.ptsans_caption);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setTypeface(face);
	}

    public final void layoutBubble()
	{
		// Null or empty text leaves the previous path and positions untouched.
		if (TextUtils.isEmpty(text)) return;
		// The text size is computed from the fixed sample "10" and 0.4 units, not from the
		// bubble's own text.
		JsonUtils.fitTextSize(strokePaint, "10", 0.4f*Metrics.unit);
		strokePaint.getTextBounds(text, 0, text.length(), textBounds);
		// The left edge sits 1.8 units right of offsetX. The top sits 1.5 units below offsetY in
		// portrait and 1.2 units otherwise, plus 3 px for a red bubble. For example, with unit 40,
		// both offsets 0, portrait and not red, left is 72 and top is 60.
		float left = (offsetX+1.8f)*Metrics.unit, top = (offsetY + (Metrics.orientation == Configuration.ORIENTATION_PORTRAIT ? 1.5f : 1.2f))*Metrics.unit + (fillPaint.getColor() == Color.RED ? 3 : 0);
		// The bubble is 18 px wider and 12 px taller than the text bounds. For example, 50x20 text
		// with left 72 and top 60 gives right 140 and bottom 92.
		float right = left + textBounds.width() + 3*6, bottom = top + textBounds.height() + 2*6;
		textX = left + 3;
		// baseline of the text inside the bubble
		textBaseline = bottom - 2*3;
		// The path is rebuilt on every call as a box whose right side notches 6 px inward at
		// mid-height. It is left open, which a fill paint closes implicitly.
		bubblePath.reset();
		bubblePath.moveTo(left, top);
		bubblePath.lineTo(right, top);
		bubblePath.lineTo(right - 6, (top + bottom) / 2);
		bubblePath.lineTo(right, bottom);
		bubblePath.lineTo(left, bottom);
	}
}
