/*
 * Serializable dimension record as quoted by a template. It holds its identifying texts, a
 * sequence number and the Member objects it quotes, in a final list that the dimension owns and
 * exposes live.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A dimension quoted by a template, with the members it quotes (not the model-cache entry).
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String name;
    private String shortNumber;
    private String memberModel;
    /**
     * Stored as given; nothing here sorts by seq or checks that it is unique.
     */
    private int seq;
    /**
     * Never replaced, so getMembers always returns this same list. Additions through it or through
     * add() are both seen, and duplicates and nulls are kept.
     */
    private final List<Member> members = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<Member> getMembers() {
        return members;
    }

    /** Adds a member (may be null) to the dimension. */
    public void add(Member member) {
        // No check is made that the member was built with this dimension; only the Member
        // constructor sets that back-reference.
        members.add(member);
    }
}
