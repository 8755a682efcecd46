/*
 * Rebuilds a DiffAnalyzeSpreadManager from a JSON tree. It starts from a base object restored from
 * the serialized "sm" string, or a new one, and overlays the scalar fields, dimension views,
 * row/column/common dimensions and cell dimension members. Sheets are then handed one by one to
 * DiffESheetDeSerializer to build the workbook. Scalar fields are written only when their key is
 * present. Dimension, cell member and book setters run unconditionally, so values carried by the
 * base object are replaced even when the key is absent.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IDiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.list.SPArrayList;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class DiffAnalyzeSpreadManagerDeserializer extends JsonDeserializer<DiffAnalyzeSpreadManager> {
    @Override
    public DiffAnalyzeSpreadManager deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        // The whole input is read into a tree once, so each reader below can look up fields by
        // name in any order.
        JsonNode rootNode = jsonParser.getCodec().readTree(jsonParser);
        // The base object must be created first, because every later setter overlays it.
        DiffAnalyzeSpreadManager spreadManager = readSpreadManager(rootNode);
        // Jackson's asLong, asInt and asBoolean return their defaults (0 or false) for values they
        // cannot convert, rather than throwing.
        if (rootNode.get("modelid") != null) {
            spreadManager.setModelid(rootNode.get("modelid").asLong());
        }
        if (rootNode.get("datasetid") != null) {
            spreadManager.setDatasetid(rootNode.get("datasetid").asLong());
        }
        if (rootNode.get("busmodelid") != null) {
            spreadManager.setBusmodelid(rootNode.get("busmodelid").asLong());
        }
        if (rootNode.get("hideemptyrows") != null) {
            spreadManager.setHideEmptyRows(rootNode.get("hideemptyrows").asBoolean());
        }
        if (rootNode.get("dataunit") != null) {
            spreadManager.setDataUnit(rootNode.get("dataunit").asText());
        }
        if (rootNode.get("memberDisplayType") != null) {
            spreadManager.setMemberDisplayType(rootNode.get("memberDisplayType").asInt());
        }

        // putAll merges into the base object's existing view map; parsed keys overwrite equal keys
        // and other entries remain.
        spreadManager.getDimemsionViews().putAll(readDimensionViews(rootNode));
        // An absent "rowDim" or "colDim" key yields null, which replaces any dimension held by the
        // base object.
        spreadManager.setRowDimension(readOneDimension(rootNode, "rowDim"));
        spreadManager.setColDimension(readOneDimension(rootNode, "colDim"));
        spreadManager.setCommonDimension(readCommonDimension(rootNode));

        // An absent key sets null here, not an empty list.
        spreadManager.setRowCellDimMembers(readCellDimMembers(rootNode, "rowCellDimMem"));
        spreadManager.setColCellDimMembers(readCellDimMembers(rootNode, "colCellDimMem"));

        // Runs last; it always installs a new book, discarding any book from the base object.
        readBook(rootNode, spreadManager, deserializationContext);
        return spreadManager;
    }

    /**
     * Each array element is itself a dimension node, so it is read with a null field key; an
     * absent "commonDim" gives an empty list, never null.
     */
    private List<Dimension> readCommonDimension(JsonNode rootNode) {
        List<Dimension> dimensions = new LinkedList<>();
        if (rootNode != null && rootNode.get("commonDim") != null) {
            Iterator<JsonNode> dims = rootNode.get("commonDim").elements();
            while (dims.hasNext()) {
                dimensions.add(readOneDimension(dims.next(), null));
            }
        }
        return dimensions;
    }

    /**
     * A null fieldKey means the given node is the dimension node; otherwise a missing key returns
     * null.
     */
    private Dimension readOneDimension(JsonNode rootNode, String fieldKey) {
        Dimension dimension = null;
        JsonNode dimNode = null;
        if (fieldKey != null) {
            dimNode = rootNode.get(fieldKey);
        } else {
            dimNode = rootNode;
        }
        if (dimNode != null) {
            dimension = new Dimension();
            if (dimNode.get("number") != null) {
                dimension.setNumber(dimNode.get("number").textValue());
            }
            if (dimNode.get("name") != null) {
                dimension.setName(dimNode.get("name").textValue());
            }
            if (dimNode.get("shortnum") != null) {
                dimension.setShortNumber(dimNode.get("shortnum").textValue());
            }
            if (dimNode.get("memmodel") != null) {
                dimension.setMemberModel(dimNode.get("memmodel").textValue());
            }
            if (dimNode.get("seq") != null) {
                dimension.setSeq(dimNode.get("seq").asInt());
            }
            if (dimNode.get("mems") != null) {
                Iterator<JsonNode> membNodes = dimNode.get("mems").elements();
                while (membNodes.hasNext()) {
                    // Members are created with a null dimension argument and then attached through
                    // dimension.add.
                    dimension.add(readOneDimensionMember(null, membNodes.next()));
                }
            }
        }
        return dimension;
    }

    /**
     * A missing node or a JSON null yields null; any field that is absent keeps the Member's
     * default.
     */
    private Member readOneDimensionMember(Dimension dimension, JsonNode membNode) {
        if (membNode != null && !membNode.isNull()) {
            Member member = new Member(dimension);
            if (membNode.get("number") != null) {
                member.setNumber(membNode.get("number").textValue());
            }
            if (membNode.get("longnum") != null) {
                member.setLongNumber(membNode.get("longnum").textValue());
            }
            if (membNode.get("name") != null) {
                member.setName(membNode.get("name").textValue());
            }
            if (membNode.get("level") != null) {
                member.setLevel(membNode.get("level").asInt());
            }
            if (membNode.get("isLeaf") != null) {
                member.setLeaf(membNode.get("isLeaf").asBoolean());
            }
            if (membNode.get("shownumber") != null) {
                member.setShowNumber(membNode.get("shownumber").textValue());
            }
            return member;
        }
        return null;
    }

    /**
     * Returns null when the key is absent, otherwise an SPArrayList in which JSON null elements
     * become null entries.
     */
    private List<DiffCellDimMember> readCellDimMembers(JsonNode rootNode, String fieldKey) {
        List<DiffCellDimMember> membs = null;
        JsonNode colPartNode = rootNode.get(fieldKey);
        if (colPartNode != null) {
            Iterator<JsonNode> membNodes = colPartNode.elements();
            membs = new SPArrayList<>();
            while (membNodes.hasNext()) {
                JsonNode membNode = membNodes.next();
                membs.add(readOneCellDimMember(membNode));
            }
        }
        return membs;
    }

    private DiffCellDimMember readOneCellDimMember(JsonNode membNode) {
        if (membNode != null && !membNode.isNull()) {
            // Every field except "parent" is read without a presence check, so each cell member
            // node must carry all of them. The parent chain is followed recursively until "parent"
            // is absent or JSON null.
            return new DiffCellDimMember(membNode.get("dimNum").textValue(),
                    membNode.get("memNum").textValue(),
                    membNode.get("level").asInt(),
                    membNode.get("gnt").asInt(),
                    membNode.get("drill").asInt(),
                    membNode.get("ti").asInt(),
                    membNode.get("isLeaf").asBoolean(),
                    membNode.get("refreshed").asBoolean(),
                    readOneCellDimMember(membNode.get("parent"))
            );
        }
        return null;
    }

    private Map<String, Long> readDimensionViews(JsonNode rootNode) {
        final Map<String, Long> dimensionViews = new HashMap<>();
        final JsonNode node = rootNode.get("dimemsionViews");
        if (node != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getKey() != null && field.getValue() != null) {
                    // Each view id is expected as a decimal string, for example "123" becomes
                    // 123L, since it is parsed with Long.parseLong from the node's text.
                    dimensionViews.put(field.getKey(), Long.parseLong(field.getValue().textValue()));
                }
            }
        }
        return dimensionViews;
    }




    /**
     * "sm" holds a string that ObjectSerialUtil turns back into an object, which is cast to
     * DiffAnalyzeSpreadManager; a missing or empty value yields a fresh instance.
     */
    private DiffAnalyzeSpreadManager readSpreadManager(JsonNode node) {
        if (node != null && node.get("sm") != null) {
            final String smStr = node.get("sm").textValue();
            if (StringUtils.isNotEmpty(smStr)) {
                return (DiffAnalyzeSpreadManager) ObjectSerialUtil.deSerializedBytes(smStr);
            } else {
                return new DiffAnalyzeSpreadManager();
            }
        }
        return new DiffAnalyzeSpreadManager();
    }



    /**
     * 读取 book 节点并构建工作簿
     */
    private void readBook(JsonNode node, IDiffAnalyzeSpreadManager ebSpreadManager,
                          DeserializationContext deserializationContext) {
        // A sheet reader bound to this call's context is created for every book that is read.
        final ESheetDeSerializer eSheetDeSerializer = new DiffESheetDeSerializer(deserializationContext);

        IEBook eBook = new EBook();
        // The book is attached before any sheet is read. A missing "book" gives exactly one blank
        // ESheet, while an empty array gives a book with no sheets.
        ebSpreadManager.setEbook(eBook);
        JsonNode bookenode = node.get("book");
        if (bookenode == null) {
            eBook.addSheet(new ESheet());
        } else {
            Iterator<JsonNode> sheets = bookenode.elements();
            while (sheets != null && sheets.hasNext()) {
                JsonNode sheetNode = sheets.next();
                if (sheetNode == null) {
                    // Null elements are skipped, so sheet order follows the non-null array
                    // elements.
                    continue;
                }
                ISheet sheet = eSheetDeSerializer.readSheet(sheetNode, deserializationContext);
                eBook.addSheet(sheet);
            }
        }
    }
}
