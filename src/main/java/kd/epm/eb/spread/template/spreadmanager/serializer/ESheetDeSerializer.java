/*
 * Rebuilds a sheet from the JSON tree that ESheetSerializer writes; the two share their field
 * names through the static import. deserialize buffers the whole node and hands it to readSheet.
 * readSheet sets the sheet-level fields, pre-sizes rows from rowSizes, then places each cell
 * object at its r/c position through readCell. readCell picks ECell or StyleCell from the sc flag,
 * decodes the typed value through readValue and, for style cells, the style fields through
 * readStyle. The real row and column counts are written last, by reflection.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import static kd.epm.eb.spread.template.spreadmanager.serializer.ESheetSerializer.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.ebSpread.model.UserObject;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

/**
 * Reads an {@link ESheet} written by {@link ESheetSerializer}. Missing fields keep the defaults
 * of a new sheet or cell.
 */
public class ESheetDeSerializer extends JsonDeserializer<ESheet> {

    @Override
    public ESheet deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // Reading the tree first lets readSheet look fields up by name, in any order.
        JsonNode node = deserializationContext.readTree(jsonParser);
        return readSheet(node, deserializationContext);
    }

    /**
     * Builds a sheet from its JSON node.
     * @param sheetNode the sheet node
     * @param deserializationContext the Jackson context (may be null)
     * @return the sheet
     */
    public ESheet readSheet(JsonNode sheetNode, DeserializationContext deserializationContext) {
        ESheet sheet = new ESheet();
        // A null or JSON null node yields an empty new sheet rather than null, so callers always
        // get a sheet.
        if (sheetNode == null || sheetNode.isNull()) {
            return sheet;
        }
        if (sheetNode.hasNonNull(NAME)) {
            sheet.setSheetName(sheetNode.get(NAME).asText());
        }
        List<List<ECell>> table = sheet.getTable();
        JsonNode rowSizes = sheetNode.get(ROW_SIZES);
        if (rowSizes != null) {
            // Each row is pre-filled with that many nulls, so a row with trailing empty cells
            // keeps its length; e.g. rowSizes [3, 0] gives a row of three nulls and an empty row.
            for (JsonNode size : rowSizes) {
                table.add(new ArrayList<>(Collections.nCopies(size.asInt(), (ECell) null)));
            }
        }
        // Absent area starts become -1 and absent flags become false.
        sheet.setValueAreaRowStart(sheetNode.path(VALUE_AREA_ROW_START).asInt(-1));
        sheet.setValueAreaColStart(sheetNode.path(VALUE_AREA_COL_START).asInt(-1));
        sheet.setDimRowStart(sheetNode.path(DIM_ROW_START).asInt(-1));
        sheet.setDimColStart(sheetNode.path(DIM_COL_START).asInt(-1));
        sheet.setStyleCell(sheetNode.path(IS_STYLE_CELL).asBoolean(false));
        sheet.setIsdatachanged(sheetNode.path(IS_DATA_CHANGED).asBoolean(false));
        if (sheetNode.hasNonNull(SHARED_FORMULAS)) {
            // Shared formulas are stored as a JSON string and parsed back with fastjson.
            sheet.setSharedFormulas(JSON.parseObject(sheetNode.get(SHARED_FORMULAS).asText()));
        }
        JsonNode defaults = sheetNode.get(DEFAULTS);
        if (defaults != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = defaults.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> entry = fields.next();
                // Default values come back as text, whatever JSON type they hold.
                sheet.getSheetDefaults().put(entry.getKey(), entry.getValue().asText());
            }
        }
        JsonNode cells = sheetNode.get(CELLS);
        if (cells != null) {
            for (JsonNode cellNode : cells) {
                // A cell missing r or c is placed at 0.
                int r = cellNode.path(ROW).asInt();
                int c = cellNode.path(COL).asInt();
                // Cells outside the rowSizes shape still fit; e.g. a cell at r=5, c=2 in a two-row
                // table appends rows 2 to 5, then gives row 5 three nulls and replaces the last
                // with the cell.
                while (table.size() <= r) {
                    table.add(new ArrayList<>());
                }
                List<ECell> row = table.get(r);
                while (row.size() <= c) {
                    row.add(null);
                }
                ECell cell = readCell(cellNode);
                // The cell is told its own position before it is stored; the JSON object carries
                // the position only as r/c.
                cell.setRowAndCol(r, c);
                row.set(c, cell);
            }
        }
        // the real size has no setter: getECell only grows it and reset takes the table size
        writeField(sheet, REAL_MAX_ROWS, sheetNode.path(REAL_MAX_ROWS).asInt(0));
        writeField(sheet, REAL_MAX_COLS, sheetNode.path(REAL_MAX_COLS).asInt(0));
        return sheet;
    }

    private ECell readCell(JsonNode node) {
        // sc decides the class, so style fields are read only when the writer marked the cell as a
        // StyleCell.
        boolean styleCell = node.path(STYLE_CELL).asBoolean(false);
        ECell cell = styleCell ? new StyleCell() : new ECell();
        // The encrypted flag wins over any value: the cell gets the shared encrypted variant and v
        // is not read.
        if (node.path(ENCRYPTED).asBoolean(false)) {
            cell.getCellData().setData(Variant.encryptVariant);
        } else if (node.hasNonNull(VALUE)) {
            cell.getCellData().setData(new Variant(readValue(node)));
        }
        cell.setChangeVal(node.path(CHANGED).asBoolean(false));
        // fj, a formula held as a JSON object, is preferred over f; a cell written by
        // ESheetSerializer has at most one of them.
        if (node.hasNonNull(FORMULA_JSON)) {
            cell.setFormula(JSON.parseObject(node.get(FORMULA_JSON).asText()));
        } else if (node.hasNonNull(FORMULA)) {
            cell.setFormula(node.get(FORMULA).asText());
        }
        JsonNode span = node.get(SPAN);
        // The array is ordered [rowcount, colcount, row, col], as writeCell writes it, and the
        // constructor gets the anchor row and column first, then the counts; an array of any other
        // length is ignored.
        if (span != null && span.size() == 4) {
            cell.setSpanInfo(new ESpanInfo(span.get(2).asInt(), span.get(3).asInt(), span.get(0).asInt(),
                    span.get(1).asInt()));
        }
        if (node.hasNonNull(USER_OBJECT_STR)) {
            cell.setUserObjectStr(node.get(USER_OBJECT_STR).asText());
        }
        if (node.hasNonNull(USER_OBJECT)) {
            // uo holds the user object Java-serialized as Base64 text; its runtime class must be a
            // UserObject, or the cast fails.
            cell.setUserObject((UserObject) SerializationUtils.deSerializeFromBase64(node.get(USER_OBJECT).asText()));
        }
        cell.setFloatCell(node.path(FLOAT_CELL).asBoolean(false));
        if (styleCell) {
            readStyle(node, (StyleCell) cell);
        }
        return cell;
    }

    private Object readValue(JsonNode node) {
        JsonNode value = node.get(VALUE);
        // A missing vt means the value is read as text.
        String type = node.path(VALUE_TYPE).asText(TYPE_STRING);
        switch (type) {
            case TYPE_NUMBER:
                // Numbers are stored as strings, so BigDecimal parses them at full precision; e.g.
                // "0.10" returns a value of scale 2.
                return new BigDecimal(value.asText());
            case TYPE_BOOLEAN:
                return value.asBoolean();
            case TYPE_DATE:
                // Dates are epoch milliseconds.
                return new Date(value.asLong());
            case TYPE_OBJECT:
                return SerializationUtils.deSerializeFromBase64(value.asText());
            default:
                return value.asText();
        }
    }

    private void readStyle(JsonNode node, StyleCell cell) {
        if (node.hasNonNull(BACK_COLOR)) {
            cell.setBackColor(node.get(BACK_COLOR).asText());
        }
        if (node.hasNonNull(FORE_COLOR)) {
            cell.setForeColor(node.get(FORE_COLOR).asText());
        }
        // Absent alignments, indent and decoration become 0, and an absent locked flag becomes
        // false.
        cell.sethAlign(node.path(H_ALIGN).asInt(0));
        cell.setvAlign(node.path(V_ALIGN).asInt(0));
        if (node.hasNonNull(FORMATTER)) {
            cell.setFormatter(node.get(FORMATTER).asText());
        }
        if (node.hasNonNull(FONT)) {
            cell.setFont(node.get(FONT).asText());
        }
        cell.setLocked(node.path(LOCKED).asBoolean(false));
        cell.setTextIndent(node.path(TEXT_INDENT).asInt(0));
        cell.setTextDecoration(node.path(TEXT_DECORATION).asInt(0));
        if (node.hasNonNull(JSON_OBJECT)) {
            cell.setJsonObject(JSON.parseObject(node.get(JSON_OBJECT).asText()));
        }
        if (node.hasNonNull(DIAGONAL_UP)) {
            JSONObject diagonalUp = JSON.parseObject(node.get(DIAGONAL_UP).asText());
            cell.setDiagonalUp(diagonalUp);
        }
    }
}
