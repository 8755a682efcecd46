/*
 * Adds no state and only passes the manager to the base context; controlFix takes this type, which
 * keeps it apart from the dynamic path.
 */
package kd.epm.eb.spread.command.stylecontroller;

import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * The style-control state of a fixed (multi-area) template's report.
 */
public class FixSpreadStyleControlContext extends SpreadStyleControlContext {

    public FixSpreadStyleControlContext(final IEbSpreadManager ebSpreadManager) {
        super(ebSpreadManager);
    }
}
