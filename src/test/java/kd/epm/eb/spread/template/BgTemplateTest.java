/*
 * Checks BgTemplate's defaults: zero ids, dataunit "0", display type 1, merge cells on, and status
 * equal to TemplateStatus.INTERIM's value "0". Setting status to null reads back as "0" again.
 */
package kd.epm.eb.spread.template;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.epm.eb.common.enums.TemplateStatus;

class BgTemplateTest {

    @Test
    void defaultsAndInterimStatus() {
        BgTemplate template = new BgTemplate();
        assertEquals(0L, template.getId());
        assertEquals(0L, template.getModelID());
        assertEquals(0L, template.getDatasetID());
        assertEquals(0L, template.getCatalog());
        assertEquals("0", template.getDataunit());
        assertEquals(1, template.getDimMemDefaultDisplayType());
        assertTrue(template.isMergeCell());
        assertEquals(TemplateStatus.INTERIM.getValue(), template.getStatus());
        assertEquals("0", template.getStatus());
        template.setStatus("1");
        assertEquals("1", template.getStatus());
        // A null status is not kept: the getter returns the interim "0" instead of null.
        template.setStatus(null);
        assertEquals("0", template.getStatus());
    }
}
