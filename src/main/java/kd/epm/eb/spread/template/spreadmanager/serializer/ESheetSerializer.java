/*
 * Turns a sheet into a compact JSON object and owns the field names both sides use. The constants
 * are package-visible and statically imported by ESheetDeSerializer, so renaming one changes the
 * format for both. serialize writes the sheet-level fields, then walks the table row by row and
 * emits one object per non-null cell through writeCell. writeCell adds the typed value through
 * writeValue and, for style cells, the style through writeStyle. Fields without getters are read
 * by reflection through readField, and writeField is the matching setter used on reading.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.ebSpread.common.variant.Variant;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Writes an {@link ESheet} as JSON for {@link ESheetDeSerializer}: the sheet's name, sizes, area
 * starts, flags, shared formulas and defaults, then its cells ("cells": one object per existing
 * cell with its position, value, formula, span, user objects, float flag and, for a
 * {@link StyleCell}, its style fields).
 */
public class ESheetSerializer extends JsonSerializer<ESheet> {

    static final String NAME = "name";
    static final String ROW_SIZES = "rowSizes";
    static final String REAL_MAX_ROWS = "realMaxRows";
    static final String REAL_MAX_COLS = "realMaxCols";
    static final String VALUE_AREA_ROW_START = "valueAreaRowStart";
    static final String VALUE_AREA_COL_START = "valueAreaColStart";
    static final String DIM_ROW_START = "dimRowStart";
    static final String DIM_COL_START = "dimColStart";
    static final String IS_STYLE_CELL = "isStyleCell";
    static final String IS_DATA_CHANGED = "isdatachanged";
    static final String SHARED_FORMULAS = "sharedFormulas";
    static final String DEFAULTS = "defaults";
    static final String CELLS = "cells";

    /**
     * Cell-level keys; they are short because they repeat once in every cell object.
     */
    static final String ROW = "r";
    static final String COL = "c";
    static final String STYLE_CELL = "sc";
    /** value type: n number (as text), s text, b boolean, d date (millis), o Java-serialized (Base64) */
    static final String VALUE_TYPE = "vt";
    static final String VALUE = "v";
    static final String ENCRYPTED = "enc";
    static final String CHANGED = "chg";
    static final String FORMULA = "f";
    static final String FORMULA_JSON = "fj";
    static final String SPAN = "span";
    static final String USER_OBJECT = "uo";
    static final String USER_OBJECT_STR = "uos";
    static final String FLOAT_CELL = "fl";
    /**
     * backColor, foreColor, hAlign, vAlign and jsonObject also serve as the StyleCell field names
     * read by reflection in writeStyle, so they must match those fields exactly.
     */
    static final String BACK_COLOR = "backColor";
    static final String FORE_COLOR = "foreColor";
    static final String H_ALIGN = "hAlign";
    static final String V_ALIGN = "vAlign";
    static final String FORMATTER = "formatter";
    static final String FONT = "font";
    static final String LOCKED = "locked";
    static final String TEXT_INDENT = "textIndent";
    static final String TEXT_DECORATION = "textDecoration";
    static final String JSON_OBJECT = "jsonObject";
    static final String DIAGONAL_UP = "diagonalUp";

    /**
     * Values of vt; the reader treats a missing or unknown tag as text.
     */
    static final String TYPE_NUMBER = "n";
    static final String TYPE_STRING = "s";
    static final String TYPE_BOOLEAN = "b";
    static final String TYPE_DATE = "d";
    static final String TYPE_OBJECT = "o";

