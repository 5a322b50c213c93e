/*
 * Presents a master rule, with its min-max responses and full override, as a view whose getters
 * mostly forward to masterRule. All three fields start null. setMasterRule must therefore come
 * before any delegating getter, because each one dereferences masterRule. The min-max list and the
 * override are held and returned as given.
 */
package com.aa.rm.helios.optimizer.dao;

import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * This class represents the rule info returned when getting the list of rules
 */
public class RuleResponse {

    /**
     * These fields are package-private, so code in the dao package can set them directly as well
     * as through the setters.
     */
    MasterRule masterRule = null;
    List<MmRuleResponse> mmRuleResponseList = null;
    FullOverrideRule fullOverrideRule = null;

    public UUID getRuleId() {
        return masterRule.getRuleId();
    }

    public String getType() {
        return masterRule.getType();
    }

    public String getRuleName() {
        return masterRule.getRuleName();
    }

    public String getDescription() {
        return masterRule.getDescription();
    }

    public String getOrigin() {
        return masterRule.getOrigin();
    }

    public String getDestination() {
        return masterRule.getDestination();
    }

    /**
     * Unlike the other getters, this one calls toString on the cabin. It therefore needs a
     * non-null cabin, although RuleDistributedTask allows a master rule to have none.
     */
    public String getCabin() {
        return masterRule.getCabin().toString();
    }

    public String getDow() {
        return masterRule.getDow();
    }

    public String getFromDepartureDateAsString() {
        return masterRule.getFromDepartureDateAsString();
    }

    public String getFromDepartureTimeAsString() {
        return masterRule.getFromDepartureTimeAsString();
    }

    public String getToDepartureDateAsString() {
        return masterRule.getToDepartureDateAsString();
    }

    public String getToDepartureTimeAsString() {
        return masterRule.getToDepartureTimeAsString();
    }

    /**
     * fromRRD and toRRD are exposed under these names, but they read the master rule's startRRD
     * and endRRD.
     */
    public Integer getFromRRD() {
        return masterRule.getStartRRD();
    }

    public Integer getToRRD() {
        return masterRule.getEndRRD();
    }

    public Integer getCreatedBy() {
        return masterRule.getCreatedBy();
    }

    public Date getCreatedOn() {
        return masterRule.getCreatedOn();
    }

    public Integer getUpdatedBy() {
        return masterRule.getUpdatedBy();
    }

    public Date getUpdatedOn() {
        return masterRule.getUpdatedOn();
    }

    /**
     * Returns the same value as getType, since both read masterRule.getType.
     */
    public String getRuleType() {
        return masterRule.getType();
    }

    public boolean isMmRule() {
        // True only for the exact, case-sensitive type "MM", the same tag RuleDistributedTask
        // filters on to pick min-max rules. A null type makes this throw.
        return masterRule.getType().equals("MM");
    }

    public MasterRule getMasterRule() {
        return masterRule;
    }

    public void setMasterRule(MasterRule masterRule) {
        this.masterRule = masterRule;
    }

    public List<MmRuleResponse> getMmRuleResponseList() {
        return mmRuleResponseList;
    }

    public void setMmRuleResponseList(List<MmRuleResponse> mmRuleResponseList) {
        this.mmRuleResponseList = mmRuleResponseList;
    }

    public FullOverrideRule getFullOverrideRule() {
        return fullOverrideRule;
    }

    public void setFullOverrideRule(FullOverrideRule fullOverrideRule) {
        this.fullOverrideRule = fullOverrideRule;
    }

    @Override
    public String toString() {
        return "RuleResponse{" +
                "masterRule=" + masterRule +
                ", mmRuleResponseList=" + mmRuleResponseList +
                ", fullOverrideRule=" + fullOverrideRule +
                '}';
    }
}
