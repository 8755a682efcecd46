/*
 * Mutable bean implementing one fixed-template area, serialized by both fastjson and Jackson.
 * Collection fields start as empty lists of capacity 4, and setters store whatever list they get,
 * including null, so only an unset field is sure to be non-null. The area sheet alone has custom
 * fastjson handling: SheetCodec turns it into a JSON string through Jackson on write and parses it
 * back into an ESheet on read. The nested FloatInfo describes one float of the area.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;

import kd.epm.eb.spread.template.headerarea.IHeaderInfo;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

/**
 * Each getter returns the stored list itself, so changes made by callers alter this area.
 */
public class MultiAreaSetting implements IMultiAreaSetting {

    private static final long serialVersionUID = 1L;

    private String areaRange;

    private List<IViewPointDimensionEntry> areaViewpointmembentry = new ArrayList<>(4);

    /**
     * Written by fastjson as a string holding the sheet's own Jackson form (see SheetCodec),
     * since the sheet class does not name its interface directly.
     */
    @JSONField(serializeUsing = SheetCodec.class, deserializeUsing = SheetCodec.class)
    private ISheet areaSheet;

    /**
     * Starts at -1, the non-floating value, until setFloatOnWhere changes it.
     */
    private int floatOnWhere = -1;

    private List<FloatInfo> floatInfos = new ArrayList<>(4);

    private List<String> rowdims = new ArrayList<>(4);

    private List<String> coldims = new ArrayList<>(4);

    private List<IHeaderInfo> rowHeaders = new ArrayList<>(4);

    private List<FixTemplateDynTitle> fixTemplateDynTitle = new ArrayList<>(4);

    public MultiAreaSetting() {
    }

    @Override
    public String getAreaRange() {
        return areaRange;
    }

    public void setAreaRange(String areaRange) {
        this.areaRange = areaRange;
    }

    /**
     * Derived from the area range, so it has no setter.
     */
    @Override
    public String getAreaRangeStart() {
        // Takes the text before the first colon: "A1:D10" gives "A1", a range without a colon such
        // as "B3" comes back whole, and an empty range gives an empty string.
        return areaRange == null ? null : areaRange.split(":")[0];
    }

    @Override
    public List<IViewPointDimensionEntry> getAreaViewpointmembentry() {
        return areaViewpointmembentry;
    }

    public void setAreaViewpointmembentry(List<IViewPointDimensionEntry> areaViewpointmembentry) {
        this.areaViewpointmembentry = areaViewpointmembentry;
    }

    @Override
    public ISheet getAreaSheet() {
        return areaSheet;
    }

    public void setAreaSheet(ISheet areaSheet) {
        this.areaSheet = areaSheet;
    }

    @Override
    public int getFloatOnWhere() {
        return floatOnWhere;
    }

    public void setFloatOnWhere(int floatOnWhere) {
        this.floatOnWhere = floatOnWhere;
    }

    @Override
    public List<FloatInfo> getFloatInfos() {
        return floatInfos;
    }

    public void setFloatInfos(List<FloatInfo> floatInfos) {
        this.floatInfos = floatInfos;
    }

    @Override
    public List<String> getRowdims() {
        return rowdims;
    }

    public void setRowdims(List<String> rowdims) {
        this.rowdims = rowdims;
    }

    @Override
    public List<String> getColdims() {
        return coldims;
    }

    public void setColdims(List<String> coldims) {
        this.coldims = coldims;
    }

    @Override
    public List<IHeaderInfo> getRowHeaders() {
        return rowHeaders;
    }

    public void setRowHeaders(List<IHeaderInfo> rowHeaders) {
        this.rowHeaders = rowHeaders;
    }

    @Override
    public List<FixTemplateDynTitle> getFixTemplateDynTitle() {
        return fixTemplateDynTitle;
    }

    public void setFixTemplateDynTitle(List<FixTemplateDynTitle> fixTemplateDynTitle) {
        this.fixTemplateDynTitle = fixTemplateDynTitle;
    }

    /**
     * One float of the area: the dimension entries that float and which members they keep.
     */
    public static class FloatInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Starts as a new partition, so a fresh float has one unless setPartition is given null.
         */
        private RowColPartition partition = new RowColPartition();

        /**
         * 0 keeps only leaf members; any other value keeps every member in the scope.
         */
        private int rangeType;

        public FloatInfo() {
        }

        public RowColPartition getPartition() {
            return partition;
        }

        public void setPartition(RowColPartition partition) {
            this.partition = partition;
        }

        public int getRangeType() {
            return rangeType;
        }

        public void setRangeType(int rangeType) {
            this.rangeType = rangeType;
        }
    }

    /**
     * fastjson codec of the area sheet: the sheet's Jackson JSON, stored as a string value.
     */
    public static class SheetCodec implements ObjectSerializer, ObjectDeserializer {

        /**
         * One shared mapper with default settings and no abstract type mappings, which is why
         * deserialze names the concrete ESheet class.
         */
        private static final ObjectMapper MAPPER = new ObjectMapper();

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
            // A null sheet is written as JSON null, and deserialze turns that back into null.
            if (object == null) {
                serializer.writeNull();
                return;
            }
            try {
                // The sheet's Jackson JSON goes out as a single string value, so the fastjson
                // output holds nested JSON text rather than an object.
                serializer.write(MAPPER.writeValueAsString(object));
            } catch (JsonProcessingException e) {
                // Jackson failures surface as a KDBizException that carries the Jackson message.
                throw new KDBizException(e.getMessage());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            // parse() yields the stored string value, and String.valueOf gives back the JSON text
            // that write produced.
            Object value = parser.parse();
            if (value == null) {
                return null;
            }
            try {
                // Always builds an ESheet, whatever ISheet implementation was written, so any
                // sheet comes back from a round trip as ESheet.
                return (T) MAPPER.readValue(String.valueOf(value), ESheet.class);
            } catch (JsonProcessingException e) {
                throw new KDBizException(e.getMessage());
            }
        }

        @Override
        public int getFastMatchToken() {
            return 0;
        }
    }
}
