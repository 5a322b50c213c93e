package com.aa.rm.helios.optimizer.ruleProcessing;

import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This object represents an object to store the rules by market.
 * Can be used as the return object with tasks.
 */
public class MarketRules implements Serializable {

	/**
	 * Version number of the class.
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Master rule lists by rule type
	 */
	List<MasterRule> mmMasterRuleList = new ArrayList<MasterRule>();
	List<MasterRule> foMasterRuleList = new ArrayList<MasterRule>();
	
	//MasterRule Map keyed by market
	Map<String,List<MasterRule>> foMasterRuleMap = null;
	/**
	 * Both per-market maps stay null until addAllMasterRules creates them. The lookups test for
	 * null and then fall back to the flat lists.
	 */
	Map<String,List<MasterRule>> mmMasterRuleMap = null;

	//Map containing minMax Rules
	Map<UUID, Map<Integer, MinMaxRule>> minMaxRuleMap = new HashMap<UUID, Map<Integer, MinMaxRule>>();
	
	//Map containing Full Override Rules
	Map<UUID, FullOverrideRule> fullOverrideRuleMap = new HashMap<UUID, FullOverrideRule>();
	/**
	 * @return the mmMasterRuleList
	 */
	public List<MasterRule> getMmMasterRuleList() {
		return mmMasterRuleList;
	}

	/**
	 * @param mmMasterRuleList the mmMasterRuleList to set
	 */
	public void setMmMasterRuleList(List<MasterRule> mmMasterRuleList) {
		this.mmMasterRuleList = mmMasterRuleList;
	}

	/**
	 * @return the foMasterRuleList
	 */
	public List<MasterRule> getFoMasterRuleList() {
		return foMasterRuleList;
	}

	/**
	 * @param foMasterRuleList the foMasterRuleList to set
	 */
	public void setFoMasterRuleList(List<MasterRule> foMasterRuleList) {
		this.foMasterRuleList = foMasterRuleList;
	}

	/**
	 * @return the minMaxRuleMap
	 */
	public Map<UUID, Map<Integer, MinMaxRule>> getMinMaxRuleMap() {
		return minMaxRuleMap;
	}

	/**
	 * @param minMaxRuleMap the minMaxRuleMap to set
	 */
	public void setMinMaxRuleMap(Map<UUID, Map<Integer, MinMaxRule>> minMaxRuleMap) {
		this.minMaxRuleMap = minMaxRuleMap;
	}

	/**
	 * @return the fullOverrideRuleMap
	 */
	public Map<UUID, FullOverrideRule> getFullOverrideRuleMap() {
		return fullOverrideRuleMap;
	}

	/**
	 * @param fullOverrideRuleMap the fullOverrideRuleMap to set
	 */
	public void setFullOverrideRuleMap(Map<UUID, FullOverrideRule> fullOverrideRuleMap) {
		this.fullOverrideRuleMap = fullOverrideRuleMap;
	}

	/**
	 * @return the foMasterRuleMap
	 */
	public Map<String, List<MasterRule>> getFoMasterRuleMap() {
		return foMasterRuleMap;
	}

	/**
	 * @param foMasterRuleMap the foMasterRuleMap to set
	 */
	public void setFoMasterRuleMap(Map<String, List<MasterRule>> foMasterRuleMap) {
		this.foMasterRuleMap = foMasterRuleMap;
	}

	/**
	 * @return the mmMasterRuleMap
	 */
	public Map<String, List<MasterRule>> getMmMasterRuleMap() {
		return mmMasterRuleMap;
	}

	/**
	 * @param mmMasterRuleMap the mmMasterRuleMap to set
	 */
	public void setMmMasterRuleMap(Map<String, List<MasterRule>> mmMasterRuleMap) {
		this.mmMasterRuleMap = mmMasterRuleMap;
	}

