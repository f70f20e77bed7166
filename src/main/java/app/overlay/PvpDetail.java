/*
 * Immutable value for one league's PVP result. describe renders it as a line of text, and
 * OverlaySpawn reads code, eligible and rank when it picks tags and checks eligibility. Equality
 * and hashing cover all five fields.
 */
package app.overlay;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.List;

/** One PVP league row: code, eligibility, rank, target and notes. */
public final class PvpDetail {
	public final String code;
	public final boolean eligible;
	/**
	 * May be null: describe then leaves out the "#" part, and equals and hashCode handle null.
	 */
	public final Integer rank;
	public final String target;
	/**
	 * Declared as Object, but the constructor takes a List; describe casts it to Collection, so it
	 * must be a collection.
	 */
	public final Object notes;
	public PvpDetail(String code, boolean eligible, Integer rank, String target, List notes) {
		this.code = code;
		this.eligible = eligible;
		this.rank = rank;
		this.target = target;
		this.notes = notes;
	}

	/** Renders the row: code, optional rank, target, and bullet-joined notes. */
	public final String describe() {
		// Example: code "GL", rank 12, target "T", notes ["a", "b"] gives "GL #12 of T • a • b". A
		// blank target or empty notes drop that part, and a limit of -1 joins every note without
		// truncation.
		StringBuilder builder = new StringBuilder();
		builder.append(code);
		if (rank != null) builder.append(" #" + rank.intValue());
		if (!StringsKt.isBlank(target)) builder.append(" of " + target);
		if (!((Collection) notes).isEmpty())
			builder.append(" • " + CollectionsKt.joinToString((Collection) notes, " • ", "", "", -1, "...", null));
		return builder.toString();
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PvpDetail)) return false;
		PvpDetail other = (PvpDetail) o;
		return this.code.equals(other.code)
				&& this.eligible == other.eligible
				&& Intrinsics.areEqual(this.rank, other.rank)
				&& this.target.equals(other.target)
				&& this.notes.equals(other.notes);
	}

	@Override
	public final int hashCode() {
		int result = this.code.hashCode();
		result = result * 31 + Boolean.hashCode(this.eligible);
		result = result * 31 + (this.rank == null ? 0 : this.rank.hashCode());
		result = result * 31 + this.target.hashCode();
		result = result * 31 + this.notes.hashCode();
		return result;
	}

	@Override
	public final String toString() {
		return "PvpDetail(code=" + this.code + ", eligible=" + this.eligible
				+ ", rank=" + this.rank + ", target=" + this.target
				+ ", notes=" + this.notes + ')';
	}
}