    @Override
    public void serialize(ESheet sheet, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        // A null name is left out, and the reader then keeps the new sheet's name.
        if (sheet.getSheetName() != null) {
            gen.writeStringField(NAME, sheet.getSheetName());
        }
        List<List<ECell>> table = sheet.getTable();
        // Row lengths are written separately because only non-null cells are written; without
        // them, trailing empty cells and empty rows would be lost. E.g. a row [cell, null, null]
        // writes size 3 and one cell object.
        gen.writeArrayFieldStart(ROW_SIZES);
        for (List<ECell> row : table) {
            gen.writeNumber(row.size());
        }
        gen.writeEndArray();
        gen.writeNumberField(REAL_MAX_ROWS, sheet.getRealMaxRows());
        gen.writeNumberField(REAL_MAX_COLS, sheet.getRealMaxCols());
        gen.writeNumberField(VALUE_AREA_ROW_START, sheet.getValueAreaRowStart());
        gen.writeNumberField(VALUE_AREA_COL_START, sheet.getValueAreaColStart());
        gen.writeNumberField(DIM_ROW_START, sheet.getDimRowStart());
        gen.writeNumberField(DIM_COL_START, sheet.getDimColStart());
        gen.writeBooleanField(IS_STYLE_CELL, sheet.isStyleCell());
        gen.writeBooleanField(IS_DATA_CHANGED, sheet.isIsdatachanged());
        if (sheet.getSharedFormulas() != null) {
            // Shared formulas are written as a JSON string, not a nested object.
            gen.writeStringField(SHARED_FORMULAS, sheet.getSharedFormulas().toJSONString());
        }
        if (!sheet.getSheetDefaults().isEmpty()) {
            gen.writeObjectFieldStart(DEFAULTS);
            for (Map.Entry<String, Object> entry : sheet.getSheetDefaults().entrySet()) {
                // only String defaults are ever written to the spread JSON
                if (entry.getValue() instanceof String) {
                    gen.writeStringField(entry.getKey(), (String) entry.getValue());
                }
            }
            gen.writeEndObject();
        }
        gen.writeArrayFieldStart(CELLS);
        // Cells are emitted in row-major order, each with its own coordinates, so empty slots cost
        // nothing.
        for (int r = 0; r < table.size(); r++) {
            List<ECell> row = table.get(r);
            for (int c = 0; c < row.size(); c++) {
                ECell cell = row.get(c);
                if (cell != null) {
                    writeCell(gen, cell, r, c);
                }
            }
        }
        gen.writeEndArray();
        gen.writeEndObject();
    }

    private void writeCell(JsonGenerator gen, ECell cell, int r, int c) throws IOException {
        gen.writeStartObject();
        gen.writeNumberField(ROW, r);
        gen.writeNumberField(COL, c);
        // sc is written only for a StyleCell; its absence means a plain ECell.
        if (cell instanceof StyleCell) {
            gen.writeBooleanField(STYLE_CELL, true);
        }
        writeValue(gen, cell);
        // Flags default to false on reading, so only true values are written.
        if (cell.isChangeVal()) {
            gen.writeBooleanField(CHANGED, true);
        }
        Object formula = cell.getFormula();
        // JSON object formulas go under fj so they can be rebuilt as a JSONObject; any other
        // formula is written as its toString under f and comes back as a String.
        if (formula instanceof JSONObject) {
            gen.writeStringField(FORMULA_JSON, ((JSONObject) formula).toJSONString());
        } else if (formula != null) {
            gen.writeStringField(FORMULA, formula.toString());
        }
        ESpanInfo span = cell.getSpanInfo();
        if (span != null) {
            // The order is rowcount, colcount, row, col, and ESheetDeSerializer depends on these
            // positions.
            gen.writeArrayFieldStart(SPAN);
            gen.writeNumber(span.getRowcount());
            gen.writeNumber(span.getColcount());
            gen.writeNumber(span.getRow());
            gen.writeNumber(span.getCol());
            gen.writeEndArray();
        }
        // the map itself is read from the field: the getter would build it from the string
        Object userObject = readField(cell, "userObject");
        if (userObject != null) {
            // Stored as Base64 text and read back with deSerializeFromBase64.
            gen.writeStringField(USER_OBJECT, SerializationUtils.serializeToBase64(userObject));
        }
        if (cell.getUserObjectStr() != null) {
            gen.writeStringField(USER_OBJECT_STR, cell.getUserObjectStr());
        }
        if (cell.isFloatCell()) {
            gen.writeBooleanField(FLOAT_CELL, true);
        }
        if (cell instanceof StyleCell) {
            writeStyle(gen, (StyleCell) cell);
        }
        gen.writeEndObject();
    }