	/**
	 * Add a single MasterRule to the list for its rule type.
	 * @param MasterRule masterRule
	 */
	public void addMasterRule(MasterRule masterRule) {
		// Only types "MM" and "FO" are kept, and any other type is dropped. A null type throws
		// NullPointerException here.
		if(masterRule.getType().equals("MM")) {
			mmMasterRuleList.add(masterRule);
		} else if(masterRule.getType().equals("FO")) {
			foMasterRuleList.add(masterRule);
		}
	}
	
	/**
	 * Add a collection of MasterRules to the per-market maps of their rule type.
	 * @param MasterRule[] masterRules
	 */
	public void addAllMasterRules(MasterRule[] masterRules) {
		// Unlike addMasterRule, every type other than "MM" goes into the FO map. The flat lists
		// are left untouched, and adding the same rule twice stores it twice under its market.
		for(MasterRule masterRule: masterRules) {
			if(masterRule.getType().equals("MM")) {
				if(mmMasterRuleMap == null) {
					mmMasterRuleMap = new HashMap<String,List<MasterRule>>();
				}
				if(mmMasterRuleMap.containsKey(masterRule.getMarket())) {
					mmMasterRuleMap.get(masterRule.getMarket()).add(masterRule);
				} else {
					List<MasterRule> masterRuleList = new ArrayList<MasterRule>();
					masterRuleList.add(masterRule);
					mmMasterRuleMap.put(masterRule.getMarket(), masterRuleList);
				}
			} else {
				if(foMasterRuleMap == null) {
					foMasterRuleMap = new HashMap<String,List<MasterRule>>();
				}
				if(foMasterRuleMap.containsKey(masterRule.getMarket())) {
					foMasterRuleMap.get(masterRule.getMarket()).add(masterRule);
				} else {
					List<MasterRule> masterRuleList = new ArrayList<MasterRule>();
					masterRuleList.add(masterRule);
					foMasterRuleMap.put(masterRule.getMarket(), masterRuleList);
				}
			}
		}
	}

	/**
	 * Add a single minMaxRule to the minMaxRulemap.
	 * @param MinMaxRule minMaxRule
	 */
	public void addMinMaxRule(MinMaxRule minMaxRule) {
		if ( minMaxRuleMap.containsKey(minMaxRule.getRuleId()) ) { 
			// Min/max rules are keyed by rule id, then by departure date. A later rule with the
			// same id and date replaces the earlier one.
			minMaxRuleMap.get(minMaxRule.getRuleId()).put(minMaxRule.getRuleDepartureDate(), minMaxRule);
		} else { 
			Map<Integer, MinMaxRule> ruleMap = new HashMap<Integer, MinMaxRule>();
			ruleMap.put(minMaxRule.getRuleDepartureDate(), minMaxRule);
			minMaxRuleMap.put(minMaxRule.getRuleId(), ruleMap);
		}

	}
	
	/**
	 * Add a collection of minMaxRules to the minMaxRulemap.
	 * @param MinMaxRule[] minMaxRules
	 */
	public void addAllMinMaxRules(MinMaxRule[] minMaxRules) {
		for(MinMaxRule minMaxRule: minMaxRules) {
			this.addMinMaxRule(minMaxRule);
		}

	}
	
	/**
	 * Add a single FullOverride rule to the Full Override map.
	 * @param FullOverrideRule fullOverrideRule
	 */
	public void addFullOverrideRule(FullOverrideRule fullOverrideRule) {
		// A later rule with the same rule id replaces the earlier one.
		fullOverrideRuleMap.put(fullOverrideRule.getRuleId(), fullOverrideRule);
	}
	
	/**
	 * Add a collection of FO rules to the Full Override map
	 * @param FullOverrideRule[] fullOverrideRules
	 */
	public void addAllFullOverideRules(FullOverrideRule[] fullOverrideRules) {
		for(FullOverrideRule fullOverrideRule: fullOverrideRules) {
			this.addFullOverrideRule(fullOverrideRule);
		}
	}
	
