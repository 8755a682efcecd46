/*
 * Rebuilds a report manager from the tree that EbSpreadManagerSerializer writes. deserialize first
 * creates the right subclass from the stored class name, then copies the scalar settings. It fills
 * the manager's own maps and lists in place through the small read helpers, then rebuilds the
 * workbook by handing each sheet node to one ESheetDeSerializer. The helpers accept missing or
 * wrongly typed nodes and then add nothing, so sparse JSON leaves most fields as a new manager has
 * them; only the process type, flags and metric indexes are always set.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.spread.template.BaseEntry;
import kd.epm.eb.spread.template.dimension.PageViewDimMember;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.MetricCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.dynamic.EbSpreadManagerV2;
import kd.epm.eb.spread.template.spreadmanager.fix.FixSpreadManager;

/**
 * Reads a report manager written by {@link EbSpreadManagerSerializer}; the "type" field picks the
 * manager class (EbSpreadManager, EbSpreadManagerV2 or FixSpreadManager).
 */
public class EbSpreadManagerDeserializer extends JsonDeserializer<EbSpreadManager> {

    @Override
    public EbSpreadManager deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {
        // The codec reads the whole object as a tree, so fields can be taken in any order.
        JsonNode root = jsonParser.getCodec().readTree(jsonParser);
        // The manager is created first because every later step fills it.
        EbSpreadManager sm = newManager(text(root, "type"));

        if (has(root, "modelid")) {
            // Model number and name are optional and become null when absent; the id alone decides
            // whether a model is set.
            sm.setModelobj(new BaseEntry(root.get("modelid").asLong(), text(root, "modelnumber"), text(root, "modelname")));
        }
        if (has(root, "processid")) {
            sm.setProcessId(root.get("processid").asLong());
        }
        // Always called, so an absent processtype sets null.
        sm.setProcessType(text(root, "processtype"));
        if (has(root, "datasetid")) {
            sm.setDatasetid(root.get("datasetid").asLong());
        }
        if (has(root, "busmodelid")) {
            sm.setBusModelid(root.get("busmodelid").asLong());
        }
        if (has(root, "memberDisplayType")) {
            sm.setDimMemDefaultDisplayType(root.get("memberDisplayType").asInt());
        }
        sm.setShowProperty(root.path("showProperty").asBoolean(false));
        sm.setNeedHandleIndents(root.path("needHandleIndents").asBoolean(false));
        sm.setNeedCheckPerm(root.path("needCheckPerm").asBoolean(false));
        // Missing metric indexes become -1.
        sm.setMetricColIndex(root.path("metricColIndex").asInt(-1));
        sm.setMetricRowIndex(root.path("metricRowIndex").asInt(-1));

        // These fill the manager's existing maps rather than replacing them, so the getters must
        // return live, non-null maps whenever the JSON has entries.
        readIdMap(root.get("dimemsionViews"), sm.getDimemsionViews());
        readIdMap(root.get("sysCurVarViewMap"), sm.getSysCurVarViewMap());
        readStringsMap(root.get("sysCurVarValueMap"), sm.getSysCurVarValueMap());
        readStringsMap(root.get("alldimensionWithMembers"), sm.getAlldimensionWithMembers());

        fields(root.get("pageViewDims")).forEachRemaining(entry ->
                sm.getPageViewDims().put(entry.getKey(), new PageViewDimMember(entry.getValue().asText(), true)));
        fields(root.get("metricDatatypeMap")).forEachRemaining(entry ->
                sm.getMetricDatatypeMap().put(entry.getKey(), entry.getValue().isNull() ? null : entry.getValue().asText()));
        // The map is replaced only when the key is present; otherwise the manager keeps its own
        // value.
        if (has(root, "approveBillDimMembers")) {
            Map<String, List<Long>> billMembers = new java.util.HashMap<>(8);
            fields(root.get("approveBillDimMembers")).forEachRemaining(entry -> {
                List<Long> ids = new ArrayList<>();
                entry.getValue().forEach(id -> ids.add(id.asLong()));
                billMembers.put(entry.getKey(), ids);
            });
            sm.setApproveBillDimMembers(billMembers);
        }

        // Axis dimension names are appended to the manager's existing lists.
        readStrings(root.get("rowDim"), sm.getRowpartitionDims());
        readStrings(root.get("colDim"), sm.getColpartitionDims());
        readCellDimMems(root.get("rowCellDimMem"), sm.getRowpartitionDimMems());
        readCellDimMems(root.get("colCellDimMem"), sm.getColpartitionDimMems());

        JsonNode bookNode = root.get("book");
        // Only a present, non-null book replaces the workbook; null sheet nodes are skipped, so
        // every later sheet moves down one index.
        if (bookNode != null && !bookNode.isNull()) {
            IEBook book = new EBook();
            // One reader serves all sheets; ESheetDeSerializer holds no fields, so nothing carries
            // over between sheets.
            ESheetDeSerializer sheetDeSerializer = new ESheetDeSerializer();
            for (JsonNode sheetNode : bookNode) {
                if (sheetNode != null && !sheetNode.isNull()) {
                    book.addSheet(sheetDeSerializer.readSheet(sheetNode, ctx));
                }
            }
            sm.setEbook(book);
        }
        return sm;
    }

