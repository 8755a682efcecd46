/*
 * Converts style objects into the nested map and list structure sent with the set-cell-style
 * command. Areas keep their order, and every map is a LinkedHashMap, so the keys come out in the
 * order they are put.
 */
package kd.epm.eb.spread.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;

/**
 * Helpers that build the payloads of spread control commands.
 */
public class SpreadContainer {

    /**
     * 样式条件组装: builds the payload of the set-cell-style command. Each area style becomes
     * {"range": [{r, c, rc, cc}, ...], "style": {...}}, where the style holds only the fields that
     * are set (keys as in {@link CellStyleInfo}: bls, blc, bkc, frc, fm, va, ha, l, ww, stf, ti, f,
     * td; va and ha -1 mean "not set").
     * @param styles the area styles
     * @return the list of payload entries, or null when there is nothing to send
     */
    public static Object packageAreaStyles(List<AreasStyle> styles) {
        // Null input and empty input both yield null, never an empty list.
        if (styles == null || styles.isEmpty()) {
            return null;
        }
        List<Map<String, Object>> result = new ArrayList<>(styles.size());
        for (AreasStyle areasStyle : styles) {
            // getRange() and getStyle() are read without null checks, so every AreasStyle must
            // carry both.
            List<Map<String, Object>> range = new ArrayList<>(areasStyle.getRange().size());
            for (CellArea area : areasStyle.getRange()) {
                Map<String, Object> a = new LinkedHashMap<>(4);
                a.put("r", area.getR());
                a.put("c", area.getC());
                a.put("rc", area.getRc());
                a.put("cc", area.getCc());
                range.add(a);
            }
            Map<String, Object> entry = new LinkedHashMap<>(2);
            entry.put("range", range);
            // For example, one area CellArea(3, 0, 7, 2) with only bkc set, va -1 and ha 1 gives
            // {"range": [{"r": 3, "c": 0, "rc": 7, "cc": 2}], "style": {"bkc": its value, "ha":
            // 1}}.
            entry.put("style", packageStyle(areasStyle.getStyle()));
            result.add(entry);
        }
        return result;
    }

    private static Map<String, Object> packageStyle(CellStyleInfo style) {
        Map<String, Object> s = new LinkedHashMap<>(16);
        putIfSet(s, "bls", style.getBls());
        putIfSet(s, "blc", style.getBlc());
        putIfSet(s, "bkc", style.getBkc());
        putIfSet(s, "frc", style.getFrc());
        putIfSet(s, "fm", style.getFm());
        if (style.getVa() != -1) {
            s.put("va", style.getVa());
        }
        if (style.getHa() != -1) {
            s.put("ha", style.getHa());
        }
        // isL reports an unset lock as false; only a lock that is on is sent
        if (Boolean.TRUE.equals(style.isL())) {
            s.put("l", true);
        }
        // ww and stf go through putIfSet, so unlike l they are sent whenever they are non-null,
        // including when false.
        putIfSet(s, "ww", style.isWw());
        putIfSet(s, "stf", style.isStf());
        putIfSet(s, "ti", style.getTi());
        putIfSet(s, "f", style.getF());
        putIfSet(s, "td", style.getTd());
        return s;
    }

    /**
     * Drops null values, so fields that are not set never appear in the style map.
     */
    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
