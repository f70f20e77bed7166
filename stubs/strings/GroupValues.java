// Stand-in for Kotlin's MatchResult.groupValues list: group i, or "" for a group that did not match.
package strings;

import java.util.AbstractList;

import text.MatcherMatchResult;

public final class GroupValues extends AbstractList {
    public final MatcherMatchResult match;

    public GroupValues(MatcherMatchResult match) {
        this.match = match;
    }

    @Override
    public final int size() {
        return match.matcher.groupCount() + 1;
    }

    @Override
    public final Object get(int index) {
        String group = match.matcher.group(index);
        return group == null ? "" : group;
    }
}
