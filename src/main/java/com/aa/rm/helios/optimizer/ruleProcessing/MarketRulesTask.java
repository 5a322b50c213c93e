package com.aa.rm.helios.optimizer.ruleProcessing;

import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.gigaspaces.async.AsyncResult;
import com.j_spaces.core.client.SQLQuery;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.openspaces.core.GigaSpace;
import org.openspaces.core.executor.DistributedTask;
import org.openspaces.core.executor.TaskGigaSpace;

/**
 * This is the class that will fetch the market rules for an O&D from the grid.
 */
public class MarketRulesTask implements DistributedTask<MarketRules, MarketRules>, Serializable {

	/**
	 * Version number of the class.
	 */
	private static final long serialVersionUID = 1L;
	
	private final static Logger log = Logger.getLogger(MarketRulesTask.class.getName());
	
	/**
	 * The executor injects the space on the node that runs the task. It is transient, so it is not
	 * serialized with the task.
	 */
	@TaskGigaSpace
	private transient GigaSpace space;
	
	/**
	 * These fields travel with the task to each node. A null startDate or endDate disables the
	 * date filters in both queries.
	 */
	String origin=null;
	String destination=null;
	Integer startDate=null;
	Integer endDate=null;
	Integer rrd=null;

	
	
	/**
	 * No-arg constructor.
	 */
	public MarketRulesTask() {
		
	}

	/**
	 * Constructs MarketOD task params for a market.
	 * 
	 * @param String
	 *            origin
	 * @param String
	 *            destination
	 */
	public MarketRulesTask(String origin, String destination) {
		this.origin = origin;
		this.destination = destination;
	}

	/**
	 * Constructs MarketOD task params for a market.
	 * 
	 * @param String
	 *            origin
	 * @param String
	 *            destination
	 * @param Date
	 *            departureDate
	 * @param Integer
	 *            rrd
	 */
	public MarketRulesTask(String origin, String destination, Date departureDate, Integer rrd) {
		
		// The date becomes a yyyyMMdd integer in the default time zone. Start and end are the same
		// day, so only that departure date is read.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Integer flightDate = new Integer(df.format(departureDate)); 
		
		this.origin = origin;
		this.destination = destination;
		this.startDate = flightDate;
		this.endDate = flightDate;
		this.rrd = rrd;
		
	}
	
	/**
	 * Constructs MarketOD task params for a market.
	 * 
	 * @param String origin
	 * @param String destination
	 * @param Integer startDate yyyyMMdd
	 * @param Integer endDate yyyyMMdd
	 */
	public MarketRulesTask(String origin, String destination, Integer startDate, Integer endDate) {
		
		this.origin = origin;
		this.destination = destination;
		this.startDate = startDate;
		this.endDate = endDate;
		
	}
	
