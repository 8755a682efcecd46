package kd.epm.eb.spread.command.lockcontroller;

import java.io.Serializable;

/**
 * A lock control adds the cells it locks to the context's lock cells after a report is built.
 */
public interface ISpreadLockControl extends Serializable {

    /**
     * @return the key that names this lock control
     */
    String getLockKey();

    /**
     * Adds the cells this control locks to {@link SpreadLockContext#getLockCells()}.
     * @param spreadLockContext the shared lock context
     */
    void control(SpreadLockContext spreadLockContext);
}