    private static EbSpreadManager newManager(String type) {
        // Class names are compared exactly; a missing or unknown type falls back to the base
        // EbSpreadManager.
        if (EbSpreadManagerV2.class.getName().equals(type)) {
            return new EbSpreadManagerV2();
        }
        if (FixSpreadManager.class.getName().equals(type)) {
            return new FixSpreadManager();
        }
        return new EbSpreadManager();
    }

    private static boolean has(JsonNode node, String field) {
        // A missing field and a JSON null are treated alike.
        return node.get(field) != null && !node.get(field).isNull();
    }

    private static String text(JsonNode node, String field) {
        return has(node, field) ? node.get(field).asText() : null;
    }

    private static Iterator<Map.Entry<String, JsonNode>> fields(JsonNode node) {
        // Non-object nodes (missing, null, arrays) give an empty iterator, so callers need no
        // checks.
        return node == null || !node.isObject() ? java.util.Collections.emptyIterator() : node.fields();
    }

    private static void readIdMap(JsonNode node, Map<String, Long> target) {
        // Ids arrive as strings and are parsed; e.g. "1234" becomes 1234L, while non-numeric text
        // throws NumberFormatException.
        fields(node).forEachRemaining(entry -> target.put(entry.getKey(), Long.parseLong(entry.getValue().asText())));
    }

    private static void readStringsMap(JsonNode node, Map<String, Set<String>> target) {
        fields(node).forEachRemaining(entry -> {
            // The values keep their insertion order.
            Set<String> values = new LinkedHashSet<>();
            readStrings(entry.getValue(), values);
            target.put(entry.getKey(), values);
        });
    }

    private static void readStrings(JsonNode node, Collection<String> target) {
        if (node == null || !node.isArray()) {
            return;
        }
        for (JsonNode value : node) {
            // JSON null elements are kept as null entries, not as the text "null".
            target.add(value.isNull() ? null : value.asText());
        }
    }

    private static void readCellDimMems(JsonNode node, List<List<CellDimMember>> target) {
        if (node == null || !node.isArray()) {
            return;
        }
        // Position i in the array is index i in target.
        for (int i = 0; i < node.size(); i++) {
            JsonNode memsNode = node.get(i);
            if (memsNode == null || memsNode.isNull()) {
                // A null entry leaves target's slot i unchanged.
                continue;
            }
            List<CellDimMember> mems = new ArrayList<>(memsNode.size());
            for (JsonNode cdmNode : memsNode) {
                mems.add(readCellDimMember(cdmNode));
            }
            // set needs index i to exist already, unless target grows on set; a plain ArrayList
            // shorter than the array throws IndexOutOfBoundsException here.
            target.set(i, mems);
        }
    }

    private static CellDimMember readCellDimMember(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        boolean isLeaf = node.path("isLeaf").asBoolean(false);
        String memNum = text(node, "memNum");
        CellDimMember cdm;
        JsonNode metricInfo = node.get("metricinfo");
        // A metricinfo object selects the metric subclass, and its fields come from that nested
        // object; a missing decimalnum becomes 0.
        if (metricInfo != null && metricInfo.isObject()) {
            MetricCellDimMember metric = new MetricCellDimMember(isLeaf, memNum);
            metric.setPartition(text(node, "partition"));
            metric.setDecimalnum(metricInfo.path("decimalnum").asInt());
            metric.setSign(text(metricInfo, "sign"));
            metric.setMetric(metricInfo.path("metric").asBoolean(false));
            metric.setDatatype(text(metricInfo, "datatype"));
            metric.setUse(text(metricInfo, "use"));
            cdm = metric;
        } else {
            cdm = new CellDimMember(isLeaf, memNum, text(node, "partition"));
        }
        // disable is read for both kinds and defaults to false.
        cdm.setDisable(node.path("disable").asBoolean(false));
        return cdm;
    }
}
