package app.overlay;

/**
 * Corner tag of an overlay row: label text and its color.
 */
public final class OverlayTag {
	public final String label;
	public final int color;

	public OverlayTag(String label, int color) {
		this.label = label;
		this.color = color;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof OverlayTag)) return false;
		OverlayTag other = (OverlayTag) o;
		// label must be non-null. color is the packed opaque ARGB int from Color.rgb and is
		// compared exactly.
		return this.label.equals(other.label)
				&& this.color == other.color;
	}

	@Override
	public final int hashCode() {
		int result = this.label.hashCode();
		result = result * 31 + Integer.hashCode(this.color);
		return result;
	}

	@Override
	public final String toString() {
		return "OverlayTag(label=" + this.label + ", color=" + this.color + ')';
	}
}
