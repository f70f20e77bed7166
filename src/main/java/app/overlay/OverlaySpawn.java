/*
 * Holds the data for one overlay row as an immutable value and derives display pieces from it.
 * summary builds the text line through genderSymbol. pickTag chooses a colored OverlayTag from
 * kind, hundo and the PvpDetail entries in pvpDetails, which isPvpEligible also scans. equals,
 * hashCode and toString cover all twenty-two fields, so two rows built from the same values act as
 * one key in sets and maps.
 */
package app.overlay;

import android.graphics.Color;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import kotlin.collections.MapsKt;

/**
 * One spawn/raid/rocket row shown in the overlay.
 */
public final class OverlaySpawn {
	public final String spawnId;
	public final int pokemonId;
	/**
	 * formId and costumeId may be null; equals and hashCode both handle null for these two fields.
	 */
	public final Integer formId;
	public final Integer costumeId;
	public final String baseName;
	public final String name;
	/**
	 * Matched case-insensitively against "male" and "female" by genderSymbol; any other value
	 * gives no symbol, and summary then adds no extra space.
	 */
	public final String gender;
	/**
	 * iv, level and cp are ready-made strings that summary inserts verbatim, so any formatting
	 * must happen before construction.
	 */
	public final String iv;
	public final String level;
	public final String cp;
	/**
	 * lat and lng are compared with Double.compare in equals, which matches Double.hashCode: 0.0
	 * and -0.0 count as different, and NaN equals NaN.
	 */
	public final double lat;
	public final double lng;
	public final long despawnAt;
	public final boolean hundo;
	/**
	 * Declared as Object, but the constructor only accepts a List. isPvpEligible and pickTag cast
	 * it to Collection or Iterable and cast each element to PvpDetail, so it must hold only
	 * PvpDetail objects.
	 */
	public final Object pvpDetails;
	/**
	 * Steers pickTag: "spawns" goes on to the hundo and PvP checks, "rockets" and "raids" get
	 * their own tags, and any other value, null included, gets the MAX tag.
	 */
	public final String kind;
	public final String subtitle;
	public final String tag;
	public final String assetPath;
	public final String city;
	public final String filterLevel;
	public final String typeKey;

	public OverlaySpawn(String spawnId, int pokemonId, Integer formId, Integer costumeId, String baseName, String name, String gender, String iv, String level, String cp, double lat, double lng, long despawnAt, boolean hundo, List pvpDetails, String kind, String subtitle, String tag, String assetPath, String city, String filterLevel, String typeKey) {
		this.spawnId = spawnId;
		this.pokemonId = pokemonId;
		this.formId = formId;
		this.costumeId = costumeId;
		this.baseName = baseName;
		this.name = name;
		this.gender = gender;
		this.iv = iv;
		this.level = level;
		this.cp = cp;
		this.lat = lat;
		this.lng = lng;
		this.despawnAt = despawnAt;
		this.hundo = hundo;
		this.pvpDetails = pvpDetails;
		this.kind = kind;
		this.subtitle = subtitle;
		this.tag = tag;
		this.assetPath = assetPath;
		this.city = city;
		this.filterLevel = filterLevel;
		this.typeKey = typeKey;
	}

	/** Summary line: name, gender symbol, IV, level, CP. */
	public final String summary() {
		// Example: name "Pikachu", gender "female", iv "98", level "30", cp "1200" gives "Pikachu
		// ♀, IV 98, level 30, CP 1200"; with an unknown gender the part before the comma is just
		// "Pikachu".
		String genderSymbol = this.genderSymbol();
		return name + (StringsKt.isBlank(genderSymbol) ? "" : " " + genderSymbol) + ", IV " + this.iv + ", level " + this.level + ", CP " + this.cp;
	}

	/** Male/female symbol derived from the stored gender word. */
	public final String genderSymbol() {
		// Lowercasing with Locale.ROOT keeps the match the same on every device locale, so "MALE"
		// and "Male" both map to the male symbol.
		String lower = gender.toLowerCase(Locale.ROOT);
		if (lower.equals("male")) {
			return "\u2642";
		} else {
			return lower.equals("female") ? "\u2640" : "";
		}
	}

