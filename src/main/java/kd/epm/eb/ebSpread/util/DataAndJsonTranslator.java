/*
 * Converts spreadsheet JSON between its stored form and fastjson objects. The stored form is the
 * literal prefix "base64" followed by Base64 of gzip output. The code also moves the parts that
 * lie outside the dimension data area (cell styles, spans, shared formulas, version, row and
 * column outline groups) between workbook JSON and an EBook. Decompression reads rowCount and
 * columnCount by regex and checks their product against a configured cell limit before any full
 * parse. getOutsideDataAreaInfo builds a map with keys style, spans, version and sharedFormulas.
 * replaceElmentInfo reads a Base64-serialized map with those keys and writes it into sheet 0 of an
 * EBook.
 */
package kd.epm.eb.ebSpread.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.hander.ESpanInfo;
import kd.epm.eb.spread.template.spreadmanager.sheet.ECell;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.StyleCell;
import kd.epm.eb.spread.utils.SpreadConfigUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Every member is static; the only state is the logger and the two precompiled patterns, so calls
 * do not depend on each other's order.
 */
public class DataAndJsonTranslator {

    private static final Log log = LogFactory.getLog(DataAndJsonTranslator.class);

    /**
     * 默认sheet名称。
     */
    public final static String DEFAULT_SHEET_NAME = "Sheet1";


    /**
     * Key of a sheet-level object whose "items" array holds row groups; replaceOutlineElements and
     * templateHasOutLineElements treat only a non-empty "items" as present.
     */
    public final static String ROWOUTLINES = "rowOutlines";//行分组键
    /**
     * Column-group counterpart of ROWOUTLINES, handled the same way.
     */
    public final static String COLUMNOUTLINES = "columnOutlines";//列分组健


    // 预编译正则表达式
    private static final Pattern rowCountPattern = Pattern.compile("\"rowCount\"\\s*:\\s*(\\d+)");
    /**
     * Both patterns take the first occurrence anywhere in the raw text and allow whitespace around
     * the colon, so "rowCount" : 120 yields 120 without parsing the JSON.
     */
    private static final Pattern colCountPattern = Pattern.compile("\"columnCount\"\\s*:\\s*(\\d+)");

    /**
     * Removes the six-character "base64" prefix that toSpreadJson adds; strings without it pass
     * through, so both forms can be decoded. A null argument throws NullPointerException.
     */
    public static String dealBase64Str(String spreadJson) {
        if (spreadJson.startsWith("base64")) {
            return spreadJson.substring(6);
        }
        return spreadJson;
    }


    /**
     * 从spread json中得到sheet对象。(默认sheet，不存在时取第一个sheet)
     *
     * @param object spread对象
     * @return sheet对象
     */
    public static JSONObject getSheetObject(JSONObject object) {
        // Looks up "Sheet1", falling back to the first sheet.
        return getSheetObject(object, DataAndJsonTranslator.DEFAULT_SHEET_NAME);
    }

    /**
     * 从spread json中得到sheet对象。(根据sheet名称，不存在时取第一个sheet)
     *
     * @param object    spread对象
     * @param sheetname sheet名称
     * @return sheet对象
     */
    public static JSONObject getSheetObject(JSONObject object, String sheetname) {
        // A null spread gives null, but a present spread must contain a non-empty "sheets" object,
        // because its first value is read before the name is checked.
        if (object == null) {
            return null;
        }

        if (null == sheetname) {
            sheetname = DataAndJsonTranslator.DEFAULT_SHEET_NAME;
        }
        JSONObject sheets = (JSONObject) object.get("sheets");
        // The first sheet is the fallback; with Feature.OrderedField, as fromSpreadJson parses,
        // "first" means first in document order.
        JSONObject sheet = (JSONObject) sheets.values().iterator().next();

        if (sheets.containsKey(sheetname)) {
            sheet = (JSONObject) sheets.get(sheetname);
        }
        return sheet;
    }


