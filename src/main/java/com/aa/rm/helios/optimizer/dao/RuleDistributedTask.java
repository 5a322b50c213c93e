package com.aa.rm.helios.optimizer.dao;

import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.gigaspaces.async.AsyncResult;
import com.j_spaces.core.client.SQLQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.openspaces.core.GigaSpace;
import org.openspaces.core.executor.DistributedTask;
import org.openspaces.core.executor.TaskGigaSpace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Distributed task: execute runs against each partition's space and returns that partition's
 * RuleData, then reduce merges all of them into one list of MmRuleResponse.
 */
public class RuleDistributedTask implements DistributedTask<RuleData, List<MmRuleResponse>>, Serializable
{
    /**
     * Injected on the partition where the task runs; transient, so it is not serialized when the
     * task is shipped.
     */
    @TaskGigaSpace
    private transient GigaSpace space;

    private static final long serialVersionUID = 1L;
    private static Logger logger = LoggerFactory.getLogger(RuleDistributedTask.class);

    RuleRequest ruleRequest;

    public RuleDistributedTask(RuleRequest ruleRequest)
    {
        this.ruleRequest = ruleRequest;
    }

    @Override
    public RuleData execute() throws Exception
    {
        logger.info("Executing rule request: "+ruleRequest);

        Map<UUID, MasterRule> masterRulesMap = new HashMap<>();
        // The master query binds the request's market and, when it has one, its cabin.
        SQLQuery<MasterRule> masterSqlQuery = new SQLQuery<MasterRule>(MasterRule.class, ruleRequest.getMasterQuery());
        masterSqlQuery.setParameter(1, ruleRequest.getMasterRule().getOrigin() + ruleRequest.getMasterRule().getDestination());
        if (ruleRequest.getMasterRule().getCabin() != null) {
            masterSqlQuery.setParameter(2, ruleRequest.getMasterRule().getCabin());
        }
        MasterRule[] masterRules = space.readMultiple(masterSqlQuery);

        //get just MM rules to query
        List<UUID> mmRuleList = createListOfRuleIdsToQuery("MM", masterRules);

        //get all the MM rules matching the filter date
        MinMaxRule[] minMaxRules = null;
        // Comes back as an empty string when no MM master rules were read; then no min-max read
        // happens and minMaxRules stays null.
        String minMaxRulesQuery = buildMinMaxRulesQuery(ruleRequest.getMasterRule(), mmRuleList);

        if (!minMaxRulesQuery.equals("")) {
            SQLQuery<MinMaxRule> mmSqlQuery = new SQLQuery<MinMaxRule>(MinMaxRule.class, minMaxRulesQuery);
            // SQLQuery parameters are 1-based and must be bound in the same order as the "?"
            // placeholders built from mmRuleList.
            int index = 1;
            for (UUID uuid : mmRuleList) {
                mmSqlQuery.setParameter(index, uuid);
                index++;
            }
            minMaxRules = space.readMultiple(mmSqlQuery);
        }

        RuleData ruleData = new RuleData();
        for (MasterRule masterRule : masterRules)
        {
            masterRulesMap.put(masterRule.getRuleId(), masterRule);
        }

        //if find any MM rule
        if (minMaxRules != null)
        {
            for (MinMaxRule minMaxRule : minMaxRules)
            {
                //if MM rule is the same added by the user, add it as the rule response
                if (minMaxRule.getRuleId().compareTo(ruleRequest.getMasterRule().getRuleId()) == 0)
                {
                    ruleData.addMM(minMaxRule);
                }
                //if is different add to be verified if it must or not be used
                else
                {
                    ruleData.addMMConflict(minMaxRule, masterRulesMap.get(minMaxRule.getRuleId()).getRuleName());
                }
            }
        }

        // Every FO master rule read is recorded as a conflict against the requested master rule.
        for (MasterRule masterRule : masterRules) {
            if (masterRule.getType().equals("FO")) {
                ruleData.addFoConflict(ruleRequest.getMasterRule(), masterRule);
            }
        }
        return ruleData;
    }

