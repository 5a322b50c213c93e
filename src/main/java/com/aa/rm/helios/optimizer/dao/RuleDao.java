/*
 * Stores, deletes and looks up rules in a GigaSpaces space. A rule is a MasterRule header plus
 * either MinMaxRule children (type "MM") or one FullOverrideRule, and the children share the
 * master's ruleId. Writes mark every object with setMirror(true) before writing. The min/max
 * update snapshots and clears the old children first and restores them if writing fails. Lookups
 * build a query over market, cabin and departure date/time windows, and then either read masters
 * directly, run RuleDistributedTask in the space, or delegate to MarketRulesTask.
 */
package com.aa.rm.helios.optimizer.dao;

import com.aa.rm.helios.optimizer.ruleProcessing.MarketRules;
import com.aa.rm.helios.optimizer.ruleProcessing.MarketRulesTask;
import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.gigaspaces.async.AsyncFuture;
import com.j_spaces.core.client.SQLQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.openspaces.core.GigaSpace;

public class RuleDao {

	/**
	 * Space that every method reads and writes; the no-arg constructor leaves it null, so
	 * setHeliosSpace must be called before use.
	 */
	private GigaSpace heliosSpace;
	/**
	 * When true, the distributed and market tasks are given this space explicitly instead of
	 * relying on their own.
	 */
	private boolean runningJunit = false;
	private final Logger LOGGER = Logger.getLogger(this.getClass().getName());
	
	public RuleDao() {
	}
	
	public RuleDao(GigaSpace heliosSpace) {
		this.heliosSpace = heliosSpace;
	}

	public GigaSpace getHeliosSpace() {
		return heliosSpace;
	}

	public void setHeliosSpace(GigaSpace heliosSpace) {
		this.heliosSpace = heliosSpace;
	}

	public boolean isRunningJunit() {
		return runningJunit;
	}

	public void setRunningJunit(boolean runningJunit) {
		this.runningJunit = runningJunit;
	}

	/**
	 * Writes the master before its children. If writeMultiple fails, the master has already been
	 * written and the exception is wrapped and rethrown.
	 */
	public RuleResponse write(MasterRule masterRule, List<MinMaxRule> minMaxRuleList) throws Exception {
        try {
            masterRule.setMirror(true);
            masterRule.setDow(null);  	// DOW is used for Full Override days of week...it does not apply to MinMax
         	heliosSpace.write(masterRule);
         	
         	for (MinMaxRule minMaxRule : minMaxRuleList) {
         		minMaxRule.setMirror(true);
        	}
         	
         	heliosSpace.writeMultiple(minMaxRuleList.toArray());
        } catch(Exception ex) {
        	LOGGER.info("Error writing the master/minMax rule");
        	ex.printStackTrace();
			// Wrapping keeps the original exception as the cause, but callers only see a plain
			// Exception type.
			throw new Exception(ex);
		}
		// The response carries only the master; the children just written are not attached.
		RuleResponse ruleResponse = new RuleResponse();
		ruleResponse.setMasterRule(masterRule);
		return ruleResponse;
	}

	/**
	 * Unlike the min/max write, the master's DOW is kept here because full-override rules use it.
	 */
	public RuleResponse write(MasterRule masterRule, FullOverrideRule fullOverrideRule) throws Exception {
        try {
            masterRule.setMirror(true);
         	fullOverrideRule.setMirror(true);
         	LOGGER.info("MasterRule="+masterRule);
         	heliosSpace.write(masterRule);
         	LOGGER.info("FullOverrideRule="+fullOverrideRule);
         	heliosSpace.write(fullOverrideRule);
        } catch(Exception ex) {
        	LOGGER.info("Error writing the master/minMax rule");
        	ex.printStackTrace();
			throw new Exception(ex);
		}
		RuleResponse ruleResponse = new RuleResponse();
		ruleResponse.setMasterRule(masterRule);
		return ruleResponse;
	}
	
	public RuleResponse update(MasterRule masterRule, List<MinMaxRule> minMaxRuleList) throws Exception {
		
		// Clear all minMax rules that are associated; they are written back if the update fails
		MinMaxRule mmr = new MinMaxRule();
		mmr.setRuleId(masterRule.getRuleId());
		// Old children are read before they are cleared; this snapshot is the only source for the
		// restore in the catch block.
		SQLQuery<MinMaxRule> oldMinMaxQuery = new SQLQuery<MinMaxRule>(MinMaxRule.class, "ruleId=?");
		oldMinMaxQuery.setParameter(1, masterRule.getRuleId());
		MinMaxRule[] oldMinMaxRules = heliosSpace.readMultiple(oldMinMaxQuery);
		// The template has only ruleId set, so it matches every MinMaxRule belonging to this
		// master.
		heliosSpace.clear(mmr);

		try {
			masterRule.setMirror(true);
			masterRule.setDow(null);
			for (MinMaxRule minMaxRule : minMaxRuleList) {
			   minMaxRule.setMirror(true);
			}
			heliosSpace.write(masterRule);
			heliosSpace.writeMultiple(minMaxRuleList.toArray());
		} catch(Exception ex) {
			LOGGER.info("Error updating the master/minMax rule");
			ex.printStackTrace();
			// Clearing again removes any new children written before the failure, then the
			// snapshot is written back. The master keeps whatever state the failed write left.
			heliosSpace.clear(mmr);
			heliosSpace.writeMultiple(oldMinMaxRules);
			throw new Exception(ex);
		}
		
		RuleResponse ruleResponse = new RuleResponse();
		ruleResponse.setMasterRule(masterRule);
		return ruleResponse;
	}
	