    /**
     * 从spread json中得到data对象的dataTable对象。这个对象中是有数据的。
     *
     * @param object    spread对象
     * @param sheetname sheet名称 可空
     * @return dataTable对象
     */
    public static JSONObject getDataTable(JSONObject object, String sheetname) {
        // Same sheet lookup as getSheetObject, then follows sheet.data.dataTable. Rows are keyed
        // by row-index strings, each mapping column-index strings to cell objects, as the later
        // scans read them.
        if (object == null) {
            return null;
        }

        if (null == sheetname) {
            sheetname = DataAndJsonTranslator.DEFAULT_SHEET_NAME;
        }
        JSONObject sheets = (JSONObject) object.get("sheets");
        JSONObject sheet = (JSONObject) sheets.values().iterator().next();

        if (sheets.containsKey(sheetname)) {
            sheet = (JSONObject) sheets.get(sheetname);
        }
        JSONObject data = (JSONObject) sheet.get("data");
        JSONObject dataTable = (JSONObject) data.get("dataTable");
        return dataTable;
    }

    /**
     * Returns the sheet's own "spans" array as held in the parsed object, so removals made by
     * getOutSideSpan change the spread JSON itself.
     */
    public static JSONArray getSpans(JSONObject object, String sheetname) {

        if (object == null) {
            return null;
        }

        if (null == sheetname) {
            sheetname = DataAndJsonTranslator.DEFAULT_SHEET_NAME;
        }
        JSONObject sheets = (JSONObject) object.get("sheets");
        JSONObject sheet = (JSONObject) sheets.values().iterator().next();

        if (sheets.containsKey(sheetname)) {
            sheet = (JSONObject) sheets.get(sheetname);
        }
        JSONArray data = (JSONArray) sheet.get("spans");
        return data;
    }

    /**
     * 解压缩模板
     */
    public static String unCompressSpreadJson(String spreadJson) {
        // Uses the configured template cell size as the limit.
        return unCompressSpreadJson(spreadJson, SpreadConfigUtils.getTemplateCellSize());
    }

    /**
     * 解压缩模板
     */
    public static String unCompressSpreadJson(String spreadJson, Integer maxCell) {
        // Returns an empty string for blank input and for any decode or decompress failure. Only
        // the KDBizException from the cell-limit check is rethrown, so an oversized template fails
        // loudly instead of looking empty.
        String uncompress = "";
        if (StringUtils.isBlank(spreadJson)) {
            return uncompress;
        }

        try {
            Stopwatch stopwatch = Stopwatch.createStarted();
            // Decodes Base64, decompresses with GZIPUtils.uncompress, and builds the text with the
            // platform default charset.
            uncompress = new String(GZIPUtils.uncompress(Base64.getDecoder().decode(dealBase64Str(spreadJson))));

            log.info("ParseSpreadJson uncompress compressLen:{} uncompressLen:{} cost:{}ms",
                    spreadJson.length(), uncompress.length(), stopwatch.elapsed(TimeUnit.MILLISECONDS));

            // 校验行列数
            stopwatch.reset();
            // The stopwatch is reset and restarted so the second log line times only the two regex
            // scans.
            stopwatch.start();

            long rowCount = getRowCountFromSpread(uncompress);
            long colCount = getColCountFromSpread(uncompress);

            log.info("ParseSpreadJson match rowCount:{} colCount:{} cost:{}ms",
                    rowCount, colCount, stopwatch.elapsed(TimeUnit.MILLISECONDS));

            // If either count key is missing its value is 0, the product is 0 and the check
            // passes.
            checkIsOverMaxCell(rowCount, colCount, maxCell);

        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "";
        }
        return uncompress;
    }

