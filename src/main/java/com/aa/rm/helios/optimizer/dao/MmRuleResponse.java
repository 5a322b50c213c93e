/*
 * Gathers, for one departure date, the min/max rule that controls it and the conflicting rule
 * values found for that date. The conflicts are split into five lists: full-override conflicts,
 * plus local min, local max, flow min and flow max conflicts. addMmConflict files one entry per
 * non-null limit of a MinMaxRule, and addFoConflict records a full-override rule with a zero
 * value. merge appends another response's lists to this one. The limit getters expose the
 * controlling rule's values as Float. RuleData keys these objects by date, and RuleDao receives
 * lists of them from a distributed task.
 */
package com.aa.rm.helios.optimizer.dao;

import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * MinMax conflict response object. Returns the rules that applies at various levels within the
 * MasterRule period.
 */
public class MmRuleResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Date in the same integer form RuleData uses as its map key; merge never changes it.
   */
  Integer departureDate;
  /**
   * Controlling rule for this date; stays null until setMinMaxRule or merge supplies one, which is
   * why the limit getters check it.
   */
  MinMaxRule minMaxRule;

  /**
   * Each list starts empty so add and merge calls work at once; a setter that passes null would
   * undo that.
   */
  List<RuleConflict> foConflict = new ArrayList<>();
  List<RuleConflict> localMinConflict = new ArrayList<>();
  List<RuleConflict> localMaxConflict = new ArrayList<>();
  List<RuleConflict> flowMinConflict = new ArrayList<>();
  List<RuleConflict> flowMaxConflict = new ArrayList<>();

  public MmRuleResponse (Integer departureDate) {
    this.departureDate = departureDate;
  }

  public Integer getDepartureDate() {
    return departureDate;
  }

  public void setdepartureDate(Integer departureDate) {
    this.departureDate = departureDate;
  }

  public Float getLocalMin () {
    // Returns null when there is no controlling rule or that limit is unset, so callers must
    // null-check before unboxing; the other three getters follow the same rule.
    return (minMaxRule == null || minMaxRule.getLocalMin() == null) ? null : new Float( minMaxRule.getLocalMin() );
  }

  public Float getLocalMax () {
    return (minMaxRule == null || minMaxRule.getLocalMax() == null) ? null : new Float( minMaxRule.getLocalMax() );
  }

  public Float getFlowMin () {
    return (minMaxRule == null || minMaxRule.getFlowMin() == null) ? null : new Float( minMaxRule.getFlowMin() );
  }

  public Float getFlowMax () {
    return (minMaxRule == null || minMaxRule.getFlowMax() == null) ? null : new Float( minMaxRule.getFlowMax() );
  }

  public MinMaxRule getMinMaxRule() {
    return minMaxRule;
  }

  public void setMinMaxRule(MinMaxRule minMaxRule) {
    this.minMaxRule = minMaxRule;
  }

  /**
   * One rule adds up to four entries, one to each list whose limit is non-null. For example, a
   * rule with only localMin and flowMax set adds one entry to localMinConflict and one to
   * flowMaxConflict; a rule with all four null adds nothing.
   */
  public void addMmConflict(String ruleName, MinMaxRule minMaxRule) {
    RuleConflict rc = null;

    if (minMaxRule.getLocalMin() != null) {
      rc = new RuleConflict(minMaxRule.getRuleId(), ruleName, minMaxRule.getLocalMin());
      localMinConflict.add(rc);
    }

    if (minMaxRule.getLocalMax() != null) {
      rc = new RuleConflict(minMaxRule.getRuleId(), ruleName, minMaxRule.getLocalMax());
      localMaxConflict.add(rc);
    }

    if (minMaxRule.getFlowMin() != null) {
      rc = new RuleConflict(minMaxRule.getRuleId(), ruleName, minMaxRule.getFlowMin());
      flowMinConflict.add(rc);
    }

    if (minMaxRule.getFlowMax() != null) {
      rc = new RuleConflict(minMaxRule.getRuleId(), ruleName, minMaxRule.getFlowMax());
      flowMaxConflict.add(rc);
    }
  }

  /**
   * A full-override conflict is stored with 0 as its value because it carries no min/max limit
   * here; only the id and name identify it.
   */
  public void addFoConflict(MasterRule fullOverrideMaster) {
    RuleConflict rc = new RuleConflict(fullOverrideMaster.getRuleId(), fullOverrideMaster.getRuleName(), 0);
    foConflict.add(rc);
  }

  /**
   * Same as the overload above, for callers that hold only the id and name rather than a
   * MasterRule.
   */
  public void addFoConflict(UUID masterRuleId, String fullOverrideRuleName) {
    RuleConflict rc = new RuleConflict(masterRuleId, fullOverrideRuleName, 0);
    foConflict.add(rc);
  }


  /**
   * Keeps this object's controlling rule if one is set and adopts mm's otherwise. Conflict lists
   * are appended without removing duplicates, and mm's departureDate is ignored.
   */
  public void merge(MmRuleResponse mm) {
    if (minMaxRule == null) {
      minMaxRule = mm.getMinMaxRule();
    }

    foConflict.addAll(mm.getFoConflict());
    localMinConflict.addAll(mm.getLocalMinConflict());
    localMaxConflict.addAll(mm.getLocalMaxConflict());
    flowMinConflict.addAll(mm.getFlowMinConflict());
    flowMaxConflict.addAll(mm.getFlowMaxConflict());
  }

  /**
   * These getters hand out the live lists, so changes made by callers show up in this response and
   * in merge.
   */
  public List<RuleConflict> getFoConflict() {
    return foConflict;
  }
  public void setFoConflict(List<RuleConflict> foConflict) {
    this.foConflict = foConflict;
  }
  public List<RuleConflict> getLocalMinConflict() {
    return localMinConflict;
  }
  public void setLocalMinConflict(List<RuleConflict> localMinConflict) {
    this.localMinConflict = localMinConflict;
  }
  public List<RuleConflict> getLocalMaxConflict() {
    return localMaxConflict;
  }
  public void setLocalMaxConflict(List<RuleConflict> localMaxConflict) {
    this.localMaxConflict = localMaxConflict;
  }
  public List<RuleConflict> getFlowMinConflict() {
    return flowMinConflict;
  }
  public void setFlowMinConflict(List<RuleConflict> flowMinConflict) {
    this.flowMinConflict = flowMinConflict;
  }
  public List<RuleConflict> getFlowMaxConflict() {
    return flowMaxConflict;
  }
  public void setFlowMaxConflict(List<RuleConflict> flowMaxConflict) {
    this.flowMaxConflict = flowMaxConflict;
  }

  @Override
  public String toString() {
    return "MmRuleResponse{" +
           "departureDate=" + departureDate +
           ", minMaxRule=" + minMaxRule +
           ", foConflict=" + foConflict +
           ", localMinConflict=" + localMinConflict +
           ", localMaxConflict=" + localMaxConflict +
           ", flowMinConflict=" + flowMinConflict +
           ", flowMaxConflict=" + flowMaxConflict +
           '}';
  }
}
