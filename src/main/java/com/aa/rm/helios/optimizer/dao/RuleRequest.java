/*
 * Carries the input of a rule lookup. RuleDistributedTask reads masterQuery and masterRule from it
 * on each partition it runs on, so the request travels inside the serialized task. The constructor
 * sets only masterRule, and the three rule arrays and masterQuery stay null until their setters
 * are called.
 */
package com.aa.rm.helios.optimizer.dao;

import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class RuleRequest holds information to be able to process a list of rules
 *
 */
public class RuleRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    //filter fields
    private MasterRule masterRule;
    /**
     * These arrays are stored and returned as the same references without copying, so later
     * changes by a caller show through.
     */
    private MasterRule[] masterRuleArray;
    private MinMaxRule[] mmRuleArray;
    private FullOverrideRule[] foRuleArray;
    /**
     * Where-clause that RuleDistributedTask uses to read MasterRule objects; masterRule supplies
     * its market and cabin parameters, and the id and departure date range for the min-max query.
     */
    private String masterQuery;

    /**
     * RuleDistributedTask passes getMasterQuery straight into its SQLQuery, so call setMasterQuery
     * before the task runs.
     */
    public RuleRequest(MasterRule masterRule) {
        this.masterRule = masterRule;
    }

    public MasterRule getMasterRule() {
        return masterRule;
    }

    public void setMasterRule(MasterRule masterRule) {
        this.masterRule = masterRule;
    }

    public MasterRule[] getMasterRuleArray() {
        return masterRuleArray;
    }

    public void setMasterRuleArray(MasterRule[] masterRuleArray) {
        this.masterRuleArray = masterRuleArray;
    }

    public MinMaxRule[] getMmRuleArray() {
        return mmRuleArray;
    }

    public void setMmRuleArray(MinMaxRule[] mmRuleArray) {
        this.mmRuleArray = mmRuleArray;
    }

    public FullOverrideRule[] getFoRuleArray() {
        return foRuleArray;
    }

    public void setFoRuleArray(FullOverrideRule[] foRuleArray) {
        this.foRuleArray = foRuleArray;
    }

    public String getMasterQuery() {
        return masterQuery;
    }

    public void setMasterQuery(String masterQuery) {
        this.masterQuery = masterQuery;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for an unset array, so this works before the setters run.
        // RuleDistributedTask logs it at the start of execute.
        return "RuleRequest{" +
                "masterRule=" + masterRule +
                ", masterRuleArray=" + Arrays.toString(masterRuleArray) +
                ", mmRuleArray=" + Arrays.toString(mmRuleArray) +
                ", foRuleArray=" + Arrays.toString(foRuleArray) +
                ", masterQuery='" + masterQuery + '\'' +
                '}';
    }
}
