/*
 * Tests RuleData.addFoConflict with no space: a MinMax row is added, a full override is recorded
 * against its master, and the days that gain a conflict are checked.
 */
package com.aa.rm.helios.optimizer.dao;

import static com.aa.rm.helios.optimizer.TestRules.master;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.util.Set;

import org.junit.jupiter.api.Test;

class RuleDataTest {

	@Test
	void foConflictsFallOnTheOverlapOfBothWindowsAndTheFoDaysOfWeek() throws Exception {
		MasterRule laterMm = master("MM", "A").fromDepartureDate(20270309).toDepartureDate(20270320);
		MasterRule earlierFo = master("FO", "F").fromDepartureDate(20270301).toDepartureDate(20270312).dow("3|4");
		MasterRule earlierMm = master("MM", "B").fromDepartureDate(20270301).toDepartureDate(20270312);
		MasterRule laterFo = master("FO", "G").fromDepartureDate(20270309).toDepartureDate(20270320).dow("3|4");

		// Both pairs overlap on 9 to 12 March, once with the MinMax window opening later and once
		// with the override later, so the result must not depend on which opens first; "3|4" keeps
		// only Wednesday and Thursday.
		for (MasterRule[] pair : new MasterRule[][] {{laterMm, earlierFo}, {earlierMm, laterFo}}) {
			RuleData ruleData = new RuleData();
			MinMaxRule row = new MinMaxRule(pair[0], 20270310, 1, 2, 3, 4);
			ruleData.addMM(row);

			ruleData.addFoConflict(pair[0], pair[1]);

			// Wednesday 10 and Thursday 11 March lie in both windows; 3/4 and 17/18 March in one only
			assertEquals(Set.of(20270310, 20270311), ruleData.getRuleResponseMap().keySet());
			assertEquals(row.getId(), ruleData.getResponse(20270310).getMinMaxRule().getId());
			assertEquals(pair[1].getRuleId(), ruleData.getResponse(20270310).getFoConflict().get(0).getRuleId());
			assertEquals(1, ruleData.getResponse(20270311).getFoConflict().size());
		}
	}
}
