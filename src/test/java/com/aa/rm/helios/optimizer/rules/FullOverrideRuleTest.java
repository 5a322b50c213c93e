/*
 * Tests how FullOverrideRule turns "bidprice,percent" text into MSA entries and back.
 */
package com.aa.rm.helios.optimizer.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FullOverrideRuleTest {

	@Test
	void msaEntriesFromTextAreOrderedByBidpriceHighestFirstAndBackToText() {
		FullOverrideRule rule = new FullOverrideRule();
		rule.setLocalMsaList("150,45|500,10");
		// A second setLocalMsaList adds to the entries already set, giving three, sorted 500, 300,
		// 150.
		rule.setLocalMsaList("300,20");
		rule.addFlowMsaEntry(80, 5).addFlowMsaEntry("120,3");

		assertEquals(List.of(500, 300, 150), rule.getLocalMsaList().stream().map(MsaEntry::getBidprice).collect(Collectors.toList()));
		assertEquals(20, rule.getLocalMsaList().get(1).getMsaPercent());
		assertEquals("500,10|300,20|150,45", rule.getLocalMsaListAsString());
		assertEquals("120,3|80,5", rule.getFlowMsaListAsString());
		// A rule with no flow entries gives an empty string.
		assertEquals("", new FullOverrideRule().getFlowMsaListAsString());
	}
}
