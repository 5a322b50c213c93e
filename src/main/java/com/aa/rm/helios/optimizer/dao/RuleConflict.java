package com.aa.rm.helios.optimizer.dao;

import java.io.Serializable;
import java.util.UUID;

/**
 * A rule that conflicts with a MinMax rule on a departure date: the conflicting master rule's id and
 * name, and its value (the other MinMax rule's local or flow min or max, or 0 for a full override).
 */
public class RuleConflict implements Serializable {

  private static final long serialVersionUID = 1L;

  UUID ruleId;
  String ruleName;
  Integer value;

  public RuleConflict(UUID ruleId, String ruleName, Integer value) {
    this.ruleId = ruleId;
    this.ruleName = ruleName;
    this.value = value;
  }

  public UUID getRuleId() {
    return ruleId;
  }

  public String getRuleName() {
    return ruleName;
  }

  public Integer getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "RuleConflict{" +
           "ruleId=" + ruleId +
           ", ruleName='" + ruleName + '\'' +
           ", value=" + value +
           '}';
  }
}