	/** True when any PVP detail matches the given league code as eligible. */
	public final boolean isPvpEligible(String code) {
		Object pvpDetail = this.pvpDetails;
		// An empty list returns false straight away; otherwise the scan stops at the first entry
		// that is both eligible and has exactly the given code.
		if (!((Collection) pvpDetail).isEmpty()) {
			for (Object details : (Iterable) pvpDetail) {
				PvpDetail o = (PvpDetail) details;
				if (o.eligible && o.code.equals(code)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Picks the corner tag: the kind label for rockets, raids and max, 100 for hundo spawns,
	 * otherwise the best-ranked eligible PVP league or a dot.
	 */
	public final OverlayTag pickTag() {
		// Stands in for a missing rank or an unknown league code, so such entries can still be
		// compared with real values instead of failing on null.
		Integer maxValue = Integer.MAX_VALUE;

		// kind is checked before hundo, so a hundo row whose kind is "raids" still gets the RAID
		// tag.
		if (!Intrinsics.areEqual(kind, "spawns")) {
			if (Intrinsics.areEqual(kind, "rockets")) {
				return new OverlayTag("ROCKET", Color.rgb(220, 59, 69));
			}
			if (Intrinsics.areEqual(kind, "raids")) {
				return new OverlayTag("RAID", Color.rgb(249, 115, 22));
			}
			return new OverlayTag("MAX", Color.rgb(224, 47, 127));
		}

		if (hundo) {
			return new OverlayTag("100", Color.rgb(255, 65, 91));
		}

		// League order used to break ties between equally ranked leagues.
		Pair[] leagueOrder = new Pair[3];
		leagueOrder[0] = new Pair("GL", 0);
		leagueOrder[1] = new Pair("UL", 1);
		leagueOrder[2] = new Pair("LL", 2);
		// Built on every call: GL maps to 0, UL to 1 and LL to 2. These values are used only when
		// two eligible entries compare equal on rank.
		LinkedHashMap preferredCodeRankMap = new LinkedHashMap<>(MapsKt.mapCapacity(3));
		for (int i = 0; i < 3; i++) {
			Pair league = leagueOrder[i];
			preferredCodeRankMap.put(league.getFirst(), league.getSecond());
		}

		// Only eligible details are kept. If none is eligible, eligibleLeague stays null and the
		// method falls through to the dot tag.
		ArrayList eligibleLeagues = new ArrayList<>();
		Iterator details = ((Iterable) pvpDetails).iterator();
		while (details.hasNext()) {
			Object detail = details.next();
			if (((PvpDetail) detail).eligible) {
				eligibleLeagues.add(detail);
			}
		}

		PvpDetail eligibleLeague = null;
		Iterator it = eligibleLeagues.iterator();
		if (it.hasNext()) {
			eligibleLeague = (PvpDetail) it.next();
			// A single pass holds the current pick. It compares rank first and then the league
			// preference, and only a positive comparison swaps in the later entry, so when both
			// keys tie, the earlier entry in the list wins.
			while (it.hasNext()) {
				PvpDetail best = (PvpDetail) it.next();

				Integer rankOfCurrent = eligibleLeague.rank;
				if (rankOfCurrent == null)
					rankOfCurrent = maxValue;
				Integer rankOfBest = best.rank;
				if (rankOfBest == null)
					rankOfBest = maxValue;
				int comparison = AppUtils.compareValues(rankOfCurrent, rankOfBest);
				if (comparison == 0) {
					// Example: if GL and UL both have a null rank, both become MAX_VALUE and tie,
					// and the preference values 0 for GL and 1 for UL then decide between them.
					rankOfCurrent = (Integer) preferredCodeRankMap.get(eligibleLeague.code);
					if (rankOfCurrent == null)
						rankOfCurrent = maxValue;
					rankOfBest = (Integer) preferredCodeRankMap.get(best.code);
					if (rankOfBest == null)
						rankOfBest = maxValue;
					comparison = AppUtils.compareValues(rankOfCurrent, rankOfBest);
				}

				if (comparison > 0)
					eligibleLeague = best;
			}
		}

		// A code other than GL, UL or LL can still win on rank; it matches no case below and ends
		// in the grey dot tag.
		String code = eligibleLeague != null ? eligibleLeague.code : null;
		if (code != null) {
			switch (code) {
				case "GL" -> {
					return new OverlayTag("GL", Color.rgb(36, 164, 255));
				}
				case "UL" -> {
					return new OverlayTag("UL", Color.rgb(231, 174, 43));
				}
				case "LL" -> {
					return new OverlayTag("LL", Color.rgb(168, 85, 247));
				}
			}
		}

		return new OverlayTag("•", Color.rgb(144, 151, 160));
	}

	/**
	 * Compares every field; kind goes through Intrinsics.areEqual, while the other String fields
	 * call equals directly on this object's value.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this != o) {
			if (o instanceof OverlaySpawn) {
				OverlaySpawn other = (OverlaySpawn) o;
				return this.spawnId.equals(other.spawnId)
					&& this.pokemonId == other.pokemonId
					&& Intrinsics.areEqual(formId, other.formId)
					&& Intrinsics.areEqual(costumeId, other.costumeId)
					&& this.baseName.equals(other.baseName)
					&& this.name.equals(other.name)
					&& this.gender.equals(other.gender)
					&& this.iv.equals(other.iv)
					&& this.level.equals(other.level)
					&& this.cp.equals(other.cp)
					&& Double.compare(this.lat, other.lat) == 0
					&& Double.compare(this.lng, other.lng) == 0
					&& this.despawnAt == other.despawnAt
					&& this.hundo == other.hundo
					&& this.pvpDetails.equals(other.pvpDetails)
					&& Intrinsics.areEqual(this.kind, other.kind)
					&& this.subtitle.equals(other.subtitle)
					&& this.tag.equals(other.tag)
					&& this.assetPath.equals(other.assetPath)
					&& this.city.equals(other.city)
					&& this.filterLevel.equals(other.filterLevel)
					&& this.typeKey.equals(other.typeKey);
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public final int hashCode() {
		// Folds the same fields as equals, in the same order, with a multiplier of 31; a null
		// formId or costumeId contributes 0.
		int result = this.spawnId.hashCode();
		result = result * 31 + Integer.hashCode(this.pokemonId);
		result = result * 31 + (this.formId == null ? 0 : this.formId.hashCode());
		result = result * 31 + (this.costumeId != null ? this.costumeId.hashCode() : 0);
		result = result * 31 + this.baseName.hashCode();
		result = result * 31 + this.name.hashCode();
		result = result * 31 + this.gender.hashCode();
		result = result * 31 + this.iv.hashCode();
		result = result * 31 + this.level.hashCode();
		result = result * 31 + this.cp.hashCode();
		result = result * 31 + Double.hashCode(this.lat);
		result = result * 31 + Double.hashCode(this.lng);
		result = result * 31 + Long.hashCode(this.despawnAt);
		result = result * 31 + Boolean.hashCode(this.hundo);
		result = result * 31 + this.pvpDetails.hashCode();
		result = result * 31 + this.kind.hashCode();
		result = result * 31 + this.subtitle.hashCode();
		result = result * 31 + this.tag.hashCode();
		result = result * 31 + this.assetPath.hashCode();
		result = result * 31 + this.city.hashCode();
		result = result * 31 + this.filterLevel.hashCode();
		result = result * 31 + this.typeKey.hashCode();
		return result;
	}

	@Override
	public final String toString() {
		return "OverlaySpawn(id=" + this.spawnId + ", pokemonId=" + this.pokemonId
			+ ", formId=" + this.formId + ", costumeId=" + this.costumeId
			+ ", baseName=" + this.baseName + ", name=" + this.name
			+ ", gender=" + this.gender
			+ ", iv=" + this.iv + ", level=" + this.level + ", cp=" + this.cp
			+ ", lat=" + this.lat + ", lng=" + this.lng
			+ ", despawnAt=" + this.despawnAt + ", hundo=" + this.hundo
			+ ", pvpDetails=" + this.pvpDetails + ", kind=" + this.kind
			+ ", subtitle=" + this.subtitle + ", tag=" + this.tag
			+ ", assetPath=" + this.assetPath
			+ ", city=" + this.city
			+ ", filterLevel=" + this.filterLevel
			+ ", typeKey=" + this.typeKey
			+ ')';
	}

}
