/*
 * Runs the shared TemplatePropHelper against the standard store model. It checks which dimensions
 * accept properties and how members are found by property value id, number or long number, within
 * a given view or the view bound by a dataset. It also checks how member results and property
 * results combine under an intersection or union setting before removals are applied, and that
 * property members sort in hierarchy order.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/** The property helpers on the standard model: property Type of Account, Cost on A11, Income on A2. */
class TemplatePropHelperTest {

    /**
     * The helper is a shared instance. The cache and property cache are fetched again after every
     * rebuild of the store so they never point at an older model.
     */
    private final TemplatePropHelper helper = TemplatePropHelper.getInstance();
    private IModelCacheHelper cache;
    private MemberPropCache props;

    @BeforeEach
    void setUp() {
        // Rebuilds the standard model before each test so that no test sees another's changes.
        StoreFixture.standardModel();
        cache = ModelCacheContext.getOrCreate(StoreFixture.MODEL);
        props = MemberPropCacheService.getOrCreate(StoreFixture.MODEL);
    }

    private static List<String> numbers(List<Member> members) {
        return members.stream().map(Member::getNumber).collect(Collectors.toList());
    }

    @Test
    void supportPropBooleanForEntityAccountAndCustomDimensionsOnly() {
        // Entity, Account and the custom Product dimension accept properties, while Period and the
        // lower-case metric do not.
        assertTrue(helper.supportPropBoolean("Entity"));
        assertTrue(helper.supportPropBoolean("Account"));
        assertTrue(helper.supportPropBoolean("Product"));
        assertFalse(helper.supportPropBoolean("Period"));
        assertFalse(helper.supportPropBoolean("metric"));
    }

    @Test
    void propertyValueMembersByIdNumberOrLongNumberInTheAskedView() {
        // The arguments are the property cache, model cache, dimension, view id 0, value id 711,
        // no number and no dataset; the id alone is enough to find A11.
        assertEquals(Arrays.asList("A11"), numbers(helper.getByPropValueIdOrNumberPropMemberList(props, cache, "Account", 0L, 711L, null, null)));
        // an id of no value of the dimension falls back to the number
        assertEquals(Arrays.asList("A2"), numbers(helper.getByPropValueIdOrNumberPropMemberList(props, cache, "Account", null, 999L, "Income", null)));
        // Values belong to one dimension, so the same id and number asked of Entity give no
        // members.
        assertEquals(Arrays.asList(), numbers(helper.getByPropValueIdOrNumberPropMemberList(props, cache, "Entity", null, 711L, "Cost", null)));
        // without a view, the view the dataset binds (501), which does not hold A11
        assertEquals(Arrays.asList(), numbers(helper.getByPropValueIdOrNumberPropMemberList(props, cache, "Account", null, 711L, null, StoreFixture.DATASET)));
        // Asked by long number in the Account view, Type!Income gives A2.
        List<Member> income = helper.getByPropValueLongNumberPropMemberList(props, cache, "Account", StoreFixture.ACCOUNT_VIEW, "Type!Income", null);
        assertEquals(Arrays.asList("A2"), numbers(income));
        // An unknown long number gives an empty list, not null.
        assertEquals(Arrays.asList(), numbers(helper.getByPropValueLongNumberPropMemberList(props, cache, "Account", null, "Type!Nope", null)));
    }

    @Test
    void propSettingIntersectsOnlyWhenBothSidesAreGivenThenRemoves() {
        // The arguments are the setting, the member set, the property set, the set to remove and
        // two flags. With both flags true, intersection keeps A11, the only member in both sets.
        assertEquals(set("A11"), helper.getPropSettingAndRemoveResultSet(TemplatePropHelper.INTERSECTION,
                set("A1", "A11", "A12"), set("A11", "A2"), set(), true, true));
        // With the first flag false, intersection does not apply and the property set comes back
        // alone.
        assertEquals(set("A1", "A2"), helper.getPropSettingAndRemoveResultSet(TemplatePropHelper.INTERSECTION,
                set(), set("A1", "A2"), set(), false, true));
        // Union joins A1, A12 and A2, then removes A12 from the remove set, leaving A1 and A2.
        assertEquals(set("A1", "A2"), helper.getPropSettingAndRemoveResultSet(TemplatePropHelper.UNION,
                set("A1", "A12"), set("A2"), set("A12"), true, true));
    }

    @Test
    void sortPropMembersFollowsTheHierarchyOfTheView() {
        List<Member> members = new ArrayList<>(Arrays.asList(cache.getMember("Account", 0L, "A2"),
                cache.getMember("Account", 0L, "A11"), cache.getMember("Account", 0L, "A1")));
        // Sorting is done in place. With a null view, parents come before their children and
        // siblings keep their hierarchy order, so A2, A11, A1 becomes A1, A11, A2.
        TemplatePropHelper.sortPropMembers(members, cache, null);
        assertEquals(Arrays.asList("A1", "A11", "A2"), numbers(members));
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
