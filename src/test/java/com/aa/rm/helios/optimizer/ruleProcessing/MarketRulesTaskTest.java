/*
 * Tests MarketRulesTask two ways, to check loading and merging apart. It runs through
 * GigaSpace.execute on rules written by the DAO. It also calls reduce directly on partition
 * results built by hand.
 */
package com.aa.rm.helios.optimizer.ruleProcessing;

import static com.aa.rm.helios.optimizer.TestRules.master;
import static com.aa.rm.helios.optimizer.TestRules.writeFo;
import static com.aa.rm.helios.optimizer.TestRules.writeMm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aa.rm.helios.optimizer.dao.RuleDao;
import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.gigaspaces.async.AsyncResult;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.openspaces.core.GigaSpace;

class MarketRulesTaskTest {

	@Test
	void executedOnTheSpaceLoadsTheMarketForTheDates() throws Exception {
		GigaSpace space = new GigaSpace();
		RuleDao dao = new RuleDao(space);
		MasterRule a = writeMm(dao, master("MM", "A"), 20270310, 20270311);
		writeMm(dao, master("MM", "D").origin("ORD"), 20270310);
		MasterRule f = writeFo(dao, master("FO", "F"), "300,20");

		// The task takes origin, destination and a from and to departure date. With both set to 10
		// March, it keeps A's row for that day only, leaves out D from ORD, and brings F's master
		// and override.
		MarketRules rules = space.execute(new MarketRulesTask("DFW", "LAX", 20270310, 20270310)).get();

		assertEquals(1, rules.getMmMasterRuleList().size());
		assertEquals(Set.of(20270310), rules.getMinMaxRuleMap().get(a.getRuleId()).keySet());
		assertEquals(f.getRuleId(), rules.getFoMasterRuleList().get(0).getRuleId());
		assertNotNull(rules.getFullOverrideRule(f.getRuleId()));
	}

	@Test
	void reduceMergesThePartitionsAndRethrowsAFailure() throws Exception {
		MasterRule a = master("MM", "A");
		MasterRule f = master("FO", "F");
		// One rule is split between partitions: A's master and 10 March row in the first, F and
		// A's 11 March row in the second. Merging must join rows by rule id and sort masters into
		// MinMax and full-override lists by type.
		MarketRules first = new MarketRules();
		first.addMasterRule(a);
		first.addMinMaxRule(new MinMaxRule(a, 20270310, 1, 2, 3, 4));
		MarketRules second = new MarketRules();
		second.addMasterRule(f);
		second.addMinMaxRule(new MinMaxRule(a, 20270311, 1, 2, 3, 4));
		second.addFullOverrideRule(new FullOverrideRule(f));
		MarketRulesTask task = new MarketRulesTask();

		MarketRules merged = task.reduce(List.of(new AsyncResult<>(first, null), new AsyncResult<>(second, null)));

		assertEquals(List.of(a), merged.getMmMasterRuleList());
		assertEquals(List.of(f), merged.getFoMasterRuleList());
		assertEquals(Set.of(20270310, 20270311), merged.getMinMaxRuleMap().get(a.getRuleId()).keySet());
		assertNotNull(merged.getFullOverrideRule(f.getRuleId()));

		// A failed partition makes reduce throw that same exception, even after a good one.
		Exception failure = new IllegalStateException("partition down");
		assertSame(failure, assertThrows(IllegalStateException.class,
				() -> task.reduce(List.of(new AsyncResult<>(first, null), new AsyncResult<>(null, failure)))));
	}
}
