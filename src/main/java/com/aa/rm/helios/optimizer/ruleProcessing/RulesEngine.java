package com.aa.rm.helios.optimizer.ruleProcessing;

import com.aa.rm.helios.optimizer.rules.MasterRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves which rule applies to a market. A full override rule always wins over a min/max rule
 * for the same cabin.
 */
public class RulesEngine {
    /**
     * Both dates become LocalDate in the JVM default time zone, so the same instants can give a
     * different rrd on hosts in other zones.
     */
    public EffectiveRule getRule(MarketRules marketRules, String origin, String destination,
                                 Date effectiveDate, Date flightDepartureDate,
                                 Character cabinCode, int flightDepartureTime) throws ParseException {
        //convert Date to Local Date instances
        LocalDate lForecastDepartureDate = Instant.ofEpochMilli(flightDepartureDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate lEffectiveDate = Instant.ofEpochMilli(effectiveDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        //ToDo should this get replaced with a method to calculate the BusinessDays.
        int rrd = calculateRRD(lEffectiveDate, lForecastDepartureDate);

        // From here on only the day count is used; the effective date itself is not passed down.
        return getRule(marketRules, origin, destination, rrd, flightDepartureDate, cabinCode, flightDepartureTime);
    }
    public EffectiveRule getRule(MarketRules marketRules, String origin, String destination,
                                 int rrd, Date flightDepartureDate,
                                 Character cabinCode, int flightDepartureTime) throws ParseException {
        // SimpleDateFormat is not thread-safe, so a new one is built on each call rather than
        // shared.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        EffectiveRule effectiveRule = new EffectiveRule();
        int forecastDepartureTime = flightDepartureTime;
        // Turns the departure day into a yyyyMMdd integer, i.e. year*10000 + month*100 + day.
        // Integer order then matches calendar order.
        int forecastDepartureDate = new Integer(df.format(flightDepartureDate));

        //first look for a full override
        MasterRule effectiveMasterRule =
                marketRules.getFOMasterRule(origin, destination, rrd, forecastDepartureDate, forecastDepartureTime, cabinCode);

        // The min/max lookup runs only when no full override master rule matches.
        if (effectiveMasterRule != null) {
            effectiveRule.setMasterRule(effectiveMasterRule);
            // Only one of fullOverrideRule and minMaxRule is set on the result.
            effectiveRule.setFullOverrideRule(marketRules.getFullOverrideRule(effectiveMasterRule));
        }
        else {
            effectiveRule.setMasterRule(
                    marketRules.getMmMasterRule(origin, destination, rrd, forecastDepartureDate, forecastDepartureTime, cabinCode));
            effectiveRule.setMinMaxRule(
                    marketRules.getMinMaxRuleForMasterUUID(effectiveRule.getMasterRule(), forecastDepartureDate));
        }
        return effectiveRule;
    }

    /**
     * Same as getRule, but for every cabin at once, keyed by the cabin code as a one-character
     * string.
     */
    public Map<String, EffectiveRule> getRules(
            MarketRules marketRules, String origin, String destination,
            Date effectiveDate, Date flightDepartureDate,
            int flightDepartureTime) throws ParseException {
        //convert Date to Local Date instances
        LocalDate lForecastDepartureDate = Instant.ofEpochMilli(flightDepartureDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate lEffectiveDate = Instant.ofEpochMilli(effectiveDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
        //ToDo should this get replaced with a method to calculate the BusinessDays.
        int rrd = calculateRRD(lEffectiveDate, lForecastDepartureDate);

        return getRules(marketRules, origin, destination, rrd, flightDepartureDate, flightDepartureTime);
    }
    public Map<String, EffectiveRule> getRules(MarketRules marketRules, String origin, String destination,
                                               int rrd, Date flightDepartureDate, int flightDepartureTime) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        //create list of cabin codes that are full override first
        Map<String, EffectiveRule> effectiveRuleMap = null;
        int forecastDepartureTime = flightDepartureTime;
        int forecastDepartureDate = new Integer(df.format(flightDepartureDate));


        Map<Character, MasterRule> foMasterRulesMap =
                marketRules.getFOMasterRules(origin, destination, rrd, forecastDepartureDate, forecastDepartureTime);
        Map<Character, MasterRule> mmMasterRulesMap =
                marketRules.getMmMasterRules(origin, destination, rrd, forecastDepartureDate, forecastDepartureTime);

        //for each key in FoMasterRuleMap, get the corresponding FullOverrideRule and add it to effectiveRuleMap
        if (foMasterRulesMap.size() > 0) {
            List<Character> foCabinList = new ArrayList<Character>(foMasterRulesMap.keySet());
            for (Character cabinCd : foCabinList) {
                if (null == effectiveRuleMap) {
                    effectiveRuleMap = new HashMap<String, EffectiveRule>();
                }
                EffectiveRule effectiveRule = new EffectiveRule();
                effectiveRule.setMasterRule(foMasterRulesMap.get(cabinCd));
                // Full overrides are found by the master rule's id, which is also the override's
                // space id.
                effectiveRule.setFullOverrideRule(marketRules.getFullOverrideRule(foMasterRulesMap.get(cabinCd).getRuleId()));
                effectiveRuleMap.put(cabinCd.toString(), effectiveRule);
            }
        }
        //for each key in mmMasterRuleMap, get the corresponding MinMax rule and Master Rule and add it to effectiveRuleMap
        List<Character> mmCabinList = new ArrayList<Character>(mmMasterRulesMap.keySet());
        for (Character cabinCd : mmCabinList) {
            if (null == effectiveRuleMap) {
                effectiveRuleMap = new HashMap<String, EffectiveRule>();
            }
            //check each cabin code to verify if the effectiveRuleMap already has it in it: if yes, ignore, if no, add it
            if (!effectiveRuleMap.containsKey(cabinCd.toString())) {
                EffectiveRule effectiveRule = new EffectiveRule();
                effectiveRule.setMasterRule(mmMasterRulesMap.get(cabinCd));
                effectiveRule.setMinMaxRule(marketRules.getMinMaxRuleForMasterUUID(mmMasterRulesMap.get(cabinCd), forecastDepartureDate));
                effectiveRuleMap.put(cabinCd.toString(), effectiveRule);
            }
        }
        // Returns null, not an empty map, when neither lookup found any cabin.
        return effectiveRuleMap;
    }

    /**
     * Return the number of calendar days from the first date to the second date
     * (the Rules Relative Day).
     *
     * @param effectiveDate       First date
     * @param flightDepartureDate Second date
     * @return Integer count of days
     */
    public int calculateRRD(LocalDate effectiveDate, LocalDate flightDepartureDate) {
        // Negative when the departure is before the effective date. Dates three days apart give 3,
        // and reversed give -3. toIntExact throws ArithmeticException if the count does not fit in
        // an int.
        return Math.toIntExact(ChronoUnit.DAYS.between(effectiveDate, flightDepartureDate));
    }
}
