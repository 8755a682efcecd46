/*
 * Jackson serializer that writes a fixed template model as one JSON object with thirteen named
 * fields in a fixed order. Each field name comes from the constants of FixtemplateDeserializer, so
 * writer and reader use the same names. Each value goes to the shared mapper of
 * FixtemplateSerializerUtil, which carries the same interface-to-class mappings used when reading
 * it back.
 */
package kd.epm.eb.spread.template.afix.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import kd.epm.eb.spread.template.afix.FixTemplateModel;

/**
 * Writes a fixed template as one JSON object, a field per model property.
 */
public class FixTemplateSerializer extends JsonSerializer<FixTemplateModel> {

    public FixTemplateSerializer() {
    }

    @Override
    public void serialize(FixTemplateModel model, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        // Every field is written even when its value is null, producing an explicit JSON null that
        // the reader treats like a missing field.
        writeField(gen, FixtemplateDeserializer.TEMPLATE_BASE_INFO, model.getTemplateBaseInfo());
        writeField(gen, FixtemplateDeserializer.VIEWPOINT_ENTRIES, model.getViewpointmembentry());
        writeField(gen, FixtemplateDeserializer.HIDE_ENTRIES, model.getHidedimentry());
        writeField(gen, FixtemplateDeserializer.PAGE_ENTRIES, model.getPagemembentry());
        writeField(gen, FixtemplateDeserializer.METRIC_CELL_STYLES, model.getMetricCellStyleInfo());
        writeField(gen, FixtemplateDeserializer.ROWCOL_DIMS, model.getRowcolDims());
        writeField(gen, FixtemplateDeserializer.AREA_RANGES, model.getAreaRanges());
        writeField(gen, FixtemplateDeserializer.SPREAD_SERIAL, model.getSpreadSerial());
        writeField(gen, FixtemplateDeserializer.DIMENSION_VIEWS, model.getDimemsionViews());
        writeField(gen, FixtemplateDeserializer.FORMULA_MAP, model.getFormulaMap());
        writeField(gen, FixtemplateDeserializer.OUT_AREA_HYPERLINK, model.getOutAreaHyperLink());
        writeField(gen, FixtemplateDeserializer.FILTER_DIMS, model.getFilterDims());
        writeField(gen, FixtemplateDeserializer.SYS_CUR_VAR_DIMS, model.getSysCurVarDims());
        gen.writeEndObject();
    }

    private static void writeField(JsonGenerator gen, String name, Object value) throws IOException {
        gen.writeFieldName(name);
        // Writes through the shared mapper rather than the provider, so each value is serialized
        // with that mapper's module and settings.
        FixtemplateSerializerUtil.MAPPER.writeValue(gen, value);
    }
}
