/*
 * Writes the manager's fields in a fixed layout that EbSpreadManagerDeserializer mirrors key for
 * key, so a key renamed here must be renamed there as well. serialize writes scalars first, then
 * the maps through writeIdMap and writeStringsMap and the axis lists through writeStrings and
 * writeCellDimMems. Last come the sheets, which it delegates to the provider instead of writing
 * them itself. Null scalars are left out, while most collections and the book are always written,
 * empty when there is nothing.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.IBaseEntry;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.MetricCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * Writes a report manager as JSON: its type, model context and settings, the axis dimensions with
 * the members of every header row and column ("rowCellDimMem"/"colCellDimMem", one entry per
 * sheet index, null where there is none) and its workbook ("book", one node per sheet, written by
 * the sheet's serializer). View ids are written as strings. {@link EbSpreadManagerDeserializer}
 * reads it back.
 */
public class EbSpreadManagerSerializer extends JsonSerializer<EbSpreadManager> {

    @Override
    public void serialize(EbSpreadManager sm, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        // The runtime class name lets the reader recreate the same subclass.
        gen.writeStringField("type", sm.getClass().getName());

        IBaseEntry modelobj = sm.getModelobj();
        if (modelobj != null) {
            // writeLong drops a null id, and the reader then sets no model.
            writeLong(gen, "modelid", modelobj.getId());
            gen.writeStringField("modelnumber", modelobj.getNumber());
            if (modelobj instanceof BaseEntry) {
                // Only BaseEntry has a name; other IBaseEntry types lose it and come back as a
                // BaseEntry with a null name.
                gen.writeStringField("modelname", ((BaseEntry) modelobj).getName());
            }
        }
        writeLong(gen, "processid", sm.getProcessId());
        if (sm.getProcessType() != null) {
            gen.writeStringField("processtype", sm.getProcessType());
        }
        writeLong(gen, "datasetid", sm.getDatasetid());
        writeLong(gen, "busmodelid", sm.getBusModelid());
        // Written only when set, so the reader otherwise leaves the display type as it was.
        if (sm.getDimMemDefaultDisplayType() != null) {
            gen.writeNumberField("memberDisplayType", sm.getDimMemDefaultDisplayType());
        }
        gen.writeBooleanField("showProperty", sm.isShowProperty());
        gen.writeBooleanField("needHandleIndents", sm.isNeedHandleIndents());
        gen.writeBooleanField("needCheckPerm", sm.isNeedCheckPerm());
        gen.writeNumberField("metricColIndex", sm.getMetricColIndex());
        gen.writeNumberField("metricRowIndex", sm.getMetricRowIndex());

        writeIdMap(gen, "dimemsionViews", sm.getDimemsionViews());
        writeIdMap(gen, "sysCurVarViewMap", sm.getSysCurVarViewMap());
        writeStringsMap(gen, "sysCurVarValueMap", sm.getSysCurVarValueMap());
        writeStringsMap(gen, "alldimensionWithMembers", sm.getAlldimensionWithMembers());

        gen.writeObjectFieldStart("pageViewDims");
        for (Map.Entry<String, ?> entry : sm.getPageViewDims().entrySet()) {
            // Only the member number is kept for each page dimension.
            gen.writeStringField(entry.getKey(), sm.getPageViewDims().get(entry.getKey()).getNumber());
        }
        gen.writeEndObject();

        gen.writeObjectFieldStart("metricDatatypeMap");
        for (Map.Entry<String, String> entry : sm.getMetricDatatypeMap().entrySet()) {
            // Null datatypes are written as JSON null.
            gen.writeStringField(entry.getKey(), entry.getValue());
        }
        gen.writeEndObject();

        // Left out when null, so the reader keeps the new manager's value; an empty map writes an
        // empty object.
        if (sm.getApproveBillDimMembers() != null) {
            gen.writeObjectFieldStart("approveBillDimMembers");
            for (Map.Entry<String, List<Long>> entry : sm.getApproveBillDimMembers().entrySet()) {
                gen.writeArrayFieldStart(entry.getKey());
                for (Long id : entry.getValue()) {
                    gen.writeNumber(id);
                }
                gen.writeEndArray();
            }
            gen.writeEndObject();
        }

        writeStrings(gen, "rowDim", sm.getRowpartitionDims());
        writeStrings(gen, "colDim", sm.getColpartitionDims());
        writeCellDimMems(gen, "rowCellDimMem", sm.getRowpartitionDimMems());
        writeCellDimMems(gen, "colCellDimMem", sm.getColpartitionDimMems());

        // The book array is always present, and empty when there is no workbook.
        gen.writeArrayFieldStart("book");
        if (sm.getEbook() != null) {
            for (ISheet sheet : sm.getEbook()) {
                // Each sheet goes through the serializer the provider resolves for its runtime
                // class, while the reader parses every node with ESheetDeSerializer, so those
                // nodes must have that shape.
                provider.defaultSerializeValue(sheet, gen);
            }
        }
        gen.writeEndArray();
        gen.writeEndObject();
    }