	/* (non-Javadoc)
	 * @see org.openspaces.core.executor.DistributedTask#execute()
	 */
	@Override
	public MarketRules execute() throws Exception {
		
		// Rules go in through addMasterRule, so only the flat lists are filled and the per-market
		// maps stay null.
		MarketRules marketRules = new MarketRules();
		
		long masterRead = 0;
		long mmRead =0;
		long foRead =0;
		long timeStart = System.currentTimeMillis();
		long processStart = System.currentTimeMillis();
		long processTotal = 0;
		
		//Read the master rule records of the market
		
		String masterQuery = buildMasterQuery();
		SQLQuery<MasterRule> masterSqlQuery = new SQLQuery<MasterRule>(MasterRule.class, masterQuery);
		// The market parameter is origin followed by destination, the same key MarketRules uses
		// for lookups.
		masterSqlQuery.setParameter(1, origin + destination);
		MasterRule[] masterRules = space.readMultiple(masterSqlQuery);
		
		// With no master rules, the min/max and FO reads are skipped and the result is empty.
		if (masterRules != null && masterRules.length > 0) {
				
			//Populate the masterRules objects in the masterRules list of the marketRules
			for(MasterRule masterRule: masterRules) {
				marketRules.addMasterRule(masterRule);
			}
			
			masterRead = System.currentTimeMillis() - timeStart;
			timeStart = System.currentTimeMillis();

			//Use the above objects to generate rule_uuid list
			List<UUID> mmRuleList = createListOfRuleIdsToQuery("MM",masterRules);
			int index = 0;
			// The guard is needed because an empty id list yields an empty clause. The min/max
			// query would then begin with " and".
			if(mmRuleList.size() > 0) {
				//Now lets add the minMax rules to it by directly querying
				//" ( ruleId = ? or ruleId = ? ...) and ruleDepartureDate >= yyyyMMdd and ruleDepartureDate <= yyyyMMdd"
				String minMaxRulesQuery = buildMinMaxRulesQuery(mmRuleList, startDate, endDate); 
				SQLQuery<MinMaxRule> mmSqlQuery = new SQLQuery<MinMaxRule>(MinMaxRule.class, minMaxRulesQuery);
				// Placeholders are 1-based and bound in list order, matching the "ruleId= ?" terms
				// built from the same list.
				index =1;
				for(UUID uuid: mmRuleList) {
					mmSqlQuery.setParameter(index, uuid);
					index++;
				}
				
				MinMaxRule[] minMaxRules = space.readMultiple(mmSqlQuery);
				
				for(MinMaxRule minMaxRule: minMaxRules) {
					marketRules.addMinMaxRule(minMaxRule);
				}
				
			}

			mmRead = System.currentTimeMillis() - timeStart;

			timeStart = System.currentTimeMillis();
			
			List<UUID> foRuleList = createListOfRuleIdsToQuery("FO",masterRules);
			
			if(foRuleList.size() > 0) {
			
				String foRulesQuery = createQueryForRuleIds(foRuleList);
				SQLQuery<FullOverrideRule> foSqlQuery = new SQLQuery<FullOverrideRule>(FullOverrideRule.class, foRulesQuery);
				index =1;
				for(UUID uuid: foRuleList) {
					foSqlQuery.setParameter(index, uuid);
					index++;
				}
				FullOverrideRule[] fullOverrideRules = space.readMultiple(foSqlQuery);
				for(FullOverrideRule fullOverrideRule: fullOverrideRules) {
					marketRules.addFullOverrideRule(fullOverrideRule);
				}
			}
			
			//Time how long it takes to run this
			foRead = System.currentTimeMillis() - timeStart;
		}
		
		
		processTotal = System.currentTimeMillis() - processStart;

		log.info("Market rule timing: " +
				"Master=" + masterRead +
				", MinMax=" + mmRead + 
				", FO=" + foRead +
				", TotalTime=" + processTotal );

		return marketRules;
	}

	/* (non-Javadoc)
	 * @see org.openspaces.core.executor.DistributedTask#reduce(java.util.List)
	 */
	@Override
	public MarketRules reduce(List<AsyncResult<MarketRules>> results)
			throws Exception {
		
		MarketRules marketRules = new MarketRules();
		
		// The first failed result is rethrown and the rest are dropped. Successful results are
		// merged in list order into a new MarketRules.
		for(AsyncResult<MarketRules> marketRuleResult: results) {
			if(marketRuleResult.getException() != null) {
				throw marketRuleResult.getException();
			} else {
				marketRules.addMarketRule(marketRuleResult.getResult());
			}
		}

		return marketRules;
	}
	
	
	/**
	 * Reads all master, min/max and full override rules from the space.
	 */
	public MarketRules getAllRules( ) { 
		

		// Unlike execute, this fills the per-market maps and leaves the flat lists empty. A lookup
		// for a market absent from the maps therefore finds no rule.
		MarketRules marketRules = new MarketRules();
		
		long masterRead = 0;
		long mmRead =0;
		long foRead =0;
		long timeStart = System.currentTimeMillis();
		long processStart = System.currentTimeMillis();
		long processTotal = 0;

		MasterRule[] masterRules = space.readMultiple(new SQLQuery<MasterRule>(MasterRule.class, ""));
		
		// With no master rules, min/max and FO rules are not read at all.
		if (masterRules != null && masterRules.length > 0) {
				
			//Populate the masterRules objects in the per-market maps of the marketRules
			marketRules.addAllMasterRules(masterRules);

			masterRead = System.currentTimeMillis() - timeStart;
			timeStart = System.currentTimeMillis();

			MinMaxRule[] minMaxRules = space.readMultiple(new SQLQuery<MinMaxRule>(MinMaxRule.class, ""));
			marketRules.addAllMinMaxRules(minMaxRules);
			mmRead = System.currentTimeMillis() - timeStart;

			timeStart = System.currentTimeMillis();
			
			FullOverrideRule[] fullOverrideRules = space.readMultiple(new SQLQuery<FullOverrideRule>(FullOverrideRule.class, ""));
			marketRules.addAllFullOverideRules(fullOverrideRules);
		}
		
		//Time how long it takes to run this
		foRead = System.currentTimeMillis() - timeStart;
		processTotal = System.currentTimeMillis() - processStart;

		log.info("Market rule timing: " +
				"Master=" + masterRead +
				", MinMax=" + mmRead + 
				", FO=" + foRead +
				", TotalTime=" + processTotal );

		return marketRules;

		
	}
	

