/*
 * Holds localMin, localMax, flowMin and flowMax for one departure date, linked to a MasterRule
 * through its ruleId. Each instance has its own random id as the space key. ruleId is both the
 * routing value and an equality index, so all limits of a rule share the routing value of that
 * MasterRule. Integer and Float overloads set each limit, with Float values truncated to int, and
 * the fluent methods return this for chaining. getDOW and matchesDOW compare the date's ISO
 * weekday number with a MasterRule dow string.
 */
package com.aa.rm.helios.optimizer.rules;

import com.gigaspaces.annotation.pojo.SpaceClass;
import com.gigaspaces.annotation.pojo.SpaceExclude;
import com.gigaspaces.annotation.pojo.SpaceId;
import com.gigaspaces.annotation.pojo.SpaceIndex;
import com.gigaspaces.annotation.pojo.SpaceRouting;
import com.gigaspaces.metadata.index.SpaceIndexType;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

@SpaceClass(persist = true)
public class MinMaxRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Space key. Every constructor except the no-arg one assigns a fresh random UUID.
     */
    private UUID id;
    private UUID ruleId;
    /**
     * Date as a yyyymmdd integer, which getDOW parses.
     */
    private Integer ruleDepartureDate;
    private Integer localMin;
    private Integer localMax;
    private Integer flowMin;
    private Integer flowMax;
    
    private Boolean mirror;

    public MinMaxRule() {
    }

    /**
     * Copies only the master's ruleId. A null masterRule throws NullPointerException.
     */
    public MinMaxRule(MasterRule masterRule) {
        this();
        this.ruleId(masterRule.getRuleId()).id();
        this.mirror = true;
    }

    public MinMaxRule(UUID ruleId) {
        this();
        this.ruleId(ruleId).id();
        this.mirror = true;
    }

    /**
     * Unlike the other argument constructors, this one leaves ruleId null. Call ruleId(...) to
     * link these limits to a MasterRule.
     */
    public MinMaxRule(Integer ruleDepartureDate, Integer localMin, Integer localMax, Integer flowMin, Integer flowMax) {
        this();
        this.ruleDepartureDate(ruleDepartureDate)
            .localMin(localMin)
            .localMax(localMax)
            .flowMin(flowMin)
            .flowMax(flowMax)
            .id();
        this.mirror = true;
    }

    public MinMaxRule(UUID ruleId, Integer ruleDepartureDate, Integer localMin, Integer localMax, Integer flowMin, Integer flowMax) {
        this(ruleId);
        this.ruleDepartureDate(ruleDepartureDate)
            .localMin(localMin)
            .localMax(localMax)
            .flowMin(flowMin)
            .flowMax(flowMax);
        this.mirror = true;
    }

    /**
     * Float limits go through the Float setters, so each is truncated toward zero and a null
     * leaves that limit null.
     */
    public MinMaxRule(UUID ruleId, Integer ruleDepartureDate, Float localMin, Float localMax, Float flowMin, Float flowMax) {
        this(ruleId);
        this.ruleDepartureDate(ruleDepartureDate)
            .localMin(localMin)
            .localMax(localMax)
            .flowMin(flowMin)
            .flowMax(flowMax);
        this.mirror = true;
    }

    public MinMaxRule(MasterRule masterRule, Integer ruleDepartureDate, Integer localMin, Integer localMax, Integer flowMin, Integer flowMax) {
        this(masterRule);
        this.ruleDepartureDate(ruleDepartureDate)
            .localMin(localMin)
            .localMax(localMax)
            .flowMin(flowMin)
            .flowMax(flowMax);
        this.mirror = true;
    }

    public MinMaxRule(MasterRule masterRule, Integer ruleDepartureDate, Float localMin, Float localMax, Float flowMin, Float flowMax) {
        this(masterRule);
        this.ruleDepartureDate(ruleDepartureDate)
            .localMin(localMin)
            .localMax(localMax)
            .flowMin(flowMin)
            .flowMax(flowMax);
        this.mirror = true;
    }

    @SpaceId
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Unlike MasterRule.setRuleId(String), a null is not turned into a random id. UUID.fromString
     * throws on null or malformed text.
     */
    public void setId(String id) {
        this.id = UUID.fromString(id);
    }
    
    public MinMaxRule id(UUID id) {
        setId(id);
        return this;
    }

    public void setId() {
        setId(UUID.randomUUID());
    }

    public MinMaxRule id() {
        setId();
        return this;
    }

    /**
     * Routing on ruleId instead of id keeps all limits of one rule in the same partition, matching
     * the MasterRule routed by that UUID.
     */
    @SpaceRouting
    @SpaceIndex(type = SpaceIndexType.EQUAL)
    public UUID getRuleId() {
        return ruleId;
    }

    public void setRuleId(UUID ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Same rules as setId(String): null or malformed text throws.
     */
    public void setRuleId(String ruleId) {
        this.ruleId = UUID.fromString(ruleId);
    }
    
    public MinMaxRule ruleId(UUID ruleId) {
        setRuleId(ruleId);
        return this;
    }

    public Integer getRuleDepartureDate() {
        return ruleDepartureDate;
    }

    public void setRuleDepartureDate(Integer ruleDepartureDate) {
        this.ruleDepartureDate = ruleDepartureDate;
    }

    public MinMaxRule ruleDepartureDate(Integer ruleDepartureDate) {
        setRuleDepartureDate(ruleDepartureDate);
        return this;
    }

    public Integer getLocalMin() {
        return localMin;
    }

    public void setLocalMin(Integer localMin) {
        this.localMin = localMin;
    }

    /**
     * Truncates toward zero (12.9 -> 12, -1.5 -> -1). A null is ignored and keeps the current
     * value, whereas the Integer overload stores null.
     */
    public void setLocalMin(Float localMin) {
        if (null != localMin) {
            this.localMin = localMin.intValue();
        }
    }

    public MinMaxRule localMin(Integer localMin) {
        setLocalMin(localMin);
        return this;
    }

    public MinMaxRule localMin(Float localMin) {
        setLocalMin(localMin);
        return this;
    }

    public Integer getLocalMax() {
        return localMax;
    }

    public void setLocalMax(Integer localMax) {
        this.localMax = localMax;
    }

    /**
     * Same truncation and null handling as setLocalMin(Float).
     */
    public void setLocalMax(Float localMax) {
        if (null != localMax) {
            this.localMax = localMax.intValue();
        }
    }

    public MinMaxRule localMax(Integer localMax) {
        setLocalMax(localMax);
        return this;
    }

    public MinMaxRule localMax(Float localMax) {
        setLocalMax(localMax);
        return this;
    }

    public Integer getFlowMin() {
        return flowMin;
    }

    public void setFlowMin(Integer flowMin) {
        this.flowMin = flowMin;
    }

    /**
     * Same truncation and null handling as setLocalMin(Float).
     */
    public void setFlowMin(Float flowMin) {
        if (null != flowMin) {
            this.flowMin = flowMin.intValue();
        }
    }

    public MinMaxRule flowMin(Integer flowMin) {
        setFlowMin(flowMin);
        return this;
    }

    public MinMaxRule flowMin(Float flowMin) {
        setFlowMin(flowMin);
        return this;
    }

    public Integer getFlowMax() {
        return flowMax;
    }

    public void setFlowMax(Integer flowMax) {
        this.flowMax = flowMax;
    }

    /**
     * Same truncation and null handling as setLocalMin(Float).
     */
    public void setFlowMax(Float flowMax) {
        if (null != flowMax) {
            this.flowMax = flowMax.intValue();
        }
    }

    public MinMaxRule flowMax(Integer flowMax) {
        setFlowMax(flowMax);
        return this;
    }

    public MinMaxRule flowMax(Float flowMax) {
        setFlowMax(flowMax);
        return this;
    }
    
    /**
     * Parses the date as yyyyMMdd and returns the ISO weekday, 1 for Monday through 7 for Sunday.
     * For example, 20180630 gives 6. A null date or one not in eight-digit form throws.
     */
    @SpaceExclude
    public int getDOW() {
        return LocalDate.parse(this.getRuleDepartureDate().toString(), DateTimeFormatter.BASIC_ISO_DATE).getDayOfWeek().getValue();
    }
    
    /**
     * Substring check for the weekday digit. "1|2|3|4|5|6|7" matches every date, and "2|4" fails
     * for 20180630 (6). The separators are not parsed, and a null string throws
     * NullPointerException.
     */
    public boolean matchesDOW(String dow_string) {
        return (dow_string.contains(Integer.toString(this.getDOW())));
    }
    
    public Boolean getMirror() {
        return mirror;
    }

    public void setMirror(Boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public String toString() {
        return "MinMaxRule{" +
                "id=" + id +
                ", ruleId=" + ruleId +
                ", ruleDepartureDate=" + ruleDepartureDate +
                ", localMin=" + localMin +
                ", localMax=" + localMax +
                ", flowMin=" + flowMin +
                ", flowMax=" + flowMax + 
                ", mirror=" + mirror + 
                '}';
    }
}