    private static void writeLong(JsonGenerator gen, String field, Long value) throws IOException {
        if (value != null) {
            gen.writeNumberField(field, value);
        }
    }

    /**
     * Ids become strings, and entries with null values are skipped, so the reader never sees a
     * null id; e.g. an entry with key "Entity" and value 5 is written as "Entity": "5".
     */
    private static void writeIdMap(JsonGenerator gen, String field, Map<String, Long> map) throws IOException {
        gen.writeObjectFieldStart(field);
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                gen.writeStringField(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        gen.writeEndObject();
    }

    /**
     * Each collection becomes a named array inside one object.
     */
    private static void writeStringsMap(JsonGenerator gen, String field, Map<String, ? extends Collection<String>> map) throws IOException {
        gen.writeObjectFieldStart(field);
        for (Map.Entry<String, ? extends Collection<String>> entry : map.entrySet()) {
            writeStrings(gen, entry.getKey(), entry.getValue());
        }
        gen.writeEndObject();
    }

    private static void writeStrings(JsonGenerator gen, String field, Collection<String> values) throws IOException {
        gen.writeArrayFieldStart(field);
        // A null collection writes an empty array, so the reader cannot tell it apart from an
        // empty one.
        if (values != null) {
            for (String value : values) {
                gen.writeString(value);
            }
        }
        gen.writeEndArray();
    }

    /**
     * One element per list index: a null list becomes JSON null, so positions line up with sheet
     * indexes on reading; e.g. [null, [a]] keeps member a at index 1.
     */
    private static void writeCellDimMems(JsonGenerator gen, String field, List<List<CellDimMember>> dimMems) throws IOException {
        gen.writeArrayFieldStart(field);
        for (List<CellDimMember> mems : dimMems) {
            if (mems == null) {
                gen.writeNull();
                continue;
            }
            gen.writeStartArray();
            for (CellDimMember cdm : mems) {
                writeCellDimMember(gen, cdm);
            }
            gen.writeEndArray();
        }
        gen.writeEndArray();
    }

    private static void writeCellDimMember(JsonGenerator gen, CellDimMember cdm) throws IOException {
        // Null members inside a list are written as JSON null and read back as null.
        if (cdm == null) {
            gen.writeNull();
            return;
        }
        gen.writeStartObject();
        gen.writeStringField("memNum", cdm.getDimMemberNumber());
        gen.writeStringField("partition", cdm.getPartition());
        gen.writeBooleanField("isLeaf", cdm.isLeaf());
        gen.writeBooleanField("disable", cdm.isDisable());
        // metricinfo is present only for a MetricCellDimMember, and the reader uses its presence
        // to choose the class.
        if (cdm instanceof MetricCellDimMember) {
            MetricCellDimMember metric = (MetricCellDimMember) cdm;
            gen.writeObjectFieldStart("metricinfo");
            gen.writeNumberField("decimalnum", metric.getDecimalnum());
            gen.writeStringField("sign", metric.getSign());
            gen.writeBooleanField("metric", metric.isMetric());
            gen.writeStringField("datatype", metric.getDatatype());
            gen.writeStringField("use", metric.getUse());
            gen.writeEndObject();
        }
        gen.writeEndObject();
    }
}
