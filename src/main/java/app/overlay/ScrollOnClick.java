/*
 * Offsets are fixed at construction, so every click moves the same distance from wherever the view
 * currently sits; for example, 200 + 40 scrolls 240 pixels further each time, and a negative sum
 * scrolls up.
 */
package app.overlay;

import android.view.View;
import android.widget.ScrollView;

/** Click listener that smooth-scrolls a ScrollView by baseOffset + extraOffset pixels. */
public final class ScrollOnClick implements View.OnClickListener {
	public final ScrollView scrollView;
	public final int baseOffset;
	public final int extraOffset;

	public ScrollOnClick(ScrollView scrollView, int baseOffset, int extraOffset) {
		this.scrollView = scrollView;
		this.baseOffset = baseOffset;
		this.extraOffset = extraOffset;
	}

	@Override
	public final void onClick(View it) {
		scrollView.smoothScrollBy(0, baseOffset + extraOffset);
	}
}
