/*
 * Stores QuoteFixture's template as JSON in an eb_templatemodel row, then calls
 * TemplateService.getMemberRel with the model and the returned id. It checks the viewpoint, page
 * and row/column members expanded with their children, and the row tuples of the first area. An id
 * without a row raises KDBizException.
 */
package kd.epm.eb.spread.service;

import static kd.epm.eb.spread.template.QuoteFixture.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.epm.eb.StoreFixture;
import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.spread.template.QuoteFixture;
import kd.epm.eb.spread.template.TemplateModelJSONUtil;

/** The member relations of a template stored in the host store, read back and parsed. */
class TemplateServiceTest {

    @BeforeEach
    void setUp() {
        // Each test starts from the standard model, whose dimensions and members the expansion
        // below resolves against.
        StoreFixture.standardModel();
    }

    @Test
    void memberRelOfAStoredTemplateExpandsItsMembers() {
        // row returns the generated id, which is how getMemberRel finds the stored data column.
        long id = StoreFixture.row("eb_templatemodel", "number", "T1", "name", "T1", "model", StoreFixture.MODEL,
                "data", TemplateModelJSONUtil.toJSONString(QuoteFixture.template()));
        TemplateMemberModel rel = new TemplateService().getMemberRel(StoreFixture.MODEL, id);
        assertEquals(Map.of("Period", set("P1")), rel.getViewMember());
        assertEquals(Map.of("Entity", set("E1", "E11", "E12")), rel.getPageMember());
        assertEquals(set("E1", "E11"), rel.getRowColMember().get("Entity"));
        assertEquals(set("A1", "A12", "A2"), rel.getRowColMember().get("Account"));
        // The 6 tuples are the 2 Entity members (E1, E11) times the 3 Account members (A1, A12,
        // A2).
        assertEquals(6, rel.getAreaMemberRelList().get(0).getRowMemberRelList().size());
        // id + 1 has no stored row.
        assertThrows(KDBizException.class, () -> new TemplateService().getMemberRel(StoreFixture.MODEL, id + 1));
    }
}