    /**
     * Multiplies in long so large counts cannot overflow int; for example, 100000 × 100000 =
     * 10^10. A null maxCell falls back to the configured size. Example: 1000 rows × 200 columns =
     * 200000 exceeds a limit of 100000, so a KDBizException naming 100000 is thrown.
     */
    private static void checkIsOverMaxCell(long rowCount, long colCount, Integer maxCell) {
        long cellCount = rowCount * colCount;
        int templateMaxCell = maxCell != null ? maxCell : SpreadConfigUtils.getTemplateCellSize();
        if (cellCount > templateMaxCell) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("单元格数超出最大限制：%1$s，请减少行或列。", "FixTemplateProcess_1", "epm-eb-spread"),
                    templateMaxCell));
        }
    }


    /**
     * 使用正则表达式提取 spreadJson 中的行列数
     */
    public static Pair<Integer, Integer> getRowColCountFromSpread(String spreadJson) {

        // 解压缩
        String uncompress = new String(GZIPUtils.uncompress(Base64.getDecoder().decode(dealBase64Str(spreadJson))));
        // Unlike unCompressSpreadJson, decode and decompress errors propagate here and no cell
        // limit is checked; a missing key gives 0.
        int rowCount = getRowCountFromSpread(uncompress);
        int colCount = getColCountFromSpread(uncompress);

        return Pair.of(rowCount, colCount);
    }

    /**
     * Returns 0 when "rowCount" is absent, or when the digits exceed int range: parseInt throws
     * NumberFormatException, which is logged and swallowed.
     */
    private static int getRowCountFromSpread(String spreadJson) {
        int rowCount = 0;
        try {
            Matcher rowMatcher = rowCountPattern.matcher(spreadJson);
            if (rowMatcher.find()) {
                rowCount = Integer.parseInt(rowMatcher.group(1));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return rowCount;
    }

    /**
     * Column counterpart of getRowCountFromSpread, with the same 0 fallback on absence or
     * overflow.
     */
    private static int getColCountFromSpread(String spreadJson) {
        int colCount = 0;
        try {
            Matcher colMatcher = colCountPattern.matcher(spreadJson);
            if (colMatcher.find()) {
                colCount = Integer.parseInt(colMatcher.group(1));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return colCount;
    }

    /**
     * 解析spread格式 数据
     */
    public static JSONObject fromSpreadJson(String spreadJson) {
        // Null gives null. Decompression applies the default cell limit, so an oversized template
        // throws KDBizException before parsing. OrderedField keeps key order for the first-sheet
        // fallback and for row iteration.
        if (null != spreadJson) {
            String uncompress = unCompressSpreadJson(spreadJson);
            Stopwatch stopwatch = Stopwatch.createStarted();
            JSONObject jsonObject = JSON.parseObject(uncompress, Feature.OrderedField);
            log.info("ParseSpreadJson toObj cost:{}ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
            return jsonObject;
        }
        return null;
    }

    /**
     * 解析spread格式 数据（未压缩）
     */
    public static JSONObject fromSpreadJsonIsNoCompress(String spreadJson, int maxCellSize) {
        // The text is already plain JSON, so the regex count check runs straight on it, rejecting
        // oversized input before the object tree is built.
        if (null != spreadJson) {
            long rowCount = getRowCountFromSpread(spreadJson);
            long colCount = getColCountFromSpread(spreadJson);
            checkIsOverMaxCell(rowCount, colCount, maxCellSize);

            Stopwatch stopwatch = Stopwatch.createStarted();
            JSONObject jsonObject = JSON.parseObject(spreadJson, Feature.OrderedField);
            log.info("ParseSpreadJson toObj cost:{}ms", stopwatch.elapsed(TimeUnit.MILLISECONDS));
            return jsonObject;
        }
        return null;
    }


    /**
     * 最外边一圈，是样式，而不是数据。把这部分样式替换到工作簿中。
     */
    public static void replaceElmentInfo(String serial, EBook eBook) {
        // An empty serial leaves the book untouched. Otherwise every change goes to sheet 0,
        // bounded by its real size and data-area start.
        if (StringUtils.isEmpty(serial)) {
            return;
        }
        Map<String, Object> outSideInfo = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(serial);
        Object style = outSideInfo.get("style");
        ISheet sheet = eBook.getSheet(0);
        int realMaxRows = sheet.getRealMaxRows();
        int realMaxCols = sheet.getRealMaxCols();
        int dimRowStart = sheet.getDimRowStart();
        int dimColStart = sheet.getDimColStart();

        // Cell styles apply only when "style" is a Map; other types are ignored.
        if (style instanceof Map) {
            replaceCellValueAndStyle((Map<String, JSONObject>) style, realMaxRows, realMaxCols, dimRowStart, dimColStart, eBook);
        }
        Object spans = outSideInfo.get("spans");

        // A span is skipped when it overlaps or lies inside the data rectangle, since that area
        // belongs to the data. A span crossing the real edge is clipped. Example: realMaxRows 10,
        // a span at row 8 with rowCount 5 (clear of the data columns) becomes rowCount 2. A span
        // at row 12 gives 10 − 12 = −2 and is dropped. Each span needs row, rowCount, col and
        // colCount, because their Integer sums unbox.
        if (spans instanceof JSONArray) {
            JSONArray templateSpans = (JSONArray) spans;

            for (Object templateSpan : templateSpans) {
                JSONObject jsonObject = (JSONObject) templateSpan;
                Integer row = jsonObject.getInteger("row");
                Integer rowCount = jsonObject.getInteger("rowCount");
                Integer col = jsonObject.getInteger("col");
                Integer colCount = jsonObject.getInteger("colCount");

                // 判断是否和表格有交集。
                boolean overlap = isOverlapOrContained(row, col, (row + rowCount), (col + colCount), dimRowStart,
                        dimColStart,
                        realMaxRows, realMaxCols);

                if (overlap) {
                    continue;
                }
                if (row + rowCount > realMaxRows) {
                    rowCount = realMaxRows - row;
                    if (rowCount < 1) {
                        continue;
                    }
                }

                if (col + colCount > realMaxCols) {
                    colCount = realMaxCols - col;
                    if (colCount < 1) {
                        continue;
                    }
                }

                // The span is set only on its top-left cell; if sheet 0 has no cell there, the
                // span is lost.
                ECell eCell = sheet.getECell(row, col);
                if (eCell != null) {
                    eCell.setSpanInfo(new ESpanInfo(row, col, rowCount, colCount));
                }
            }
        }

        // 共享公式回填到sheet
        Object sharedFormulas = outSideInfo.get("sharedFormulas");
        // Shared formulas go back only when the sheet is an ESheet and the stored value is a
        // JSONObject.
        if (sharedFormulas instanceof JSONObject && sheet instanceof ESheet) {
            ((ESheet) sheet).setSharedFormulas((JSONObject) sharedFormulas);
        }

        // Restores the spread version recorded by getOutsideDataAreaInfo onto the book.
        Object version = outSideInfo.get("version");
        if (version instanceof String) {
            eBook.setSpreadVersion((String) version);
        }
    }

    /**
     * 替换单元格的样式、值和公式。
     *
     * @param style       单元格信息
     * @param rowCount    行数
     * @param columnCount 列数
     */
    private static void replaceCellValueAndStyle(Map<String, JSONObject> style, Integer rowCount,
                                                 Integer columnCount, Integer dimRowStart, Integer dimColStart, EBook eBook) {

        // Writes style, value and formula for cells outside the data area. Rows at or beyond
        // rowCount and columns at or beyond columnCount are skipped, as is any cell with row ≥
        // dimRowStart and column ≥ dimColStart. Example: with starts 3 and 4, cell (5,6) is
        // skipped, while (5,2) and (1,6) are written.
        for (Map.Entry<String, JSONObject> rowEntry : style.entrySet()) {
            String r = rowEntry.getKey();
            if (Integer.parseInt(r) >= rowCount) {
                continue;
            }
            // 在数据区域内，披露列引用无需替换
            boolean rowInDataArea = Integer.parseInt(r) >= dimRowStart;

            JSONObject columns = rowEntry.getValue();
            for (Map.Entry<String, Object> columnEntry : columns.entrySet()) {
                String c = columnEntry.getKey();
                if (Integer.parseInt(c) >= columnCount) {
                    continue;
                }

                // 在数据区域内，披露列引用无需替换
                if (rowInDataArea && Integer.parseInt(c) >= dimColStart) {
                    continue;
                }

                // Cells from sheet 0 are cast to StyleCell, so that sheet must supply StyleCell
                // instances.
                JSONObject templateInfo = (JSONObject) columnEntry.getValue();
                if (templateInfo != null) {
                    StyleCell eCell = (StyleCell) eBook.getSheet(0).getECell(Integer.parseInt(r),
                            Integer.parseInt(c));

                    // Each part is applied only when present: a non-JSON style, a null value or a
                    // null formula leaves the cell's current setting.
                    Object cellStyle = templateInfo.get("style");
                    if (eCell != null && cellStyle instanceof JSONObject) {
                        eCell.setJsonObject((JSONObject) cellStyle);
                    }
                    Object value = templateInfo.get("value");

                    if (eCell != null && value != null) {
                        eCell.setValue(value);
                    }
                    if (eCell != null) {
                        Object formula = templateInfo.get("formula");
                        if (Objects.nonNull(formula)) {
                            eCell.setFormula(formula);
                        }
                    }
                }
            }
        }
    }


    /**
     * 压缩
     */
    public static String toSpreadJson(JSONObject object) {
        // Inverse of unCompressSpreadJson: serializes the object, gzips it, Base64-encodes it and
        // adds the "base64" prefix that dealBase64Str strips.
        byte[] bb = Base64.getEncoder().encode(GZIPUtils.compress(object.toJSONString()));
        String bbs = new String(bb);
        return "base64" + bbs;
    }

    /**
     * 获得spread主表里单元格的锁定和换行参数。
     */
    public static Pair<List<Integer[]>, List<Integer[]>> getLockedAndWordWrapPair(JSONObject spreadJson) {

        // Scans the dataTable of "Sheet1" or the first sheet and returns null when there is none.
        // It collects [row, col] pairs whose style has locked or wordWrap equal to Boolean.TRUE; a
        // string "true" does not count. List order follows dataTable order.
        JSONObject dataTable = getDataTable(spreadJson, DEFAULT_SHEET_NAME);
        if (null != dataTable) {
            List<Integer[]> lockedRowCols = new LinkedList<>();
            List<Integer[]> wordWrapCells = new LinkedList<>();

            for (Map.Entry<String, Object> rowEntry : dataTable.entrySet()) {
                Integer r = Integer.valueOf(rowEntry.getKey());
                JSONObject columns = (JSONObject) rowEntry.getValue();
                for (Map.Entry<String, Object> columnEntry : columns.entrySet()) {
                    Integer c = Integer.valueOf(columnEntry.getKey());
                    JSONObject column = (JSONObject) columnEntry.getValue();
                    JSONObject style;
                    if ((style = column.getJSONObject("style")) != null) {
                        if (style.get("locked") != null &&
                                Boolean.TRUE.equals(style.get("locked"))) {
                            lockedRowCols.add(new Integer[]{r, c});
                        }
                        if (style.get("wordWrap") != null &&
                                Boolean.TRUE.equals(style.get("wordWrap"))) {
                            wordWrapCells.add(new Integer[]{r, c});
                        }
                    }
                }
            }
            return Pair.of(lockedRowCols, wordWrapCells);
        }
        return null;
    }

    /**
     * 取数据区域外部信息
     */
    public static Map<String, Object> getOutsideDataAreaInfo(JSONObject jsonObject, int dimRowStart, int dimColStart,
                                                             int realMaxRows, int realMaxCols) {
        // The style and span helpers remove data-area entries from jsonObject itself, and the
        // returned map holds references into it. A caller that still needs the full spread must
        // not reuse this object.
        Map<String, Object> result = new HashMap<>();
        result.put("style", getOutSideStyle(jsonObject, dimRowStart, dimColStart, realMaxRows, realMaxCols));
        result.put("spans", getOutSideSpan(jsonObject, dimRowStart, dimColStart, realMaxRows, realMaxCols));
        // 记录spread版本号
        String version = jsonObject.getString("version");
        if (version != null) {
            result.put("version", version);
        }

        // Shared formulas come from the default or first sheet; an empty object is left out of the
        // result.
        JSONObject sheetObj = getSheetObject(jsonObject);
        if (sheetObj != null) {
            Object sharedFormulasObj = sheetObj.get("sharedFormulas");
            if (sharedFormulasObj instanceof JSONObject) {
                // 原始 sharedFormula
                JSONObject sfObj = (JSONObject) sharedFormulasObj;
                if (!sfObj.isEmpty()) {
                    result.put("sharedFormulas", sfObj);
                }
            }
        }
        return result;
    }

    /**
     * Removes from the sheet's live spans array every span that overlaps or lies inside the data
     * rectangle, then returns that same array, which is null if the sheet has no spans. Removal
     * happens in a second pass so the array is not changed while it is being iterated. Example:
     * with data rows 3–10 and columns 4–12, a span at row 2 with rowCount 2, col 5 and colCount 1
     * overlaps and is removed.
     */
    public static JSONArray getOutSideSpan(JSONObject jsonObject, int dimRowStart, int dimColStart, int realMaxRows,
                                           int realMaxCols) {
        JSONArray jsonArray = getSpans(jsonObject, DEFAULT_SHEET_NAME);

        if (null != jsonArray) {
            List<JSONObject> needRemove = new ArrayList<>(jsonArray.size());
            for (Object o : jsonArray) {
                JSONObject object = (JSONObject) o;
                Integer row = object.getInteger("row");
                Integer rowCount = object.getInteger("rowCount");
                Integer col = object.getInteger("col");
                Integer colCount = object.getInteger("colCount");

                // 判断是否和表格有交集。
                boolean overlap = isOverlapOrContained(row, col, (row + rowCount), (col + colCount), dimRowStart,
                        dimColStart,
                        realMaxRows, realMaxCols);
                if (overlap) {
                    needRemove.add(object);
                }
            }
            if (CollectionUtils.isNotEmpty(needRemove)) {
                for (JSONObject removeIndex : needRemove) {
                    jsonArray.remove(removeIndex);
                }
            }
        }
        return jsonArray;
    }

    /**
     * For each row, deletes cells inside the inclusive data rectangle from the live row object.
     * The row is kept if no cell was inside, or if cells remain after deletion. Example: with rows
     * 3–10 and columns 4–12, row "5" holding columns "1" and "6" keeps only "1"; a row holding
     * only "6" is dropped; row "0" is kept whole. The HashMap result does not keep row order.
     */
    public static Map<String, JSONObject> getOutSideStyle(JSONObject jsonObject, int dimRowStart, int dimColStart,
                                                          int realMaxRows, int realMaxCols) {
        JSONObject dataTable = getDataTable(jsonObject, DEFAULT_SHEET_NAME);
        Map<String, JSONObject> styleObject = new HashMap<>(16);
        if (null != dataTable) {
            for (Map.Entry<String, Object> rowEntry : dataTable.entrySet()) {
                Integer r = Integer.valueOf(rowEntry.getKey());
                JSONObject columns = (JSONObject) rowEntry.getValue();
                List<Object> needRemove = new ArrayList<>(columns.entrySet().size());

                boolean isInDataRange = false;
                for (Map.Entry<String, Object> columnEntry : columns.entrySet()) {
                    Integer c = Integer.valueOf(columnEntry.getKey());
                    boolean inRange = isInRange(r, c, dimRowStart, dimColStart, realMaxRows, realMaxCols);
                    if (inRange) {
                        needRemove.add(columnEntry.getKey());
                        isInDataRange = true;
                    }
                }
                if (CollectionUtils.isNotEmpty(needRemove)) {
                    for (Object object : needRemove) {
                        columns.remove(object);
                    }
                    if (columns.size() > 0) {
                        styleObject.put(rowEntry.getKey(), columns);
                    }
                }

                if (!isInDataRange) {
                    styleObject.put(rowEntry.getKey(), columns);
                }
            }
        }
        return styleObject;
    }

    /**
     * Both bounds are inclusive, so a point equal to the end corner, such as (10,12) with end
     * (10,12), is in range.
     */
    public static boolean isInRange(int pointX, int pointY, int rangeStartX, int rangeStartY, int rangeEndX,
                                    int rangeEndY) {
        return pointX >= rangeStartX && pointY >= rangeStartY
                && pointX <= rangeEndX && pointY <= rangeEndY;
    }

    /**
     * Takes rectangle 1 from (x1,y1) to (x2,y2) and rectangle 2 from (x3,y3) to (x4,y4). The
     * overlap test is strict, so rectangles that only touch do not count: (0,0)-(3,4) against
     * (3,4)-(10,12) gives false. The containment test catches flat rectangles the strict test
     * misses: (3,5)-(3,6) fails x2 > x3 but lies inside (3,4)-(10,12).
     */
    public static boolean isOverlapOrContained(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // 判断两个矩形是否有交集
        boolean isOverlap = (x1 < x4 && x2 > x3 && y1 < y4 && y2 > y3);

        // 判断矩形1是否被矩形2包含
        boolean isContained = (x1 >= x3 && y1 >= y3 && x2 <= x4 && y2 <= y4);

        return isOverlap || isContained;
    }

    /**
     * 用源的行列分组替换到目标中。
     */
    public static String replaceOutlineElements(String sourceSerial, String targetSerial) {
        // A null source or target returns the target unchanged. Otherwise, for each outline key
        // whose source "items" is non-empty, the source value is copied into the target sheet.
        // Target outlines for keys absent from the source stay as they are. Any exception,
        // including the cell-limit KDBizException raised while decompressing, is logged and the
        // original target string is returned.
        if (sourceSerial == null || targetSerial == null) {
            return targetSerial;
        }

        Set<String> elements = new HashSet<>(2);
        try {
            JSONObject sourceJsonObject = fromSpreadJson(sourceSerial);
            JSONObject sourceSheet = getSheetObject(sourceJsonObject);
            if (sourceSheet == null) {
                return targetSerial;
            }

            JSONObject outlines = null;
            // Each outline value must be a JSONObject whose "items" is a JSONArray; any other type
            // fails the cast and ends in the catch.
            for (String e : new String[]{ROWOUTLINES, COLUMNOUTLINES}) {
                if ((outlines = (JSONObject) sourceSheet.get(e)) != null) {
                    JSONArray outlineItems = (JSONArray) outlines.get("items");

                    if (outlineItems != null && outlineItems.size() > 0) {
                        elements.add(e);
                    }
                }
            }

            if (elements.isEmpty()) {
                return targetSerial;
            }

            JSONObject targetJsonObject = fromSpreadJson(targetSerial);
            JSONObject targetSheet = getSheetObject(targetJsonObject);
            if (targetSheet == null) {
                return targetSerial;
            }

            // When nothing changed, the input string is returned as is, so the target is not
            // recompressed.
            boolean replaced = false;
            for (String element : elements) {
                Object sourceElement = sourceSheet.get(element);
                Object targetElement = targetSheet.get(element);

                if (targetElement != null && sourceElement != null) {
                    targetSheet.replace(element, sourceElement);
                    replaced = true;
                } else if (targetElement == null && sourceElement != null) {
                    targetSheet.put(element, sourceElement);
                    replaced = true;
                } else if (targetElement != null && sourceElement == null) {
                    targetSheet.remove(element);
                    replaced = true;
                }
            }
            if (!replaced) {
                return targetSerial;
            }

            return toSpreadJson(targetJsonObject);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return targetSerial;
    }

    /**
     * 判断模板中是否有行列分组。
     */
    public static boolean templateHasOutLineElements(String serial) {
        // True when the default or first sheet has a non-empty "items" array under either outline
        // key. Unlike replaceOutlineElements there is no catch here, so decompression limit errors
        // reach the caller.
        if (StringUtils.isEmpty(serial)) {
            return false;
        }
        Set<String> elements = new HashSet<>(2);
        JSONObject sourceJsonObject = fromSpreadJson(serial);
        JSONObject sourceSheet = getSheetObject(sourceJsonObject);

        if (sourceSheet == null) {
            return false;
        }
        JSONObject outlines = null;
        for (String e : new String[]{ROWOUTLINES, COLUMNOUTLINES}) {
            if ((outlines = (JSONObject) sourceSheet.get(e)) != null) {
                JSONArray outlineItems = (JSONArray) outlines.get("items");

                if (outlineItems != null && outlineItems.size() > 0) {
                    elements.add(e);
                }
            }
        }
        return !elements.isEmpty();
    }

    /**
     * Reads the counts from the parsed default or first sheet rather than by regex. It returns
     * null unless both keys are present, and passes columnCount first and rowCount second to the
     * Point constructor.
     */
    public static Point getSpreadRowAndColCount(JSONObject spreadJson) {
        if (spreadJson == null) {
            return null;
        }
        JSONObject sheets = getSheetObject(spreadJson);
        if (sheets != null && sheets.containsKey("rowCount") &&
                sheets.containsKey("columnCount")) {
            Point point = new Point(sheets.getInteger("columnCount"), sheets.getInteger("rowCount"));
            return point;
        }
        return null;
    }
}
