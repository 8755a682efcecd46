/*
 * Both hooks are default no-ops, so an implementation overrides only the path it serves, and a
 * call on the other path leaves the context unchanged.
 */
package kd.epm.eb.spread.command.stylecontroller;

/**
 * A style control adds area styles to the context after a report is built. A control of a
 * dynamic report overrides {@link #control}, one of a fixed (multi-area) report overrides
 * {@link #controlFix}; the other one does nothing.
 */
public interface ISpreadStyleControl {

    default void control(SpreadStyleControlContext styleControlContext) {
        // not applicable to this control
    }

    default void controlFix(FixSpreadStyleControlContext styleControlContext) {
        // not applicable to this control
    }
}
