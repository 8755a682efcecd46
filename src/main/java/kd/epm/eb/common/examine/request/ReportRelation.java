/*
 * Holds the member tuples of one report axis, with the dimension numbers that fix the slot order
 * of each tuple. Callers set the dimension numbers, append tuples, and then read them back through
 * the live list.
 */
package kd.epm.eb.common.examine.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The member tuples of a report axis: each tuple holds one member number per dimension, in the order of dimNumbers.
 */
public class ReportRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Slot i of every tuple in memberRelationList belongs to dimNumbers[i]. The array is stored as
     * given, without a copy.
     */
    private String[] dimNumbers;
    private List<String[]> memberRelationList = new ArrayList<>();

    public void setDimNumbers(String[] dimNumbers) {
        this.dimNumbers = dimNumbers;
    }

    /** @return the live, mutable list of tuples */
    public List<String[]> getMemberRelationList() {
        return memberRelationList;
    }

    /** Appends one tuple ordered like dimNumbers; a slot may be null. */
    public void addMemberRelation(String[] memberRelation) {
        memberRelationList.add(memberRelation);
    }
}