    private void writeValue(JsonGenerator gen, ECell cell) throws IOException {
        // A cell without cell data is treated like a null variant and writes no value, so the
        // reader leaves the new cell's data unset.
        Variant variant = cell.hasCellData() ? cell.getCellData().getData() : null;
        if (variant == null) {
            return;
        }
        // The encrypted marker is checked before getValue and written as a bare flag, so no value
        // of an encrypted cell reaches the JSON.
        if (Variant.encryptVariant.equals(variant)) {
            gen.writeBooleanField(ENCRYPTED, true);
            return;
        }
        Object value = variant.getValue();
        if (value == null) {
            return;
        }
        if (value instanceof BigDecimal) {
            // as text, so that no precision is lost on reading
            gen.writeStringField(VALUE_TYPE, TYPE_NUMBER);
            gen.writeStringField(VALUE, ((BigDecimal) value).toString());
        } else if (value instanceof String) {
            gen.writeStringField(VALUE_TYPE, TYPE_STRING);
            gen.writeStringField(VALUE, (String) value);
        } else if (value instanceof Boolean) {
            gen.writeStringField(VALUE_TYPE, TYPE_BOOLEAN);
            // Booleans are real JSON booleans, matching the reader's asBoolean.
            gen.writeBooleanField(VALUE, (Boolean) value);
        } else if (value.getClass() == Date.class) {
            gen.writeStringField(VALUE_TYPE, TYPE_DATE);
            // Epoch milliseconds, read back with new Date(long).
            gen.writeNumberField(VALUE, ((Date) value).getTime());
        } else if (value instanceof Serializable) {
            gen.writeStringField(VALUE_TYPE, TYPE_OBJECT);
            gen.writeStringField(VALUE, SerializationUtils.serializeToBase64(value));
        } else {
            // Values that are not Serializable fall back to their toString and come back as plain
            // strings.
            gen.writeStringField(VALUE_TYPE, TYPE_STRING);
            gen.writeStringField(VALUE, value.toString());
        }
    }

    private void writeStyle(JsonGenerator gen, StyleCell cell) throws IOException {
        // back/fore colour, alignments and the custom object have no getters
        writeStringIfSet(gen, BACK_COLOR, (String) readField(cell, BACK_COLOR));
        writeStringIfSet(gen, FORE_COLOR, (String) readField(cell, FORE_COLOR));
        // The alignments are always written, unlike the colours.
        gen.writeNumberField(H_ALIGN, (Integer) readField(cell, H_ALIGN));
        gen.writeNumberField(V_ALIGN, (Integer) readField(cell, V_ALIGN));
        writeStringIfSet(gen, FORMATTER, cell.getFormatter());
        writeStringIfSet(gen, FONT, cell.getFont());
        // Locked, indent and decoration are always written; the reader uses false or 0 only for
        // JSON that lacks them.
        gen.writeBooleanField(LOCKED, cell.isLocked());
        gen.writeNumberField(TEXT_INDENT, cell.getTextIndent());
        gen.writeNumberField(TEXT_DECORATION, cell.getTextDecoration());
        Object jsonObject = readField(cell, JSON_OBJECT);
        if (jsonObject != null) {
            // The custom object field is cast to a fastjson JSONObject and stored as its JSON
            // text.
            gen.writeStringField(JSON_OBJECT, ((JSONObject) jsonObject).toJSONString());
        }
        if (cell.getDiagonalUp() != null) {
            // diagonalUp is serialized with fastjson and parsed back into a JSONObject on reading.
            gen.writeStringField(DIAGONAL_UP, JSON.toJSONString(cell.getDiagonalUp()));
        }
    }

    private static void writeStringIfSet(JsonGenerator gen, String field, String value) throws IOException {
        if (value != null) {
            gen.writeStringField(field, value);
        }
    }

    /**
     * Reads a field by name with forced access; FieldUtils searches the class and its
     * superclasses, and a name that matches no field fails with IllegalArgumentException, while
     * access errors become IllegalStateException.
     */
    static Object readField(Object target, String field) {
        try {
            return FieldUtils.readField(target, field, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + field, e);
        }
    }

    /**
     * Writes a field by name with forced access; ESheetDeSerializer uses it to restore realMaxRows
     * and realMaxCols.
     */
    static void writeField(Object target, String field, Object value) {
        try {
            FieldUtils.writeField(target, field, value, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot write " + field, e);
        }
    }
}
