import com.aa.rm.helios.optimizer.dao.MmRuleResponse;
import com.aa.rm.helios.optimizer.dao.RuleDao;
import com.aa.rm.helios.optimizer.dao.RuleResponse;
import com.aa.rm.helios.optimizer.ruleProcessing.EffectiveRule;
import com.aa.rm.helios.optimizer.ruleProcessing.MarketRules;
import com.aa.rm.helios.optimizer.ruleProcessing.RulesEngine;
import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.openspaces.core.GigaSpace;

/**
 * Plays a caller of the library: writes a min/max rule and a full-override rule for DFWLAX cabin Y,
 * reads the min/max rule with its conflicts, then asks the engine for the rule in force for a flight.
 */
public class RulesExample {

	public static void main(String[] args) throws Exception {
		RuleDao ruleDao = new RuleDao(new GigaSpace());

		// Min/max rule for 10 to 12 March 2027, with values for two departure dates
		MasterRule minMax = new MasterRule(null, "MM", "Spring min/max", "Min and max for March", "DFW", "LAX", 'Y', null,
				20270310, 0, 20270312, 1439, 60, 0, 1, new Date(), null, null);
		ruleDao.write(minMax, Arrays.asList(
				new MinMaxRule(minMax, 20270310, 5, 40, 2, 30),
				new MinMaxRule(minMax, 20270311, 8, 45, 3, 35)));

		// Full override on Thursdays (day 4) of 1 to 31 March 2027
		MasterRule override = new MasterRule(null, "FO", "Thursday override", "Thursday MSA", "DFW", "LAX", 'Y', "4",
				20270301, 0, 20270331, 1439, 60, 0, 1, new Date(), null, null);
		FullOverrideRule overrideRule = new FullOverrideRule(override);
		overrideRule.setLocalMsaList("300,20|150,45|500,10");
		ruleDao.write(override, overrideRule);

		RuleResponse detail = ruleDao.getRule(minMax.getRuleId());
		System.out.println("Rule " + detail.getRuleName() + " (" + detail.getType() + ")");
		for (MmRuleResponse day : detail.getMmRuleResponseList()) {
			System.out.println("  " + day.getDepartureDate() + ": " + day.getMinMaxRule()
					+ "\n    full-override conflicts: " + day.getFoConflict());
		}

		Date departure = new SimpleDateFormat("yyyyMMdd").parse("20270311");
		MarketRules marketRules = ruleDao.getMarketRules("DFW", "LAX", departure);
		EffectiveRule effective = new RulesEngine().getRule(marketRules, "DFW", "LAX", 30, departure, 'Y', 600);
		System.out.println("Rule in force on 20270311 at 10:00, cabin Y: " + effective.getMasterRule().getRuleName()
				+ ", local MSA " + effective.getLocalMsaEntries());
	}
}