	/**
	 * Nothing is cleared beforehand and nothing is restored if a write fails.
	 */
	public RuleResponse update(MasterRule masterRule, FullOverrideRule fullOverrideRule) throws Exception {
		try {
	         masterRule.setMirror(true);
	         fullOverrideRule.setMirror(true);
	         heliosSpace.write(masterRule);
	         heliosSpace.write(fullOverrideRule);
        } catch(Exception ex) {
        	LOGGER.info("Error updating the master/fullOverrideRule rule");
        	ex.printStackTrace();
			throw new Exception(ex);
		}
		RuleResponse ruleResponse = new RuleResponse();
		ruleResponse.setMasterRule(masterRule);
		return ruleResponse;
	}
	

	/**
	 * The master is read first only to learn its type, so the right child class is cleared. If it
	 * is not found, no children are cleared, but the master clear is still issued and the response
	 * holds null.
	 */
	public RuleResponse delete(UUID masterRuleRuleId) {
		
		// Read the master rule and delete based on type
		MasterRule masterRule = heliosSpace.readById(MasterRule.class, masterRuleRuleId, masterRuleRuleId);
		
		if (masterRule != null) {
			if (masterRule.getType().equals("MM")) {
				MinMaxRule minMaxRule = new MinMaxRule();
				minMaxRule.setRuleId(masterRuleRuleId);
				heliosSpace.clear(minMaxRule);
				
			} else {
				FullOverrideRule fullOverrideRule = new FullOverrideRule();
				fullOverrideRule.setRuleId(masterRuleRuleId);
				heliosSpace.clear(fullOverrideRule);
			}
		}

		// Now master rule delete...
		MasterRule deleteThisRule = new MasterRule();
		deleteThisRule.setRuleId(masterRuleRuleId);
		heliosSpace.clear(deleteThisRule);
		
		RuleResponse ruleResponse = new RuleResponse();
		ruleResponse.setMasterRule(masterRule);
		return ruleResponse;
	}

	/**
	 * Finds masters whose date and time windows overlap the requested ones. A stored rule matches
	 * when it starts on or before the requested end and ends on or after the requested start. For
	 * example, requested times 800 to 1200 match a rule covering 1100 to 1400, since 1100 <= 1200
	 * and 1400 >= 800. Null bounds drop that condition.
	 */
	public MasterRule[] getMasterRules(String origin, String destination, 
			String cabin, Integer fromDepartureDate, Integer fromDepartureTime,
			Integer toDepartureDate, Integer toDepartureTime) {
		
		// Helios Master rules query
		String query = "market=?";
		query += ((cabin==null) ? "" : " and cabin=?");
		// Date and time bounds are concatenated as literals, so only market and cabin are bound
		// parameters (1 and 2).
		query += ((toDepartureDate==null) ? "" : " and fromDepartureDate <="+toDepartureDate);		
		query += ((fromDepartureDate==null) ? "" : " and toDepartureDate >= "+fromDepartureDate);
		query += ((toDepartureTime==null) ? "" : " and fromDepartureTime <= "+toDepartureTime);	
		query += ((fromDepartureTime==null) ? "" : " and toDepartureTime >= "+fromDepartureTime);	
		query += " order by updatedOn, ruleName";

		SQLQuery<MasterRule> sqlQuery = new SQLQuery<MasterRule>(MasterRule.class, query);
		// The market key is origin followed by destination, e.g. "XXX" and "YYY" give "XXXYYY".
		sqlQuery.setParameter(1, origin + destination);
		if (cabin != null) {
			sqlQuery.setParameter(2, cabin);
		}

		return heliosSpace.readMultiple(sqlQuery);
	}

