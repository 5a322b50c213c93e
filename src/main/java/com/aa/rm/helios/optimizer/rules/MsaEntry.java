/*
 * Pairs a bidprice with an msaPercent, both stored as Integers, built from Integers, Floats or a
 * comma-separated string.
 */
package com.aa.rm.helios.optimizer.rules;

import java.io.Serializable;

public class MsaEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer bidprice;
	private Integer msaPercent;
	
	public MsaEntry(Integer bidprice, Integer msaPercent) {
		this.bidprice(bidprice).msaPercent(msaPercent);
	}

	/**
	 * Expects "bidprice,msaPercent", such as "120,35". Extra fields are ignored. A missing comma
	 * throws ArrayIndexOutOfBoundsException. Spaces or decimals, as in "120, 35", throw
	 * NumberFormatException because Integer parsing does not trim.
	 */
	public MsaEntry(String msaData) {
	    String [] msaValues = msaData.split(",");
	    this.bidprice(new Integer(msaValues[0])).msaPercent(new Integer(msaValues[1]));
	}

	public MsaEntry(Float bidprice, Float msaPercent) {
		this.bidprice(bidprice).msaPercent(msaPercent);
	}

	public Integer getBidprice() {
		return bidprice;
	}

	public void setBidprice(Integer bidprice) {
		this.bidprice = bidprice;
	}

	/**
	 * Truncates toward zero. A null keeps the current value, so the Float constructor leaves a
	 * null argument's field null.
	 */
	public void setBidprice(Float bidprice) {
		if (null != bidprice) {
			this.bidprice = bidprice.intValue();
		}
	}

	public MsaEntry bidprice(Integer bidprice) {
		setBidprice(bidprice);
		return this;
	}

	public MsaEntry bidprice(Float bidprice) {
		setBidprice(bidprice);
		return this;
	}

	public Integer getMsaPercent() {
		return msaPercent;
	}

	public void setMsaPercent(Integer msaPercent) {
		this.msaPercent = msaPercent;
	}

	/**
	 * Same truncation and null handling as setBidprice(Float).
	 */
	public void setMsaPercent(Float msaPercent) {
		if (null != msaPercent) {
			this.msaPercent = msaPercent.intValue();
		}
	}

	public MsaEntry msaPercent(Integer msaPercent) {
		setMsaPercent(msaPercent);
		return this;
	}

	public MsaEntry msaPercent(Float msaPercent) {
		setMsaPercent(msaPercent);
		return this;
	}

	@Override
	public String toString() {
		return "MsaEntry={" + "bidprice=" + bidprice + ", msaPercent=" + msaPercent + '}';
	}
}