	/**
	 * Builds the master rule query; the market is bound as parameter 1.
	 * @return
	 */
	public String buildMasterQuery() {
	
		// Keeps rules whose departure range overlaps startDate..endDate, bounds inclusive.
		// yyyyMMdd integers sort in calendar order, so the numeric comparison holds.
		String query =  " market = ?";
		if (endDate != null && startDate != null) {
			query = query + " and (fromDepartureDate <=" + endDate +
					" and toDepartureDate >= " + startDate +
					")";
		}
		return query;
	
	}
	

	/**
	 * Collects the rule ids of the master rules of the given type.
	 * @param recordType
	 * @param masterRulesArray
	 * @return
	 */
	public List<UUID> createListOfRuleIdsToQuery(String recordType,MasterRule[] masterRulesArray) {
	
		List<UUID> uuidList = new ArrayList<UUID>();
		for(MasterRule mr: masterRulesArray) {
			// The type match is exact and case-sensitive.
			if(mr.getType().equals(recordType)) {
				uuidList.add(mr.getRuleId());
			}
		}
		return uuidList;
		
	}
	
	/**
	 * Builds the min/max rule query for the rule ids, limited to the date range when given.
	 * @param ruleList
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public String buildMinMaxRulesQuery(List<UUID> ruleList, Integer startDate, Integer endDate) {
		
		String rulesQuery = createQueryForRuleIds(ruleList);
			
		// The date filter applies only when both bounds are set, and it is inclusive on both ends.
		if(startDate != null && endDate != null) {
			rulesQuery = rulesQuery + " and ruleDepartureDate >=" + startDate;
			rulesQuery = rulesQuery + " and ruleDepartureDate <=" + endDate;
		}
		return rulesQuery;
	}
	
	/**
	 * Builds "(ruleId= ? or ruleId= ? ...)" with one placeholder per rule id.
	 * @param ruleList
	 * @return
	 */
	public String createQueryForRuleIds(List<UUID> ruleList) {
		
		// Three ids give "(ruleId= ? or ruleId= ? or ruleId= ?)". An empty list gives "" with no
		// parentheses.
		String rulesQuery = "";
		for(UUID uuid: ruleList) {
			if(rulesQuery.equals("")) {
				rulesQuery = rulesQuery + "(ruleId= ?";
			} else {
				rulesQuery = rulesQuery + " or ruleId= ?";
			}
		}
		
		if(!rulesQuery.equals("")) {
			rulesQuery = rulesQuery + ")";
		}
		return rulesQuery;
	}
	 
	/**
	 * @return the space
	 */
	public GigaSpace getSpace() {
		return space;
	}

	/**
	 * @param space the space to set
	 */
	public void setSpace(GigaSpace space) {
		this.space = space;
	}

	/**
	 * @return the origin
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * @param origin the origin to set
	 */
	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * @param destination the destination to set
	 */
	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * @return the startDate
	 */
	public Integer getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Integer startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Integer getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Integer endDate) {
		this.endDate = endDate;
	}
}
