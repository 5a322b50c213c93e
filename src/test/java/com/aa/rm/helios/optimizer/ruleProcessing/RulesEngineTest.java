/*
 * Tests RulesEngine on rules loaded through the DAO: which rule wins for one cabin or for every
 * cabin, and how days before departure are counted.
 */
package com.aa.rm.helios.optimizer.ruleProcessing;

import static com.aa.rm.helios.optimizer.TestRules.date;
import static com.aa.rm.helios.optimizer.TestRules.master;
import static com.aa.rm.helios.optimizer.TestRules.writeFo;
import static com.aa.rm.helios.optimizer.TestRules.writeMm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aa.rm.helios.optimizer.dao.RuleDao;
import com.aa.rm.helios.optimizer.rules.MasterRule;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.openspaces.core.GigaSpace;

class RulesEngineTest {

	private final RuleDao dao = new RuleDao(new GigaSpace());
	private final RulesEngine engine = new RulesEngine();

	@Test
	void getRulePrefersAFullOverrideToTheMinMaxRuleOfItsCabin() throws Exception {
		MasterRule a = writeMm(dao, master("MM", "A"), 20270310, 20270311);
		MasterRule f = writeFo(dao, master("FO", "F").dow("4"), "150,45|300,20");
		MarketRules rules = dao.getMarketRules("DFW", "LAX");

		// 30 days before departure; F applies on Thursdays only
		EffectiveRule wednesday = engine.getRule(rules, "DFW", "LAX", date("20270208"), date("20270310"), 'Y', 600);
		EffectiveRule thursday = engine.getRule(rules, "DFW", "LAX", date("20270209"), date("20270311"), 'Y', 600);

		// Wednesday falls back to A and its row for the 10th. On Thursday F wins, with no MinMax
		// row, and its entries are sorted so bidprice 300 comes before 150.
		assertEquals(a.getRuleId(), wednesday.getMasterRule().getRuleId());
		assertEquals(20270310, wednesday.getMinMaxRule().getRuleDepartureDate());
		assertFalse(wednesday.isThereAFORule());
		assertEquals(f.getRuleId(), thursday.getMasterRule().getRuleId());
		assertEquals(300, thursday.getLocalMsaEntries().get(0).getBidprice());
		assertNull(thursday.getMinMaxRule());
	}

	@Test
	void getRulesGivesOneRulePerCabinFullOverridesFirst() throws Exception {
		writeMm(dao, master("MM", "A"), 20270311);
		MasterRule c = writeMm(dao, master("MM", "C").cabin('J'), 20270311);
		MasterRule f = writeFo(dao, master("FO", "F").dow("4"), "300,20");
		// The date-filtered load keeps only rows for Thursday the 11th, so F covers Y while J,
		// with no override, keeps C's MinMax row.
		MarketRules rules = dao.getMarketRules("DFW", "LAX", date("20270311"));

		Map<String, EffectiveRule> byCabin = engine.getRules(rules, "DFW", "LAX", 30, date("20270311"), 600);

		assertEquals(Set.of("Y", "J"), byCabin.keySet());
		assertEquals(f.getRuleId(), byCabin.get("Y").getFullOverrideRule().getRuleId());
		assertEquals(c.getRuleId(), byCabin.get("J").getMinMaxRule().getRuleId());
		// rrd 90 is outside every rule's 60 to 0 range, and getRules then gives null, not an empty
		// map.
		assertNull(engine.getRules(rules, "DFW", "LAX", 90, date("20270311"), 600));
	}

	@Test
	void calculateRrdCountsDaysToDeparture() {
		// 26 February to 1 March 2027 is 3 days, as 2027 has no 29 February; swapping the dates
		// gives -3.
		assertEquals(3, engine.calculateRRD(LocalDate.of(2027, 2, 26), LocalDate.of(2027, 3, 1)));
		assertEquals(-3, engine.calculateRRD(LocalDate.of(2027, 3, 1), LocalDate.of(2027, 2, 26)));
	}
}
