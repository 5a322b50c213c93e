/*
 * Tests RuleDao against a GigaSpace that the test can also read directly. Each test writes rules
 * through the DAO with the TestRules helpers, then checks the result in the space or through the
 * DAO's queries. Rules sit in DFWLAX, cabin Y, March 2027 unless a test narrows them. 10 March
 * 2027 is a Wednesday and 11 March a Thursday, which the day-of-week checks rely on. JUnit builds
 * a new instance for each test, so each test gets its own space and DAO.
 */
package com.aa.rm.helios.optimizer.dao;

import static com.aa.rm.helios.optimizer.TestRules.date;
import static com.aa.rm.helios.optimizer.TestRules.master;
import static com.aa.rm.helios.optimizer.TestRules.writeFo;
import static com.aa.rm.helios.optimizer.TestRules.writeMm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aa.rm.helios.optimizer.ruleProcessing.MarketRules;
import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.j_spaces.core.client.SQLQuery;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.openspaces.core.GigaSpace;

class RuleDaoTest {

	private final GigaSpace space = new GigaSpace();
	private final RuleDao dao = new RuleDao(space);

	/**
	 * Reads one rule's MinMax rows straight from the space, ordered by departure date, so a row
	 * set compares with a list; a rule with no rows gives an empty list.
	 */
	private List<Integer> rowDates(UUID ruleId) {
		SQLQuery<MinMaxRule> query = new SQLQuery<>(MinMaxRule.class, "ruleId=? order by ruleDepartureDate");
		query.setParameter(1, ruleId);
		return Stream.of(space.readMultiple(query)).map(MinMaxRule::getRuleDepartureDate).collect(Collectors.toList());
	}

	private static List<String> names(List<MasterRule> rules) {
		return rules.stream().map(MasterRule::getRuleName).collect(Collectors.toList());
	}

	@Test
	void writeMinMaxRuleStoresMasterOnEveryDayAndItsRows() throws Exception {
		// Day of week "4" and mirror false are set only to show that write overrides both: a
		// MinMax master is stored with all seven days and mirror true, on the master and on every
		// row.
		MasterRule master = master("MM", "A").dow("4");
		master.setMirror(false);
		MinMaxRule row = new MinMaxRule(master, 20270310, 1, 2, 3, 4);
		row.setMirror(false);

		RuleResponse response = dao.write(master, Arrays.asList(row, new MinMaxRule(master, 20270311, 5, 6, 7, 8)));

		assertEquals(master.getRuleId(), response.getRuleId());
		MasterRule stored = space.readById(MasterRule.class, master.getRuleId(), master.getRuleId());
		assertEquals("1|2|3|4|5|6|7", stored.getDow());
		assertTrue(stored.getMirror());
		assertEquals(List.of(20270310, 20270311), rowDates(master.getRuleId()));
		assertTrue(Stream.of(space.readMultiple(new SQLQuery<>(MinMaxRule.class, ""))).allMatch(MinMaxRule::getMirror));
	}

	@Test
	void writeFullOverrideRuleStoresMasterAndMsaLists() throws Exception {
		MasterRule master = master("FO", "F");
		FullOverrideRule override = new FullOverrideRule(master);
		// Entries are given lowest bidprice first; the stored text comes back highest first, 300
		// before 150.
		override.setLocalMsaList("150,45|300,20");
		override.setFlowMsaList("90,5");

		dao.write(master, override);

		FullOverrideRule stored = space.readById(FullOverrideRule.class, master.getRuleId(), master.getRuleId());
		assertEquals("300,20|150,45", stored.getLocalMsaListAsString());
		assertEquals("90,5", stored.getFlowMsaListAsString());
		assertEquals("FO", space.readById(MasterRule.class, master.getRuleId(), master.getRuleId()).getType());
	}

	@Test
	void updateMinMaxRuleReplacesItsRowsOnly() throws Exception {
		// B shares 20270310 with A, so update must replace rows by rule id, not by date.
		MasterRule a = writeMm(dao, master("MM", "A"), 20270310, 20270311);
		MasterRule b = writeMm(dao, master("MM", "B"), 20270310);

		a.setRuleName("A2");
		dao.update(a, List.of(new MinMaxRule(a, 20270312, 1, 2, 3, 4)));

		assertEquals(List.of(20270312), rowDates(a.getRuleId()));
		assertEquals(List.of(20270310), rowDates(b.getRuleId()));
		assertEquals("A2", space.readById(MasterRule.class, a.getRuleId(), a.getRuleId()).getRuleName());

		// The second update throws because one row has a null id. The space is left as it was: the
		// 20270312 row stays and no 20270314 row is written.
		MinMaxRule withoutId = new MinMaxRule(a, 20270313, 1, 2, 3, 4);
		withoutId.setId((UUID) null);
		assertThrows(Exception.class, () -> dao.update(a, List.of(new MinMaxRule(a, 20270314, 1, 2, 3, 4), withoutId)));
		assertEquals(List.of(20270312), rowDates(a.getRuleId()));
	}

