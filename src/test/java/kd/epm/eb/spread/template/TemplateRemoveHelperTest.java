/*
 * Checks the shared TemplateRemoveHelper that works out removed members. removeMembers changes the
 * given set in place, and the not-enable flag depends on the F7 parameters' exclude items for each
 * type. It also checks that page-cache JSON text is read into a list of maps, that only conditions
 * flagged removed give exclude ids, and that kept and removed names join into one display string.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Sets;

import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.member.f7.MemberF7Parameter;

class TemplateRemoveHelperTest {

    private final TemplateRemoveHelper helper = TemplateRemoveHelper.getInstance();

    @Test
    void removeMembersChangesTheGivenSet() {
        Set<String> members = Sets.newHashSet("A1", "A2", "A3");
        // The result is the same set object, and members not in it, such as X, are ignored.
        assertSame(members, helper.removeMembers(members, Sets.newHashSet("A2", "X")));
        assertEquals(Sets.newHashSet("A1", "A3"), members);
        // A null removal set leaves the members as they are.
        assertEquals(Sets.newHashSet("A1", "A3"), helper.removeMembers(members, null));
    }

    @Test
    void notEnableFlagFollowsTheExcludeItemOfEachType() {
        // the host fills the F7 parameters
        MemberF7Parameter f7 = new MemberF7Parameter();
        f7.setShowExclude(true);
        // The exclude items come from the helper itself, so the types checked here follow its own
        // defaults.
        f7.setExcludeParam(helper.getExcludeParam());
        f7.setDimensionNumber("Metric");
        for (String type : new String[]{"A", "B", "D", "E"}) {
            assertTrue(helper.needSetNotEnableBoolan(f7, type), type);
        }
        // no C item in the exclude parameters
        assertFalse(helper.needSetNotEnableBoolan(f7, "C"));
        // A applies to the metric dimension only
        f7.setDimensionNumber("Account");
        assertFalse(helper.needSetNotEnableBoolan(f7, "A"));
        assertTrue(helper.needSetNotEnableBoolan(f7, "B"));
        // Turning off showExclude makes every type false, just as a null parameter does.
        f7.setShowExclude(false);
        assertFalse(helper.needSetNotEnableBoolan(f7, "B"));
        assertFalse(helper.needSetNotEnableBoolan(null, "B"));
    }

    @Test
    void memberMapListIsReadFromThePageCacheText() {
        List<Map<String, Object>> list = helper.getMemberMapListFromPageCache("[{\"number\":\"A1\",\"id\":202},{\"number\":\"A2\"}]");
        assertEquals(2, list.size());
        assertEquals("A1", list.get(0).get("number"));
        // The id is compared through Number so the test does not depend on which integer class the
        // JSON parser picks.
        assertEquals(202, ((Number) list.get(0).get("id")).intValue());
        // Blank text gives an empty list rather than null or an error.
        assertTrue(helper.getMemberMapListFromPageCache(" ").isEmpty());
    }

    @Test
    void excludedIdsAreTheRemovedConditions() {
        // Only conditions whose removed flag is TRUE count, so ids 2 (null) and 3 (false) are
        // skipped and the repeated id 1 appears once.
        List<MemberCondition> conditions = Arrays.asList(condition(1L, true), condition(2L, null), condition(3L, false),
                condition(1L, true), condition(4L, true));
        assertEquals(Sets.newHashSet(1L, 4L), helper.getExcludeMemberIdSet(conditions));
        // A null list gives an empty set, not null.
        assertTrue(helper.getExcludeMemberIdSet(null).isEmpty());
    }

    @Test
    void showNameMarksTheRemovedNames() {
        List<String> none = Collections.emptyList();
        // Kept names are joined with commas and removed names go inside Remove(...). A comma
        // separates the two parts only when both are present, and both empty gives an empty
        // string.
        assertEquals("a,b,Remove(c,d)", helper.getShowNameString(Arrays.asList("a", "b"), Arrays.asList("c", "d")));
        assertEquals("Remove(c)", helper.getShowNameString(none, Collections.singletonList("c")));
        assertEquals("a", helper.getShowNameString(Collections.singletonList("a"), none));
        assertEquals("", helper.getShowNameString(none, none));
    }

    private static MemberCondition condition(Long id, Boolean removed) {
        // the host fills the conditions
        MemberCondition condition = new MemberCondition();
        condition.setId(id);
        condition.setRemoveBoolean(removed);
        return condition;
    }
}
