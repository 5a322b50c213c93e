/*
 * Maps departure dates to MmRuleResponse objects, so that for each date the controlling min/max
 * rule sits beside the rules that conflict with it. addMM sets the controlling rule and
 * addMMConflict files a min/max rule's limits as conflicts. addFoConflict walks the date overlap
 * of two masters and marks a full-override conflict on each day whose weekday the override covers.
 * All three create a date's entry on first use, so they may be called in any order.
 */
package com.aa.rm.helios.optimizer.dao;

import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * This object is used primarily in the evaluation of FO rule overlaps..we need to track what controls what minmax rule
 * has at a given date.
 */
public class RuleData implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * One response per date; keys come from getRuleDepartureDate or from the yyyyMMdd values built
   * in addFoConflict.
   */
  Map<Integer, MmRuleResponse> ruleResponseMap = new HashMap<>();

  public boolean contains (Integer key) {
    return ruleResponseMap.containsKey (key);
  }

  /**
   * Replacing only the rule keeps any conflicts already collected for that date.
   */
  public void addMM(MinMaxRule minMaxRule) {
    // if key exists, just replace the minMaxRule
    if (ruleResponseMap.containsKey(minMaxRule.getRuleDepartureDate())) {
      ruleResponseMap.get(minMaxRule.getRuleDepartureDate()).setMinMaxRule(minMaxRule);
    } else {
      MmRuleResponse mmRuleResponse = new MmRuleResponse(minMaxRule.getRuleDepartureDate());
      mmRuleResponse.setMinMaxRule(minMaxRule);
      ruleResponseMap.put (minMaxRule.getRuleDepartureDate(), mmRuleResponse);
    }
  }

  /**
   * An entry created here has no controlling rule, so its limit getters return null until addMM is
   * called for the same date.
   */
  public void addMMConflict(MinMaxRule minMaxRule, String ruleName) {

    if (ruleResponseMap.containsKey (minMaxRule.getRuleDepartureDate())) {
      ruleResponseMap.get (minMaxRule.getRuleDepartureDate()).addMmConflict(ruleName, minMaxRule);
    } else {
      MmRuleResponse mmRuleResponse = new MmRuleResponse(minMaxRule.getRuleDepartureDate());
      mmRuleResponse.addMmConflict(ruleName, minMaxRule);
      ruleResponseMap.put (minMaxRule.getRuleDepartureDate(), mmRuleResponse);
    }
  }

  /**
   * Both masters' dates must be eight-digit yyyyMMdd values or LocalDate.parse throws. If the
   * windows do not overlap, the start lands after the end and the loop does nothing; a master
   * covering days 1 to 10 and an override covering days 5 to 20 give days 5 through 10.
   */
  public void addFoConflict(MasterRule masterRule, MasterRule foMasterRule) throws Exception {

    DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd");
    LocalDate ruleStartDate = null;
    LocalDate ruleEndDate = null;

    // start date will be the later of the dates between the minMax and fullOverride rules
    if (masterRule.getFromDepartureDate() >= foMasterRule.getFromDepartureDate()) {
      ruleStartDate = LocalDate.parse(masterRule.getFromDepartureDate().toString(), dtf);
    } else {
      ruleStartDate = LocalDate.parse(foMasterRule.getFromDepartureDate().toString(), dtf);
    }

    // end date will be the earlier of the dates between the minMax and fullOverride rules
    if (masterRule.getToDepartureDate() <= foMasterRule.getToDepartureDate()) {
      ruleEndDate = LocalDate.parse(masterRule.getToDepartureDate().toString(), dtf);
    } else {
      ruleEndDate = LocalDate.parse(foMasterRule.getToDepartureDate().toString(), dtf);
    }

    DayOfWeek dayOfWeek = null;

    // Mark each valid conflict date
    while (ruleStartDate.compareTo(ruleEndDate) <= 0) {
      Integer ruleDate = new Integer(ruleStartDate.format(dtf));
      dayOfWeek = DayOfWeek.from(ruleStartDate);

      if (ruleResponseMap.containsKey(ruleDate)) {
        // Checks whether getDow() contains the weekday number as a string, Monday being "1"
        // through Sunday "7"; days not listed get no entry.
        if (foMasterRule.getDow().contains(new Integer(dayOfWeek.getValue()).toString())) {
          ruleResponseMap.get(ruleDate).addFoConflict(foMasterRule);
        }

      } else {
        if (foMasterRule.getDow().contains(new Integer(dayOfWeek.getValue()).toString())) {
          MmRuleResponse mmRuleResponse = new MmRuleResponse(ruleDate);
          mmRuleResponse.addFoConflict(foMasterRule);
          ruleResponseMap.put(ruleDate, mmRuleResponse);
        }
      }

      // plusDays carries across month and year ends.
      ruleStartDate = ruleStartDate.plusDays(1);
    }

  }

  /**
   * Returns null for a date that has no entry.
   */
  public MmRuleResponse getResponse(Integer ruleDate) {

    MmRuleResponse mmRuleResponse = null;
    if (ruleResponseMap.containsKey(ruleDate)) {
      mmRuleResponse = ruleResponseMap.get(ruleDate);
    }

    return mmRuleResponse;
  }

  /**
   * Replaces any existing entry for the date, discarding the conflicts it held.
   */
  public void addRuleResponse (Integer ruleDate, MmRuleResponse mmRuleResponse) {
    ruleResponseMap.put (ruleDate, mmRuleResponse);
  }

  /**
   * Returns the live map, so callers' changes alter this object.
   */
  public Map<Integer, MmRuleResponse> getRuleResponseMap() {
    return ruleResponseMap;
  }

  public void setRuleResponseMap(Map<Integer, MmRuleResponse> ruleResponseMap) {
    this.ruleResponseMap = ruleResponseMap;
  }

  @Override
  public String toString() {
    return "RuleData{" +
           "ruleResponseMap=" + ruleResponseMap +
      '}';
  }
}