	@Test
	void updateFullOverrideRuleReplacesMasterAndOverride() throws Exception {
		MasterRule f = writeFo(dao, master("FO", "F"), "300,20|150,45");

		f.setRuleName("F2");
		// addLocalMsaEntry returns the rule, so it chains; one override in the space afterwards
		// shows the old one was replaced, not kept beside the new one.
		dao.update(f, new FullOverrideRule(f).addLocalMsaEntry(999, 1));

		assertEquals("F2", space.readById(MasterRule.class, f.getRuleId(), f.getRuleId()).getRuleName());
		FullOverrideRule[] overrides = space.readMultiple(new SQLQuery<>(FullOverrideRule.class, ""));
		assertEquals(1, overrides.length);
		assertEquals("999,1", overrides[0].getLocalMsaListAsString());
	}

	@Test
	void deleteRemovesTheRuleWithItsRowsOrOverride() throws Exception {
		MasterRule a = writeMm(dao, master("MM", "A"), 20270310, 20270311);
		MasterRule b = writeMm(dao, master("MM", "B"), 20270310);
		MasterRule f = writeFo(dao, master("FO", "F"), "300,20");

		assertEquals("A", dao.delete(a.getRuleId()).getRuleName());
		dao.delete(f.getRuleId());

		assertNull(space.readById(MasterRule.class, a.getRuleId(), a.getRuleId()));
		assertEquals(List.of(), rowDates(a.getRuleId()));
		assertNull(space.readById(MasterRule.class, f.getRuleId(), f.getRuleId()));
		assertNull(space.readById(FullOverrideRule.class, f.getRuleId(), f.getRuleId()));
		assertEquals(List.of(20270310), rowDates(b.getRuleId()));
	}

	@Test
	void unknownIdsGiveNullAndLeaveTheOtherRules() throws Exception {
		MasterRule b = writeMm(dao, master("MM", "B"), 20270310);

		assertNull(dao.getRule(UUID.randomUUID()));
		// An unknown id gives null from getRule, but delete still returns a response, with a null
		// master rule.
		assertNull(dao.delete(UUID.randomUUID()).getMasterRule());

		assertNotNull(space.readById(MasterRule.class, b.getRuleId(), b.getRuleId()));
		assertEquals(List.of(20270310), rowDates(b.getRuleId()));
	}

	@Test
	void getMasterRulesFiltersByMarketCabinAndWindow() throws Exception {
		// No dates are passed, so these masters get no MinMax rows. Results come oldest update
		// first, so the updatedOn values 3000, 2000 and 1000 order them C, B, A.
		writeMm(dao, master("MM", "A").updatedOn(new Date(3000)));
		writeMm(dao, master("MM", "B").fromDepartureDate(20270401).toDepartureDate(20270430)
				.fromDepartureTime(360).toDepartureTime(720).updatedOn(new Date(2000)));
		writeMm(dao, master("MM", "C").cabin('J').updatedOn(new Date(1000)));
		writeMm(dao, master("MM", "D").origin("ORD"));

		// For 15 March to 15 April, A (March) and B (April) overlap; C fails the cabin and D the
		// origin. For times 800 to 900, only A's 0 to 1439 covers them, not B's 360 to 720. A null
		// cabin also lets C in.
		assertEquals(List.of("B", "A"), names(List.of(dao.getMasterRules("DFW", "LAX", "Y", 20270315, null, 20270415, null))));
		assertEquals(List.of("A"), names(List.of(dao.getMasterRules("DFW", "LAX", "Y", null, 800, null, 900))));
		assertEquals(List.of("C", "B", "A"), names(List.of(dao.getMasterRules("DFW", "LAX", null, null, null, null, null))));
	}

	@Test
	void getRuleGivesPerDateValuesAndConflicts() throws Exception {
		// A covers 10 to 12 March but has rows only on the 10th and 11th, so two days come back.
		// B's 20 March row is outside A's window, C is cabin J, and F falls on Thursdays only.
		MasterRule a = writeMm(dao, master("MM", "A").fromDepartureDate(20270310).toDepartureDate(20270312), 20270310, 20270311);
		MasterRule b = writeMm(dao, master("MM", "B"), 20270310, 20270320);
		writeMm(dao, master("MM", "C").cabin('J'), 20270310);
		MasterRule f = writeFo(dao, master("FO", "F").dow("4"), "300,20");

		List<MmRuleResponse> days = dao.getRule(a.getRuleId()).getMmRuleResponseList();

		assertEquals(2, days.size());
		MmRuleResponse wednesday = days.get(0);
		assertEquals(20270310, wednesday.getDepartureDate());
		assertEquals(a.getRuleId(), wednesday.getMinMaxRule().getRuleId());
		// writeMm gives a rule's first date local min 10, so A has 10 on the 10th, and B, whose
		// first row is also the 10th, conflicts with 10.
		assertEquals(10f, wednesday.getLocalMin());
		RuleConflict conflict = wednesday.getLocalMinConflict().get(0);
		assertEquals(List.of(b.getRuleId(), "B", 10),
				List.of(conflict.getRuleId(), conflict.getRuleName(), conflict.getValue()));
		assertEquals(1, wednesday.getFlowMaxConflict().size());
		assertEquals(List.of(), wednesday.getFoConflict());
		MmRuleResponse thursday = days.get(1);
		assertEquals(20270311, thursday.getDepartureDate());
		assertEquals(11f, thursday.getLocalMin());
		// B has no row on the 11th, so there is no MinMax conflict. F falls on Thursday the 11th,
		// and a full-override conflict carries value 0.
		assertEquals(List.of(), thursday.getLocalMinConflict());
		assertEquals(f.getRuleId(), thursday.getFoConflict().get(0).getRuleId());
		assertEquals(0, thursday.getFoConflict().get(0).getValue());

		RuleResponse override = dao.getRule(f.getRuleId());
		assertEquals("F", override.getRuleName());
		assertEquals("300,20", override.getFullOverrideRule().getLocalMsaListAsString());
	}

