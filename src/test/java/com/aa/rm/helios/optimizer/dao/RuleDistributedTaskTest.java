/*
 * Tests RuleDistributedTask.reduce on RuleData results built by hand, as if from partitions,
 * without running the task on a space.
 */
package com.aa.rm.helios.optimizer.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aa.rm.helios.optimizer.rules.MinMaxRule;
import com.gigaspaces.async.AsyncResult;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RuleDistributedTaskTest {

	private final UUID a = UUID.randomUUID();
	private final RuleDistributedTask task = new RuleDistributedTask(null);

	/**
	 * Each partition holds rule a's own row on ownDate plus another rule's conflicting row on 10
	 * March, named otherRule.
	 */
	private RuleData partition(int ownDate, String otherRule) {
		RuleData ruleData = new RuleData();
		ruleData.addMM(new MinMaxRule(a, ownDate, 1, 2, 3, 4));
		ruleData.addMMConflict(new MinMaxRule(UUID.randomUUID(), 20270310, 5, 6, 7, 8), otherRule);
		return ruleData;
	}

	@Test
	void reduceMergesSameDatesAndKeepsDateOrder() throws Exception {
		// The 11th's partition comes first. reduce still returns days in date order, takes the
		// 10th's own row from the second partition, and joins the 10th's conflicts in partition
		// order, B then C.
		List<MmRuleResponse> days = task.reduce(List.of(
				new AsyncResult<>(partition(20270311, "B"), null),
				new AsyncResult<>(partition(20270310, "C"), null)));

		assertEquals(List.of(20270310, 20270311), days.stream().map(MmRuleResponse::getDepartureDate).collect(Collectors.toList()));
		assertEquals(20270310, days.get(0).getMinMaxRule().getRuleDepartureDate());
		assertEquals(List.of("B", "C"), days.get(0).getLocalMinConflict().stream().map(RuleConflict::getRuleName).collect(Collectors.toList()));
		assertEquals(20270311, days.get(1).getMinMaxRule().getRuleDepartureDate());
	}

	@Test
	void reduceRethrowsAPartitionsException() {
		Exception failure = new IllegalStateException("partition down");

		// reduce throws the failed partition's own exception, unwrapped, even though the other
		// partition succeeded.
		assertSame(failure, assertThrows(IllegalStateException.class, () -> task.reduce(List.of(
				new AsyncResult<>(partition(20270311, "B"), null), new AsyncResult<>(null, failure)))));
	}
}
