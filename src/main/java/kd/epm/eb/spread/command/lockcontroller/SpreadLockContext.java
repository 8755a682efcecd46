/*
 * Carries what lock controls need while a report's locks are worked out. The spread manager and
 * template are fixed at construction, and a caller may supply a read-only settings map. Every
 * control writes into one lock map, so the results of all controls accumulate in a single place.
 */
package kd.epm.eb.spread.command.lockcontroller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * Shared, mutable state handed to each lock control: the built report, its template and the
 * cells locked so far (row to locked columns). Controls add to the live lock map.
 */
public class SpreadLockContext {

    private final IEbSpreadManager ebSpreadManager;

    private final ITemplateModel templateModel;

    /**
     * Read-only settings of the template: row/column partition number to its settings
     * (dimension number to member numbers); null until built.
     */
    private Map<String, List<Map<String, Set<String>>>> rowColReadOnlySettingMap;

    /**
     * Locked cells: row to locked columns.
     */
    private final Map<Integer, Set<Integer>> lockCells = new HashMap<>(16);

    /**
     * Both references are stored as given: nothing here checks them for null, and neither can be
     * replaced afterwards.
     */
    public SpreadLockContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel) {
        this.ebSpreadManager = ebSpreadManager;
        this.templateModel = templateModel;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    /**
     * Returns null unless the setter has supplied the map, so readers must handle the null case.
     */
    public Map<String, List<Map<String, Set<String>>>> getRowColReadOnlySettingMap() {
        return rowColReadOnlySettingMap;
    }

    /**
     * Hands settings that are already built to the controls, which then skip querying them.
     */
    public void setRowColReadOnlySettingMap(Map<String, List<Map<String, Set<String>>>> rowColReadOnlySettingMap) {
        this.rowColReadOnlySettingMap = rowColReadOnlySettingMap;
    }

    /**
     * @return the live map of locked cells (row to columns), never null
     */
    public Map<Integer, Set<Integer>> getLockCells() {
        // The same map instance is returned on every call, so an entry added by one control is
        // seen by every later reader.
        return lockCells;
    }
}
