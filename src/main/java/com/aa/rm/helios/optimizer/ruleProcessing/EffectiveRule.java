/*
 * Pairs a master rule with the full override and min-max rule that apply to it, and reports which
 * of them are present. masterRule starts as a new empty MasterRule while the other two start null.
 * A fresh instance therefore reports no rule until a full override or min-max rule is set.
 */
package com.aa.rm.helios.optimizer.ruleProcessing;

import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.aa.rm.helios.optimizer.rules.MsaEntry;

import java.io.Serializable;
import java.util.List;

/**
 * This class holds the effective rule: the master rule together with its full override
 * and/or min-max rule.
 */
public class EffectiveRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private MasterRule masterRule = new MasterRule();
    private FullOverrideRule fullOverrideRule = null;
    private MinMaxRule minMaxRule = null;

    public boolean isThereARule() {
        // Needs a non-null master rule plus at least one of the two rules. For example, setting
        // only minMaxRule on a fresh instance gives true, while setMasterRule(null) gives false
        // whatever else is set.
        if (masterRule == null || (fullOverrideRule == null && minMaxRule == null)) {
            return false;
        }
        return true;
    }

    public boolean isThereAFORule() {
        return fullOverrideRule != null;
    }

    public boolean isThereAMMRule() {
        return minMaxRule != null;
    }

    public List<MsaEntry> getLocalMsaEntries() {
        // Both MSA getters return null rather than an empty list when no full override is set, so
        // callers must check for null before iterating.
        return fullOverrideRule == null ? null : fullOverrideRule.getLocalMsaList();
    }

    public List<MsaEntry> getFlowMsaEntries() {
        return fullOverrideRule == null ? null : fullOverrideRule.getFlowMsaList();
    }

    public MasterRule getMasterRule() {
        return masterRule;
    }

    public void setMasterRule(MasterRule masterRule) {
        this.masterRule = masterRule;
    }

    public FullOverrideRule getFullOverrideRule() {
        return fullOverrideRule;
    }

    public void setFullOverrideRule(FullOverrideRule fullOverrideRule) {
        this.fullOverrideRule = fullOverrideRule;
    }

    public MinMaxRule getMinMaxRule() {
        return minMaxRule;
    }

    public void setMinMaxRule(MinMaxRule minMaxRule) {
        this.minMaxRule = minMaxRule;
    }

    @Override
    public String toString() {
        return "EffectiveRule{" +
                "masterRule=" + masterRule +
                ", fullOverrideRule=" + fullOverrideRule +
                ", minMaxRule=" + minMaxRule +
                '}';
    }
}
