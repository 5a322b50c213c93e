/*
 * Holds one rule's two lists of MSA entries, local and flow, plus a mirror flag, as an object the
 * GigaSpaces space persists and routes by rule id. Both lists are kept in descending bidprice
 * order: the list setters sort on assignment, and the getters and string forms sort again in place
 * before returning. Fluent methods return this for chaining, and the ensure methods create an
 * empty list on first use so the add methods never meet a null list. The string setters parse the
 * "bid,pct|bid,pct" text form and append the pairs.
 */
package com.aa.rm.helios.optimizer.rules;

import com.gigaspaces.annotation.pojo.SpaceClass;
import com.gigaspaces.annotation.pojo.SpaceExclude;
import com.gigaspaces.annotation.pojo.SpaceId;
import com.gigaspaces.annotation.pojo.SpaceRouting;
import com.gigaspaces.annotation.pojo.SpaceStorageType;
import com.gigaspaces.metadata.StorageType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

@SpaceClass(persist = true)
public class FullOverrideRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private UUID ruleId;
    private List<MsaEntry> localMsaList;
    private List<MsaEntry> flowMsaList;
    private Boolean mirror;

    /**
     * The cast to an intersection with Serializable makes the lambda itself serializable, which
     * this instance field needs because the class is Serializable. Reversing it sorts highest
     * bidprice first, so bidprices 10, 30, 20 become 30, 20, 10.
     */
    private Comparator<MsaEntry> compareByBidprice =
            (Comparator<MsaEntry> & Serializable)(o1, o2) -> o1.getBidprice().compareTo(o2.getBidprice());

    public FullOverrideRule() {
    }

    //public constructors
    public FullOverrideRule(MasterRule masterRule) {
        this();
        ruleId(masterRule.getRuleId());
    }

    public FullOverrideRule(UUID ruleId) {
        this();
        ruleId(ruleId);
    }

    /**
     * The rule id is set first through this(masterRule), then the lists go through the setters so
     * they are sorted on arrival.
     */
    public FullOverrideRule(MasterRule masterRule, List<MsaEntry> localMsaList, List<MsaEntry> flowMsaList) {
        this(masterRule);
        localMsaList(localMsaList).flowMsaList(flowMsaList);
    }

    public FullOverrideRule(UUID ruleId, List<MsaEntry> localMsaList, List<MsaEntry> flowMsaList) {
        this(ruleId);
        localMsaList(localMsaList).flowMsaList(flowMsaList);
    }

    /**
     * Replaces only a null list and keeps an existing one. The getter call also sorts the current
     * list in place.
     */
    public FullOverrideRule ensureLocalMsaList() {
        if (null == getLocalMsaList()) {
            setLocalMsaList(new ArrayList<MsaEntry>());
        }
        return this;
    }

    public FullOverrideRule ensureFlowMsaList() {
        if (null == getFlowMsaList()) {
            setFlowMsaList(new ArrayList<MsaEntry>());
        }
        return this;
    }

    /**
     * Sets the field to null so the ensure call installs a fresh empty list. The old list object
     * is dropped rather than emptied, so anyone holding it still sees its entries.
     */
    public FullOverrideRule clearLocalMsaList() {
        localMsaList(null).ensureLocalMsaList();
        return this;
    }

    public FullOverrideRule clearFlowMsaList() {
        flowMsaList(null).ensureFlowMsaList();
        return this;
    }

    /**
     * The ensure call sorts the list before the new entry is appended at the end. The list stays
     * unsorted until the next getter call.
     */
    public FullOverrideRule addLocalMsaEntry(Float bidprice, Float MsaPercent) {
        ensureLocalMsaList();
        getLocalMsaList().add(
                new MsaEntry(bidprice, MsaPercent));
        return this;
    }

    public FullOverrideRule addLocalMsaEntry(Integer bidprice, Integer MsaPercent) {
        ensureLocalMsaList();
        getLocalMsaList().add(
                new MsaEntry(bidprice, MsaPercent));
        return this;
    }

    public FullOverrideRule addLocalMsaEntry(String localMsaData) {
        ensureLocalMsaList();
        getLocalMsaList().add(new MsaEntry(localMsaData));
        return this;
    }

    public FullOverrideRule addFlowMsaEntry(Float bidprice, Float MsaPercent) {
        ensureFlowMsaList();
        getFlowMsaList().add(
                new MsaEntry(bidprice, MsaPercent));
        return this;
    }

    public FullOverrideRule addFlowMsaEntry(Integer bidprice, Integer MsaPercent) {
        ensureFlowMsaList();
        getFlowMsaList().add(
                new MsaEntry(bidprice, MsaPercent));
        return this;
    }

    public FullOverrideRule addFlowMsaEntry(String msaData) {
        ensureFlowMsaList();
        getFlowMsaList().add(new MsaEntry(msaData));
        return this;
    }

    /**
     * The rule id is both the space identity and the routing key, so it decides which partition
     * stores the object.
     */
    @SpaceId
    @SpaceRouting
    public UUID getRuleId() {
        return ruleId;
    }

    public void setRuleId(UUID ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on malformed text.
     */
    public void setRuleId(String ruleId) {
        this.ruleId = UUID.fromString(ruleId);
    }

    public FullOverrideRule ruleId(UUID ruleId) {
        setRuleId(ruleId);
        return this;
    }

    /**
     * Sorting here changes the stored list on every read, not just the returned view.
     */
    @SpaceStorageType(storageType = StorageType.BINARY)
    public List<MsaEntry> getLocalMsaList() {
        if (localMsaList != null) {
            Collections.sort(localMsaList, compareByBidprice.reversed());
        }
        return localMsaList;
    }

    /**
     * Kept out of the space schema. Returns an empty string for a null or empty list; otherwise it
     * joins entries as "bid,pct" with "|", highest bidprice first.
     */
    @SpaceExclude
    public String getLocalMsaListAsString() {
        String localList = "";
        if (localMsaList != null) {
            Collections.sort(localMsaList, compareByBidprice.reversed());
        } else {
            return localList;
        }

        for(MsaEntry msaEntry : localMsaList) {
            if(localList.length() == 0){
                localList = localList + msaEntry.getBidprice() + "," + msaEntry.getMsaPercent();
            }
            else {
                localList = localList + "|" + msaEntry.getBidprice() + "," + msaEntry.getMsaPercent();
            }
        }

        return localList;
    }

    /**
     * Sorts the caller's list in place and keeps that same reference, so the caller's later
     * changes show up here.
     */
    public void setLocalMsaList(List<MsaEntry> localMsaList) {
        if (localMsaList != null)
            Collections.sort(localMsaList, compareByBidprice.reversed());
        this.localMsaList = localMsaList;
    }

    /**
     * Appends to any existing entries rather than replacing them. Each pair is read as two
     * Integers, so non-integer text, including an empty input string, throws
     * NumberFormatException. A pair without a comma throws ArrayIndexOutOfBoundsException.
     */
    public void setLocalMsaList(String listOfLocalMsaValues) {
        String[] valuesArray = listOfLocalMsaValues.split("\\|");
        for (String pairOfMsaValues : valuesArray) {
            String[] values = pairOfMsaValues.split(",");
            addLocalMsaEntry(new Integer(values[0]), new Integer(values[1]));
        }
    }

    /**
     * Parses the same "bid,pct|bid,pct" form as the local setter and appends to the flow list,
     * with the same exceptions.
     */
    public void setFlowMsaList(String listOfFlowMsaValues) {
        String[] valuesArray = listOfFlowMsaValues.split("\\|");
        for (String pairOfMsaValues : valuesArray) {
            String[] values = pairOfMsaValues.split(",");
            addFlowMsaEntry(new Integer(values[0]), new Integer(values[1]));
        }
    }

    public FullOverrideRule localMsaList(List<MsaEntry> localMsaList) {
        setLocalMsaList(localMsaList);
        return this;
    }

    @SpaceStorageType(storageType = StorageType.BINARY)
    public List<MsaEntry> getFlowMsaList() {
        if (flowMsaList != null) {
            Collections.sort(flowMsaList, compareByBidprice.reversed());
        }
        return flowMsaList;
    }

    @SpaceExclude
    public String getFlowMsaListAsString() {
        String flowList = "";
        if (flowMsaList != null) {
            Collections.sort(flowMsaList, compareByBidprice.reversed());
        } else {
            return flowList;
        }

        for(MsaEntry msaEntry : flowMsaList) {
            if(flowList.length() == 0){
                flowList = flowList + msaEntry.getBidprice() + "," + msaEntry.getMsaPercent();
            }
            else {
                flowList = flowList + "|" + msaEntry.getBidprice() + "," + msaEntry.getMsaPercent();
            }
        }

        return flowList;
    }

    public void setFlowMsaList(List<MsaEntry> flowMsaList) {
        if (flowMsaList != null)
            Collections.sort(flowMsaList, compareByBidprice.reversed());
        this.flowMsaList = flowMsaList;
    }

    public FullOverrideRule flowMsaList(List<MsaEntry> flowMsaList) {
        setFlowMsaList(flowMsaList);
        return this;
    }

    public Boolean getMirror() {
        return mirror;
    }

    public void setMirror(Boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Prints the fields directly, so the lists appear in their current stored order without a
     * fresh sort.
     */
    @Override
    public String toString() {
        return "FullOverrideRule{" +
                "ruleId=" + ruleId +
                ", localMsaList=" + localMsaList +
                ", flowMsaList=" + flowMsaList +
                ", mirror=" + mirror +
                '}';
    }
}
