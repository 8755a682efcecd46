package kd.epm.eb.common.permission;

/**
 * Member permissions of the current user.
 */
public interface IMemberPermCache {

    /**
     * @return true when the current user has no permission on the member in that view
     */
    boolean isNoperm(String dimNumber, String memberNumber, Long viewId);
}