	@Test
	void getRuleDetailPreviewsConflictsOfAWindow() throws Exception {
		writeMm(dao, master("MM", "A"), 20270310, 20270311);
		writeMm(dao, master("MM", "B"), 20270310);
		writeFo(dao, master("FO", "F").dow("4"), "300,20");

		// getRuleDetail starts from a market, cabin and window, not a stored rule. So no day has
		// its own row, and every matching rule is a conflict: A and B on the 10th, A alone and F
		// on the 11th.
		List<MmRuleResponse> days = dao.getRuleDetail("DFW", "LAX", "Y", 20270310, null, 20270311, null).getMmRuleResponseList();

		assertEquals(List.of(20270310, 20270311), days.stream().map(MmRuleResponse::getDepartureDate).collect(Collectors.toList()));
		assertNull(days.get(0).getMinMaxRule());
		assertNull(days.get(0).getLocalMin());
		assertEquals(Set.of("A", "B"), days.get(0).getLocalMaxConflict().stream().map(RuleConflict::getRuleName).collect(Collectors.toSet()));
		assertEquals(1, days.get(1).getLocalMaxConflict().size());
		assertEquals("F", days.get(1).getFoConflict().get(0).getRuleName());
	}

	@Test
	void getAllRulesMapsRulesByMarket() throws Exception {
		MasterRule a = writeMm(dao, master("MM", "A"), 20270310, 20270311);
		MasterRule d = writeMm(dao, master("MM", "D").origin("ORD"), 20270310);
		MasterRule f = writeFo(dao, master("FO", "F"), "300,20");

		MarketRules rules = dao.getAllRules();

		// Market keys join origin and destination, as DFWLAX. MinMax and full-override masters sit
		// in separate maps, and rows are keyed by rule id, then departure date.
		assertEquals(List.of("A"), names(rules.getMmMasterRuleMap().get("DFWLAX")));
		assertEquals(List.of("D"), names(rules.getMmMasterRuleMap().get("ORDLAX")));
		assertEquals(List.of("F"), names(rules.getFoMasterRuleMap().get("DFWLAX")));
		assertEquals(Set.of(20270310, 20270311), rules.getMinMaxRuleMap().get(a.getRuleId()).keySet());
		assertEquals(Set.of(20270310), rules.getMinMaxRuleMap().get(d.getRuleId()).keySet());
		assertEquals("300,20", rules.getFullOverrideRule(f.getRuleId()).getLocalMsaListAsString());
	}

	@Test
	void getMarketRulesLoadsOneMarketAndOptionallyOneDate() throws Exception {
		MasterRule a = writeMm(dao, master("MM", "A"), 20270310, 20270311);
		writeMm(dao, master("MM", "E").fromDepartureDate(20270401).toDepartureDate(20270430), 20270401);
		writeMm(dao, master("MM", "D").origin("ORD"), 20270310);
		MasterRule f = writeFo(dao, master("FO", "F"), "300,20");

		// Without a date, every rule of the market comes back whatever its window, so April's E
		// too, but not D from ORD.
		MarketRules market = dao.getMarketRules("DFW", "LAX");
		assertEquals(List.of("A", "E"), names(market.getMmMasterRuleList()));
		assertEquals(Set.of(20270310, 20270311), market.getMinMaxRuleMap().get(a.getRuleId()).keySet());
		assertNotNull(market.getFullOverrideRule(f.getRuleId()));

		// With a date, only masters whose window covers 11 March stay, and A's rows shrink to that
		// date. F, with no day-of-week limit, is included.
		MarketRules day = dao.getMarketRules("DFW", "LAX", date("20270311"));
		assertEquals(List.of("A"), names(day.getMmMasterRuleList()));
		assertEquals(Set.of(20270311), day.getMinMaxRuleMap().get(a.getRuleId()).keySet());
		assertEquals(List.of("F"), names(day.getFoMasterRuleList()));
	}
}