	/**
	 * Add this market rule to an existing market rule
	 * @param MarketRule marketRule
	 */
	public void addMarketRule(MarketRules marketRule) {
		// The flat lists are appended, so duplicates are kept. The per-market master maps of the
		// argument are not carried over.
		mmMasterRuleList.addAll(marketRule.getMmMasterRuleList());
		foMasterRuleList.addAll(marketRule.getFoMasterRuleList());
		
		Iterator<UUID> minMaxKeyItr =  marketRule.getMinMaxRuleMap().keySet().iterator();
		while (minMaxKeyItr.hasNext()) {
			UUID key = minMaxKeyItr.next();
			
			 // For an id already held, the incoming dates are merged in, and the argument's entry
			 // wins on an equal date. For a new id, the argument's inner map object itself is
			 // stored, so both objects then share it.
			 if( minMaxRuleMap.containsKey(key)) { 	 
				 minMaxRuleMap.get(key).putAll(marketRule.getMinMaxRuleMap().get(key)); 
			  } else {
				  minMaxRuleMap.put(key, marketRule.getMinMaxRuleMap().get(key));
			  } 
		}
		fullOverrideRuleMap.putAll(marketRule.getFullOverrideRuleMap());
	}


	/**
	 * Method to get the masterRule given the params
	 * @param origin
	 * @param destination
	 * @param rrd
	 * @param forecastFlightDepartureDate
	 * @param forecastflightDepartureTime
	 * @param cabinCd
	 * @return
	 * @throws ParseException
	 */
	public  MasterRule getFOMasterRule(String origin,
			String destination,
			int rrd,
			int forecastFlightDepartureDate,
			int forecastflightDepartureTime,
			Character cabinCd ) throws ParseException {
		
		// Returns null when no rule matched for this cabin.
		return getFOMasterRules(origin, destination, rrd, forecastFlightDepartureDate, forecastflightDepartureTime).get(cabinCd);
	}
	
	/**
	 * Selects the best matching FO master rule per cabin for the given flight.
	 * @param origin
	 * @param destination
	 * @param rrd
	 * @param forecastFlightDepartureDate
	 * @param forecastflightDepartureTime
	 * @return
	 * @throws ParseException 
	 */
	public  Map<Character,MasterRule> getFOMasterRules(String origin,
			String destination,
			int rrd,
			int forecastFlightDepartureDate,
			int forecastflightDepartureTime ) throws ParseException {
		// The day is a one-digit string "1" to "7" and is matched by contains() against the rule's
		// dow string. Sunday gives "7".
		String dayOfWeek = ""+calculateDow(forecastFlightDepartureDate);
		Map<Character,MasterRule> masterRuleMap = new HashMap<Character,MasterRule>();
		List<MasterRule> foMastersList;
		
		// The market key is origin followed by destination. Without a per-market entry, the flat
		// FO list is scanned, which only addMasterRule fills.
		if (foMasterRuleMap == null || !foMasterRuleMap.containsKey(origin+destination))
			foMastersList = foMasterRuleList;
		else
			foMastersList = foMasterRuleMap.get(origin+destination);
				
		
		if (foMastersList.size() > 0) {
			for (MasterRule mr : foMastersList) {
				// Every bound is inclusive. The RRD window runs from endRRD up to startRRD, so
				// startRRD is the larger value: startRRD 30 and endRRD 0 match rrd 0 through 30.
				if (mr.getFromDepartureDate() <= forecastFlightDepartureDate &&
					mr.getToDepartureDate() >= forecastFlightDepartureDate &&
					mr.getFromDepartureTime() <= forecastflightDepartureTime &&
					mr.getToDepartureTime() >= forecastflightDepartureTime &&
					mr.getEndRRD() <= rrd & mr.getStartRRD() >= rrd &&
					mr.getDow().contains(dayOfWeek)) {
					
					// Per cabin, the winner is decided by the smaller forecast time delta, then
					// the smaller rrd delta, then the shorter dow string, then the strictly later
					// updatedOn. A full tie keeps the rule seen first, so list order matters.
					if (masterRuleMap.containsKey(mr.getCabin())) {
						
						// If they both have the same forecast time delta and rrd delta then check rule dow or updatedOn timestamp
						if(masterRuleMap.get(mr.getCabin()).getForecastTimeDelta() == mr.getForecastTimeDelta()) {
							if (masterRuleMap.get(mr.getCabin()).getRrdDelta() == mr.getRrdDelta()) {
								
								// If they both have the same DOWs, we need to update the rule for a rule with a more recent updatedOnTimeStamp 
								if (masterRuleMap.get(mr.getCabin()).getDow().length() == mr.getDow().length()) {
									
									if (masterRuleMap.get(mr.getCabin()).getUpdatedOn().compareTo(mr.getUpdatedOn()) < 0) {
										masterRuleMap.put(mr.getCabin(), mr); 
									}
								} else {
									// Rule with lower DOW length takes precedence
									if (masterRuleMap.get(mr.getCabin()).getDow().length() > mr.getDow().length()) {
										masterRuleMap.put(mr.getCabin(), mr);
									}
								}
							} else {
								// The rule with lower rrd delta takes precedence
								if (masterRuleMap.get(mr.getCabin()).getRrdDelta() > mr.getRrdDelta() ) {
									masterRuleMap.put(mr.getCabin(), mr); 
								}
							}
						} else {
							// The rule with lower forecast time delta takes precedence
							if (masterRuleMap.get(mr.getCabin()).getForecastTimeDelta() > mr.getForecastTimeDelta()) {
								masterRuleMap.put(mr.getCabin(), mr); 
							}
						}
					} else {
						masterRuleMap.put(mr.getCabin(), mr);
					}				
				} 
			}
		} 
		return masterRuleMap;
	}

