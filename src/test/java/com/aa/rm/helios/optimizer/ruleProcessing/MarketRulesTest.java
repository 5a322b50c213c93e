/*
 * Tests how MarketRules picks one full-override or MinMax master when several match a flight. The
 * choice must not depend on the order rules were added, or on whether the market was built from
 * all rules or from one market.
 */
package com.aa.rm.helios.optimizer.ruleProcessing;

import static com.aa.rm.helios.optimizer.TestRules.date;
import static com.aa.rm.helios.optimizer.TestRules.master;
import static com.aa.rm.helios.optimizer.TestRules.writeMm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aa.rm.helios.optimizer.dao.RuleDao;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openspaces.core.GigaSpace;

class MarketRulesTest {

	private static final int WEDNESDAY = 20270310;

	/** The winner must be chosen whichever of the two rules is read first. */
	private static void assertFoWinner(MasterRule winner, MasterRule loser) throws Exception {
		// Both insertion orders are tried, so a pick that keeps the first or the last match would
		// fail one of them.
		for (List<MasterRule> order : List.of(List.of(winner, loser), List.of(loser, winner))) {
			MarketRules rules = new MarketRules();
			order.forEach(rules::addMasterRule);
			assertEquals(winner.getRuleName(), rules.getFOMasterRule("DFW", "LAX", 30, WEDNESDAY, 600, 'Y').getRuleName());
		}
	}

	@Test
	void fullOverridePrecedenceIsTimeDeltaThenRrdDeltaThenDowLengthThenUpdatedOn() throws Exception {
		// Each pair matches rrd 30 at 600 on a Wednesday; the first key that differs decides. 720
		// - 360 = 360 beats 1439, rrd 40 - 20 = 20 beats 60, the one-day list "3" beats no list,
		// and updatedOn 5000 beats 0.
		assertFoWinner(master("FO", "narrow times").fromDepartureTime(360).toDepartureTime(720),
				master("FO", "narrow rrd").startRRD(40).endRRD(20));
		assertFoWinner(master("FO", "narrow rrd").startRRD(40).endRRD(20), master("FO", "one day").dow("3"));
		assertFoWinner(master("FO", "one day").dow("3"), master("FO", "newer").updatedOn(new Date(5000)));
		assertFoWinner(master("FO", "newer").updatedOn(new Date(5000)), master("FO", "older"));
	}

	@Test
	void fullOverrideAppliesOnItsDaysOfWeekOnly() throws Exception {
		MarketRules rules = new MarketRules();
		rules.addMasterRule(master("FO", "Thursdays").dow("4"));

		assertNull(rules.getFOMasterRule("DFW", "LAX", 30, WEDNESDAY, 600, 'Y'));
		assertEquals("Thursdays", rules.getFOMasterRule("DFW", "LAX", 30, 20270311, 600, 'Y').getRuleName());
	}

	@Test
	void minMaxSelectionDoesNotDependOnReadOrder() throws Exception {
		MasterRule a = master("MM", "A").fromDepartureTime(360).toDepartureTime(720);
		MasterRule b = master("MM", "B").startRRD(40).endRRD(20);
		// noRow has the narrowest times, 590 to 610, but its only row is on the 11th, so on the
		// 10th it must be skipped. A then beats B by its narrower time window.
		MasterRule noRow = master("MM", "no row for the date").fromDepartureTime(590).toDepartureTime(610);
		RulesEngine engine = new RulesEngine();

		for (List<MasterRule> order : List.of(List.of(a, b, noRow), List.of(noRow, b, a))) {
			MarketRules rules = new MarketRules();
			for (MasterRule rule : order) {
				rules.addMasterRule(rule);
				rules.addMinMaxRule(new MinMaxRule(rule, rule == noRow ? 20270311 : WEDNESDAY, 1, 2, 3, 4));
			}

			assertEquals("A", engine.getRule(rules, "DFW", "LAX", 30, date("20270310"), 'Y', 600).getMasterRule().getRuleName());
			assertEquals("A", engine.getRules(rules, "DFW", "LAX", 30, date("20270310"), 600).get("Y").getMasterRule().getRuleName());
		}
	}

	@Test
	void marketMapsOfAllRulesAndFlatListsOfOneMarketGiveTheSameRule() throws Exception {
		RuleDao dao = new RuleDao(new GigaSpace());
		writeMm(dao, master("MM", "DFW wide"), WEDNESDAY);
		// ORD narrow would win on precedence, so DFW lookups still giving DFW wide show each
		// market's rules stay apart, in both the keyed and the flat forms.
		writeMm(dao, master("MM", "ORD narrow").origin("ORD").fromDepartureTime(360).toDepartureTime(720), WEDNESDAY);
		MarketRules all = dao.getAllRules();
		MarketRules dfw = dao.getMarketRules("DFW", "LAX");

		assertEquals("DFW wide", all.getMmMasterRule("DFW", "LAX", 30, WEDNESDAY, 600, 'Y').getRuleName());
		assertEquals("DFW wide", dfw.getMmMasterRule("DFW", "LAX", 30, WEDNESDAY, 600, 'Y').getRuleName());
		assertEquals("ORD narrow", all.getMmMasterRule("ORD", "LAX", 30, WEDNESDAY, 600, 'Y').getRuleName());
	}
}