    @Override
    public List<MmRuleResponse> reduce(List<AsyncResult<RuleData>> results) throws Exception
    {
        // TreeMap keeps responses sorted, so the returned list is in ascending key order.
        Map<Integer, MmRuleResponse> ruleResponseMap = new TreeMap<>();

        for (AsyncResult<RuleData> ruleData : results) {
            // A failure on any partition aborts the whole reduce by rethrowing that exception.
            if (ruleData.getException() != null) {
                throw ruleData.getException();
            }

            RuleData rd = ruleData.getResult();
            List<Integer> responseKeys = new ArrayList<>(rd.getRuleResponseMap().keySet());

            for (Integer key : responseKeys)
            {
                // When several partitions return the same key, later responses are merged into the
                // first one stored.
                if (ruleResponseMap.containsKey(key))
                {
                    ruleResponseMap.get(key).merge(ruleData.getResult().getResponse(key));
                }
                else
                {
                    ruleResponseMap.put(key, rd.getRuleResponseMap().get(key));
                }
            }
        }

        List<MmRuleResponse> mmRuleResponseList = new ArrayList<>();

        for (Map.Entry<Integer, MmRuleResponse> entry : ruleResponseMap.entrySet())
        {
            mmRuleResponseList.add(entry.getValue());
        }

        return mmRuleResponseList;
    }

    /**
     * Method to build a statement with a correct syntax based on a list of RuleIds
     * @param masterRule Rule to get parameters such as initialDate and finalDate
     * @param ruleList List of type UUID with the mm rules id
     * @return string
     */
    public String buildMinMaxRulesQuery(MasterRule masterRule, List<UUID> ruleList) {
        // Example: with two ids and dates X and Y this gives "(ruleId= ? or ruleId= ?) and
        // ruleDepartureDate >=X and ruleDepartureDate <= Y".
        String rulesQuery = this.createQueryForRuleIds(ruleList);
        if (!rulesQuery.equals("")) {
            rulesQuery = rulesQuery + " and ruleDepartureDate ";
            rulesQuery = rulesQuery + ">=" + masterRule.getFromDepartureDate();
            rulesQuery = rulesQuery + " and ruleDepartureDate ";
            rulesQuery = rulesQuery + "<= " + masterRule.getToDepartureDate();
        }

        return rulesQuery;
    }

    /**
     * One "ruleId= ?" placeholder per id, joined by "or" and wrapped in parentheses; the ids are
     * bound later as parameters. An empty list gives "".
     */
    public String createQueryForRuleIds(List<UUID> ruleList) {
        String rulesQuery = "";

        for (UUID uuid : ruleList) {
            if (rulesQuery.equals("")) {
                rulesQuery = rulesQuery + "(ruleId= ?";
            } else {
                rulesQuery = rulesQuery + " or ruleId= ?";
            }
        }
        if (!rulesQuery.equals("")) {
            rulesQuery = rulesQuery + ")";
        }
        return rulesQuery;
    }

    /**
     * Method to iterate over an array and get all the MasterRules with type as specified, and return a List of type UUID
     * containing the id of each MasterRule
     *
     * @param recordType type of the rule MM, FO rule
     * @param masterRulesArray Array containing all the master rules
     * @return List of type UUID.
     */
    public List<UUID> createListOfRuleIdsToQuery(String recordType, MasterRule[] masterRulesArray) {
        List<UUID> uuidList = new ArrayList<>();

        for (MasterRule mr : masterRulesArray){
            // Exact, case-sensitive match on the type string.
            if (mr.getType().equals(recordType)) {
                uuidList.add(mr.getRuleId());
            }
        }

        return uuidList;
    }

    public GigaSpace getSpace() {
        return space;
    }

    public void setSpace(GigaSpace space) {
        this.space = space;
    }

}
