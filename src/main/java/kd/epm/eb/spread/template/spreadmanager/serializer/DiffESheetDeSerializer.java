/*
 * Subclasses ESheetDeSerializer without overriding anything, so the sheets of a
 * difference-analysis workbook are read exactly like ordinary sheets.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.databind.DeserializationContext;

/**
 * Reads the sheets of a difference-analysis workbook, in the same form as
 * {@link ESheetDeSerializer}.
 */
public class DiffESheetDeSerializer extends ESheetDeSerializer {

    /**
     * @param deserializationContext the context of the enclosing read; the sheets are read with
     *                               the context passed to {@link #readSheet}
     */
    public DiffESheetDeSerializer(DeserializationContext deserializationContext) {
        super();
    }
}