	/**
	 * Returns the full override rule for the given master rule id.
	 * @param masterUUID
	 * @return
	 */
	public FullOverrideRule getFullOverrideRule(UUID masterUUID) {
		return fullOverrideRuleMap.get(masterUUID);
	}
	
	/**
	 * Returns the full override rule for the given master rule.
	 * @param masterRule
	 * @return
	 */
	public FullOverrideRule getFullOverrideRule(MasterRule masterRule) {
		return getFullOverrideRule(masterRule.getRuleId());
	}
	/**
	 * Method to get the masterRule generated from the minMaxRules, given the params
	 * the masterRule relates to.
	 * @param origin
	 * @param destination
	 * @param rrd
	 * @param forecastFlightDepartureDate
	 * @param forecastflightDepartureTime
	 * @param cabinCd
	 * @return
	 */
	public MasterRule getMmMasterRule(String origin, String destination, int rrd, 
			int forecastFlightDepartureDate, int forecastflightDepartureTime, Character cabinCd) {
		
		return getMmMasterRules(origin, destination, rrd, forecastFlightDepartureDate, forecastflightDepartureTime).get(cabinCd);
		
	}
	
	/**
	 * Selects the best matching MM master rule per cabin that has a min/max rule for the departure date.
	 * @param origin
	 * @param destination
	 * @param rrd
	 * @param flightDepartureDate
	 * @param flightDepartureTime
	 * @return
	 */
	public Map<Character,MasterRule> getMmMasterRules(String origin, String destination, int rrd, 
			int flightDepartureDate, int flightDepartureTime) {

		Map<Character,MasterRule> masterRuleMap = new HashMap<Character,MasterRule>();
		List<MasterRule> mmMasterList;
		
		// Same market key and fallback as the FO lookup, but the MM rules get no day-of-week test.
		if (mmMasterRuleMap != null && mmMasterRuleMap.containsKey(origin+destination)) 
			mmMasterList = mmMasterRuleMap.get(origin+destination); 
		else
			mmMasterList = mmMasterRuleList; 
		
		if (mmMasterList.size() > 0) {
			for (MasterRule mr : mmMasterList) {
				
				if (mr.getFromDepartureDate() <= flightDepartureDate &&
					mr.getToDepartureDate() >= flightDepartureDate &&
					mr.getFromDepartureTime() <= flightDepartureTime &&
					mr.getToDepartureTime() >= flightDepartureTime &&
					mr.getEndRRD() <= rrd & mr.getStartRRD() >= rrd) {
					
					// A rule only competes when it has a min/max rule for this exact departure
					// date. A date inside the rule's range but without such an entry is skipped.
					if (minMaxRuleMap.containsKey(mr.getRuleId())) {
						
						if(minMaxRuleMap.get(mr.getRuleId()).containsKey(flightDepartureDate)) {
							
							if (masterRuleMap.containsKey(mr.getCabin())) {
								
								// Only when both deltas are equal is updatedOn compared. Otherwise
								// a smaller forecast time delta wins, and between equal forecast
								// time deltas a smaller rrd delta wins.
								if(masterRuleMap.get(mr.getCabin()).getForecastTimeDelta() == mr.getForecastTimeDelta()
										&& masterRuleMap.get(mr.getCabin()).getRrdDelta() == mr.getRrdDelta()) {
									if (masterRuleMap.get(mr.getCabin()).getUpdatedOn().compareTo(mr.getUpdatedOn()) < 0) 
										masterRuleMap.put(mr.getCabin(), mr); 
								} else if (masterRuleMap.get(mr.getCabin()).getForecastTimeDelta() >	mr.getForecastTimeDelta()) {
										masterRuleMap.put(mr.getCabin(), mr);
								} else if (masterRuleMap.get(mr.getCabin()).getForecastTimeDelta() == mr.getForecastTimeDelta()
										&& masterRuleMap.get(mr.getCabin()).getRrdDelta() >	mr.getRrdDelta()) {
									masterRuleMap.put(mr.getCabin(), mr);
								}
							} else {
								masterRuleMap.put(mr.getCabin(), mr);
							}				
						}
					} 
				} 
			}
		} 
		return masterRuleMap;
	}

