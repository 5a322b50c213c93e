package com.aa.rm.helios.optimizer;

import com.aa.rm.helios.optimizer.dao.RuleDao;
import com.aa.rm.helios.optimizer.rules.FullOverrideRule;
import com.aa.rm.helios.optimizer.rules.MasterRule;
import com.aa.rm.helios.optimizer.rules.MinMaxRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Master rules for the tests: market DFWLAX, cabin Y, March 2027, the whole day, rrd 60 to 0. */
public final class TestRules {

	private TestRules() {
	}

	public static MasterRule master(String type, String name) throws Exception {
		return new MasterRule(null, type, name, name + " rule", "DFW", "LAX", 'Y', null,
				20270301, 0, 20270331, 1439, 60, 0, 1, new Date(0), null, null);
	}

	public static Date date(String yyyyMMdd) throws ParseException {
		return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
	}

	/** Writes a min/max rule through the DAO with a row for each date: local min 10, 11, ... in date order. */
	public static MasterRule writeMm(RuleDao dao, MasterRule master, Integer... dates) throws Exception {
		MinMaxRule[] rows = new MinMaxRule[dates.length];
		for (int i = 0; i < dates.length; i++) {
			rows[i] = new MinMaxRule(master, dates[i], 10 + i, 50, 5, 40);
		}
		dao.write(master, Arrays.asList(rows));
		return master;
	}

	public static MasterRule writeFo(RuleDao dao, MasterRule master, String localMsa) throws Exception {
		FullOverrideRule override = new FullOverrideRule(master);
		override.setLocalMsaList(localMsa);
		dao.write(master, override);
		return master;
	}
}