	/**
	 * Returns null when the master is missing, when its FullOverrideRule is missing, or when the
	 * distributed task yields a null list.
	 */
	public RuleResponse getRule (UUID ruleId) throws Exception {
		RuleResponse ruleResponse = new RuleResponse();

		// Retrieve the master rule and load up the response object
		MasterRule masterRule = heliosSpace.readById(MasterRule.class, ruleId, ruleId);
		ruleResponse.setMasterRule(masterRule);
		
		if (masterRule != null) {
			if (masterRule.getType().equals("MM")) { // Process minMax rules
				// DOW is cleared only on this in-memory copy before the request is built; nothing
				// is written back.
				masterRule.setDow(null); 
				RuleRequest ruleRequest = new RuleRequest(masterRule);
				ruleRequest.setMasterQuery (buildMasterQueryString(masterRule.getOrigin(), masterRule.getDestination(), masterRule.getCabin().toString(), 
						masterRule.getFromDepartureDate(), masterRule.getFromDepartureTime(), masterRule.getToDepartureDate(), masterRule.getToDepartureTime()));
				
				RuleDistributedTask rdt = new RuleDistributedTask(ruleRequest);
				if (runningJunit) {
					rdt.setSpace(heliosSpace);
				}
				// future.get() blocks until the task finishes and rethrows its failure, which this
				// method declares as Exception.
				AsyncFuture<List<MmRuleResponse>> future = heliosSpace.execute(rdt);
	            ruleResponse.setMmRuleResponseList(future.get());
	            if (ruleResponse.getMmRuleResponseList() == null) {
	            	ruleResponse = null;
	            }
				
			} else {
				FullOverrideRule fullOverrideRule = heliosSpace.readById(FullOverrideRule.class, masterRule.getRuleId(),  masterRule.getRuleId());
				if (fullOverrideRule == null) {
					ruleResponse = null;
				} else {
					ruleResponse.setFullOverrideRule(fullOverrideRule);
				}
				
			}
		} else {
			ruleResponse = null;
		}

		return ruleResponse;
		
	}
	
	/**
	 * Builds a transient "MM" master with a random id that is never written, only used to drive
	 * the distributed task for the given market and window. cabin must be non-null and non-empty
	 * because of charAt(0).
	 */
	public RuleResponse getRuleDetail(String origin, String destination, 
			String cabin, Integer fromDepartureDate, Integer fromDepartureTime,
			Integer toDepartureDate, Integer toDepartureTime) throws Exception {
		
		MasterRule masterRule = new MasterRule(UUID.randomUUID().toString(), "MM", "Dummy rule", "Dummy description",
				origin, destination, cabin.charAt(0), "",fromDepartureDate, fromDepartureTime, toDepartureDate,
				toDepartureTime, 331, 0, 1,new Date(), 1, new Date());
		
		RuleResponse ruleResponse = new RuleResponse();
		RuleRequest ruleRequest = new RuleRequest(masterRule);
		ruleRequest.setMasterQuery (buildMasterQueryString(origin, destination, cabin, fromDepartureDate, fromDepartureTime, toDepartureDate, toDepartureTime));
		
		RuleDistributedTask rdt = new RuleDistributedTask(ruleRequest);
		if (runningJunit) {
			rdt.setSpace(heliosSpace);
		}
		AsyncFuture<List<MmRuleResponse>> future = heliosSpace.execute(rdt);
        ruleResponse.setMmRuleResponseList(future.get());
        if (ruleResponse.getMmRuleResponseList() == null) {
        	ruleResponse = null;
        }
        
		return ruleResponse;
		
	}
	
	/**
	 * Produces the same string as getMasterRules. The market and cabin placeholders are left for
	 * whoever runs the query; for example, cabin set with no bounds gives "market=? and cabin=?
	 * order by updatedOn, ruleName".
	 */
	public String buildMasterQueryString(String origin, String destination, String cabin, Integer fromDepartureDate, Integer fromDepartureTime,
										 Integer toDepartureDate, Integer toDepartureTime) {
		String query = "market=?";
		query += ((cabin==null) ? "" : " and cabin=?");
		query += ((toDepartureDate==null) ? "" : " and fromDepartureDate <="+toDepartureDate);		
		query += ((fromDepartureDate==null) ? "" : " and toDepartureDate >= "+fromDepartureDate);
		query += ((toDepartureTime==null) ? "" : " and fromDepartureTime <= "+toDepartureTime);	
		query += ((fromDepartureTime==null) ? "" : " and toDepartureTime >= "+fromDepartureTime);	
		query += " order by updatedOn, ruleName";

		return query;
	}
	
	/**
	 * Always supplies the space and calls getAllRules on the task rather than execute.
	 */
	public MarketRules getAllRules() throws Exception {
		
		MarketRulesTask mrt = new MarketRulesTask();
		mrt.setSpace(heliosSpace);
		return mrt.getAllRules();

	}

	
	/**
	 * Market-wide lookup with no date limit; the task runs against heliosSpace in every case.
	 */
	public MarketRules getMarketRules (String origin, String destination) throws Exception {
		
		MarketRulesTask mrt = new MarketRulesTask(origin, destination);
		if (runningJunit) {
		    mrt.setSpace(heliosSpace);
		}
		mrt.setSpace(heliosSpace);
		return mrt.execute();

	}

	public MarketRules getMarketRules (String origin, String destination, Date departureDate) throws Exception {
		
		// The date is formatted in the default time zone into a yyyyMMdd integer and used as both
		// the start and the end, limiting the task to that single day.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Integer flightDate = new Integer(df.format(departureDate));
		
		MarketRulesTask mrt = new MarketRulesTask(origin, destination, flightDate, flightDate);
		if (runningJunit) {
			mrt.setSpace(heliosSpace);
		}
		mrt.setSpace(heliosSpace);
		return mrt.execute();

	}

}