	/**
	 * Returns the min/max rule of the master rule for the departure date, or null.
	 * @param masterRule
	 * @param forecastDepartureDate
	 * @return
	 */
	public MinMaxRule getMinMaxRuleForMasterUUID(MasterRule masterRule, Integer forecastDepartureDate) {
		
		MinMaxRule minMaxRule = null;
		// Returns null for a null master rule, an unknown rule id, or no entry for the date.
		if (minMaxRuleMap != null && masterRule != null) {
			if ( minMaxRuleMap.containsKey(masterRule.getRuleId()) &&
					minMaxRuleMap.get(masterRule.getRuleId()).containsKey(forecastDepartureDate)) {
				minMaxRule = minMaxRuleMap.get(masterRule.getRuleId()).get(forecastDepartureDate);
			}
		}
		return minMaxRule;
	}

	/**
	 * Day of week of a yyyyMMdd date, Monday = 1 through Sunday = 7.
	 * @param departureDate
	 * @return
	 * @throws ParseException
	 */
	public int calculateDow(Integer departureDate) throws ParseException {
		// The input must be a yyyyMMdd number. SimpleDateFormat is lenient by default, so
		// out-of-range fields roll over rather than fail. Text that is not a date throws
		// ParseException, and a null argument throws NullPointerException.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.setTime(df.parse(departureDate.toString()));
		// Calendar numbers SUNDAY as 1 through SATURDAY as 7. Subtracting one gives Monday 1
		// through Saturday 6 and Sunday 0, which is then moved to 7.
		int dow = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dow == 0) {
			dow = 7;
		}
		return dow;
	}

	@Override
	public String toString() {
		return "MarketRules{" + 
				", mmMasterRuleList=" + 
				mmMasterRuleList + 
				", foMasterRuleList=" + 
				foMasterRuleList + 
				", foMasterRuleMap=" + 
				foMasterRuleMap + 
				", mmMasterRuleMap=" + 
				mmMasterRuleMap + 
				", minMaxRuleMap=" + 
				minMaxRuleMap + 
				", fullOverrideRuleMap=" + 
				fullOverrideRuleMap + 
				'}';
	}
	
}
