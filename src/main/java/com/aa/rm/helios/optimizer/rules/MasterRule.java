/*
 * Holds one persisted rule: a market made of origin and destination, a cabin, a dow list, a
 * departure date and time window, an RRD window and audit fields. Each property has a plain setter
 * and a fluent method that calls it and returns this, so the full constructor builds the rule as
 * one chain. Several setters turn null into a default, and the updatedBy and updatedOn setters
 * copy the created values, so createdBy and createdOn must be set first. Derived getters build the
 * market key, the widths of both windows and display strings from the stored fields.
 */
package com.aa.rm.helios.optimizer.rules;

import com.gigaspaces.annotation.pojo.SpaceClass;
import com.gigaspaces.annotation.pojo.SpaceExclude;
import com.gigaspaces.annotation.pojo.SpaceId;
import com.gigaspaces.annotation.pojo.SpaceIndex;
import com.gigaspaces.annotation.pojo.SpaceRouting;
import com.gigaspaces.metadata.index.SpaceIndexType;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * The space keys and routes instances by ruleId. Getters marked SpaceExclude are not stored as
 * space properties, so origin and destination reach the space only through the combined market
 * property.
 */
@SpaceClass(persist = true)
public class MasterRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Default RRD window for a null start or end. START_RRD is the larger bound, so validRRD
     * accepts 150 through 331 inclusive.
     */
    private static final int START_RRD = 331;
    private static final int END_RRD = 150;
    
    /**
     * Minutes from midnight, from 0 (00:00) to 24*60-1 = 1439 (23:59). These are also the defaults
     * for a null from or to time.
     */
    private final static int MIN_FORECAST_TIME = 0;
    private final static int MAX_FORECAST_TIME = 24 * 60 - 1;
    
    private UUID ruleId;
    private String type;
    private String ruleName;
    private String description;
    private String origin;
    private String destination;
    private Character cabin;
    /**
     * Pipe-separated digits. setDow never stores null or an empty string.
     */
    private String dow;
    /**
     * Dates are integers in yyyymmdd form, which the string formatter below splits by division.
     */
    private Integer fromDepartureDate;
    private Integer fromDepartureTime; // minutes from midnight: ([0, 24*60-1])
    private Integer toDepartureDate;
    private Integer toDepartureTime; // minutes from midnight: ([0, 24*60-1])
    /**
     * startRRD is the larger number of the window and endRRD the smaller, as getRrdDelta and
     * validRRD assume.
     */
    private Integer startRRD;
    private Integer endRRD;
    private Integer createdBy;
    private Date createdOn;
    private Integer updatedBy;
    private Date updatedOn;
    
    /**
     * The full constructor sets this to true; the no-arg constructor leaves it null.
     */
    private Boolean mirror;
    
    public MasterRule() {
    }
    
    /**
     * Every value passes through the fluent setters, so all defaulting rules apply. A null ruleId
     * gets a random UUID, null times and RRDs get the class bounds, and a null dow becomes the
     * full list. createdBy and createdOn come before updatedBy and updatedOn in the chain because
     * the updated setters copy them on null. A malformed ruleId string makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public MasterRule(String ruleId, String type, String ruleName, String description, String origin, String destination, Character cabin, String dow, Integer fromDepartureDate, Integer fromDepartureTime, Integer toDepartureDate, Integer toDepartureTime, Integer startRRD, Integer endRRD, Integer createdBy, Date createdOn, Integer updatedBy, Date updatedOn) throws Exception {
        this();
        this.ruleId(ruleId)
            .type(type)
            .ruleName(ruleName)
            .description(description)
            .origin(origin)
            .destination(destination)
            .cabin(cabin)
            .dow(dow)
            .fromDepartureDate(fromDepartureDate)
            .fromDepartureTime(fromDepartureTime)
            .toDepartureDate(toDepartureDate)
            .toDepartureTime(toDepartureTime)
            .endRRD(endRRD)
            .startRRD(startRRD)
            .createdBy(createdBy)
            .createdOn(createdOn)
            .updatedBy(updatedBy)
            .updatedOn(updatedOn);
        this.mirror = true;
    }
    
    /**
     * This one UUID is both the space key and the routing value.
     */
    @SpaceId
    @SpaceRouting
    public UUID getRuleId() {
        return ruleId;
    }
    
    public void setRuleId(UUID ruleId) {
        this.ruleId = ruleId;
    }
    
    /**
     * Plain UUID setter. A null here stores null; only the String overload replaces null with a
     * random id.
     */
    public MasterRule ruleId(UUID ruleId) {
        setRuleId(ruleId);
        return this;
    }
    
    /**
     * A null string assigns a fresh random UUID instead of clearing the id. Any other value must
     * be standard UUID text, or UUID.fromString throws IllegalArgumentException.
     */
    public void setRuleId(String ruleId) {
        if (null == ruleId) {
            setRuleId();
        } else {
            setRuleId(UUID.fromString(ruleId));
        }
    }
    
    public MasterRule ruleId(String ruleId) {
        setRuleId(ruleId);
        return this;
    }
    
    public void setRuleId() {
        setRuleId(UUID.randomUUID());
    }

    /**
     * Replaces any existing id with a new random UUID.
     */
    public MasterRule ruleId() {
        setRuleId();
        return this;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) throws Exception {
        this.type = type;
    }

    public MasterRule type(String type) throws Exception {
        setType(type);
        return this;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public MasterRule ruleName(String ruleName) {
        setRuleName(ruleName);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MasterRule description(String description) {
        setDescription(description);
        return this;
    }

    /**
     * Concatenates the two codes, so origin "ABC" and destination "XYZ" give "ABCXYZ". If either
     * code is null the market is null. The market is indexed for equality lookups.
     */
    @SpaceIndex(type = SpaceIndexType.EQUAL)
    public String getMarket() {
        if (null != this.getOrigin() && null != this.getDestination()) {
            return this.getOrigin() + this.getDestination();
        } else {
            return null;
        }
    }

    /**
     * Reverse of getMarket. Only a six-character value is split: the first three characters go to
     * origin and the last three to destination. Null or any other length leaves both unchanged, so
     * getMarket round-trips only for three-character codes.
     */
    public void setMarket(String market) throws Exception {
        if (null != market && 6 == market.length()) {
            this.setOrigin(market.substring(0, 3));
            this.setDestination(market.substring(3, 6));
        }
    }

    public MasterRule market(String market) throws Exception {
        setMarket(market);
        return this;
    }

    @SpaceExclude
    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) throws Exception {
        this.origin = origin;
    }

    public MasterRule origin(String origin) throws Exception {
        setOrigin(origin);
        return this;
    }

    @SpaceExclude
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) throws Exception {
        this.destination = destination;
    }

    public MasterRule destination(String destination) throws Exception {
        setDestination(destination);
        return this;
    }

    public Character getCabin() {
        return cabin;
    }

    public void setCabin(Character cabin) {
        this.cabin = cabin;
    }

    public MasterRule cabin(Character cabin) {
        setCabin(cabin);
        return this;
    }

    public String getDow() {
        return dow;
    }

    /**
     * Null or empty becomes "1|2|3|4|5|6|7". MinMaxRule.matchesDOW therefore treats such a rule as
     * matching every weekday.
     */
    public void setDow(String dow) {
        if (null == dow || 0 == dow.length()) {
            dow = "1|2|3|4|5|6|7";
        }
        this.dow = dow;
    }

    public MasterRule dow(String dow) {
        setDow(dow);
        return this;
    }

    @SpaceIndex(type = SpaceIndexType.EQUAL_AND_ORDERED)
    public Integer getFromDepartureDate() {
        return fromDepartureDate;
    }

    public void setFromDepartureDate(Integer fromDepartureDate) {
        this.fromDepartureDate = fromDepartureDate;
    }

    public MasterRule fromDepartureDate(Integer fromDepartureDate) {
        setFromDepartureDate(fromDepartureDate);
        return this;
    }
    
    /**
     * The formatter takes an int, so this needs a non-null fromDepartureDate.
     */
    @SpaceExclude
    public String getFromDepartureDateAsString() {
        return intToFormatedDate(this.getFromDepartureDate());
    }

    public Integer getFromDepartureTime() {
        return fromDepartureTime;
    }

    /**
     * Null means the start of the day (0), not unset. Other values are stored as given, because
     * the setter does not apply validForecastTime.
     */
    public void setFromDepartureTime(Integer fromDepartureTime) throws Exception {
        if (null == fromDepartureTime) {
            this.fromDepartureTime = MIN_FORECAST_TIME;
        } else {
            this.fromDepartureTime = fromDepartureTime;
        }
    }

    public MasterRule fromDepartureTime(Integer fromDepartureTime) throws Exception {
        setFromDepartureTime(fromDepartureTime);
        return this;
    }
    
    @SpaceExclude
    public String getFromDepartureTimeAsString() {
        return intToFormattedHHMM(this.getFromDepartureTime());
    }

    @SpaceIndex(type = SpaceIndexType.EQUAL_AND_ORDERED)
    public Integer getToDepartureDate() {
        return toDepartureDate;
    }

    public void setToDepartureDate(Integer toDepartureDate) {
        this.toDepartureDate = toDepartureDate;
    }

    public MasterRule toDepartureDate(Integer toDepartureDate) {
        setToDepartureDate(toDepartureDate);
        return this;
    }

    @SpaceExclude
    public String getToDepartureDateAsString() {
        return intToFormatedDate(this.getToDepartureDate());
    }

    public Integer getToDepartureTime() {
        return toDepartureTime;
    }

    /**
     * Null means the end of the day (1439). Together with the from default, an unset window covers
     * the whole day.
     */
    public void setToDepartureTime(Integer toDepartureTime) throws Exception {
        if (null == toDepartureTime) {
            this.toDepartureTime = MAX_FORECAST_TIME;
        } else {
            this.toDepartureTime = toDepartureTime;
        }
    }

    public MasterRule toDepartureTime(Integer toDepartureTime) throws Exception {
        setToDepartureTime(toDepartureTime);
        return this;
    }
    
    @SpaceExclude
    public String getToDepartureTimeAsString() {
        return intToFormattedHHMM(this.getToDepartureTime());
    }
    
    /**
     * Width of the time window in minutes, for example from 360 and to 600 give 240. It falls back
     * to 1439 if either end has never been set, since the setters never store null.
     */
    @SpaceExclude
    public int getForecastTimeDelta() {
        int delta = MAX_FORECAST_TIME;
        if (null != this.fromDepartureTime && null != this.toDepartureTime) {
            delta = this.toDepartureTime - this.fromDepartureTime;
        }
        return delta;
    }
    
    public Integer getStartRRD() {
        return startRRD;
    }

    /**
     * Null becomes START_RRD (331).
     */
    public void setStartRRD(Integer startRRD) throws Exception {
        if (null == startRRD) {
            this.startRRD = START_RRD;
        } else {
            this.startRRD = startRRD;
        }
    }

    public MasterRule startRRD(Integer startRRD) throws Exception {
        setStartRRD(startRRD);
        return this;
    }
    
    public Integer getEndRRD() {
        return endRRD;
    }
    
    /**
     * Null becomes END_RRD (150), so an unset window runs from 331 down to 150.
     */
    public void setEndRRD(Integer endRRD) throws Exception {
        if (null == endRRD) {
            this.endRRD = END_RRD;
        } else {
            this.endRRD = endRRD;
        }
    }

    public MasterRule endRRD(Integer endRRD) throws Exception {
        setEndRRD(endRRD);
        return this;
    }

    @SpaceExclude
    public int getRrdDelta() {
        int delta = START_RRD - END_RRD;
        if (null != this.startRRD && null != this.endRRD) {
            delta = this.startRRD - this.endRRD;
        }
        return delta;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
    }

    public MasterRule createdBy(Integer createdBy) {
        setCreatedBy(createdBy);
        return this;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    /**
     * Null stamps the current time, so a rule built without a creation date records when it was
     * built.
     */
    public void setCreatedOn(Date createdOn) {
        if (null == createdOn) {
            this.createdOn = new Date();
        } else {
            this.createdOn = createdOn;
        }
    }

    public MasterRule createdOn(Date createdOn) {
        setCreatedOn(createdOn);
        return this;
    }

    public Integer getUpdatedBy() {
        return updatedBy;
    }

    /**
     * Null copies createdBy, which must already be set. If createdBy is still null, the result is
     * null.
     */
    public void setUpdatedBy(Integer updatedBy) {
        if (null == updatedBy) {
            this.updatedBy = this.getCreatedBy();
        } else {
            this.updatedBy = updatedBy;
        }
    }

    public MasterRule updatedBy(Integer updatedBy) {
        setUpdatedBy(updatedBy);
        return this;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    /**
     * Null copies createdOn, so a new rule's update time equals its creation time. createdOn must
     * be set first.
     */
    public void setUpdatedOn(Date updatedOn) {
        if (null == updatedOn) {
            this.updatedOn = this.getCreatedOn();
        } else {
            this.updatedOn = updatedOn;
        }
    }

    public MasterRule updatedOn(Date updatedOn) {
        setUpdatedOn(updatedOn);
        return this;
    }
    
    /**
     * Inclusive range 0 to 1439; null is invalid. The time setters do not call this.
     */
    public boolean validForecastTime(Integer forecastTime) {
        return (null != forecastTime && forecastTime >= MasterRule.MIN_FORECAST_TIME && forecastTime <= MasterRule.MAX_FORECAST_TIME);
    }
    
    /**
     * Inclusive range END_RRD to START_RRD, that is 150 to 331. For example, 200 passes, while
     * 100, 400 and null fail.
     */
    public boolean validRRD(Integer RRD) {
        return (null != RRD && RRD >= MasterRule.END_RRD && RRD <= MasterRule.START_RRD);
    }

    public boolean isValid() {
        return true;
    }
    
    public Boolean getMirror() {
        return mirror;
    }

    public void setMirror(Boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public String toString() {
        return "MasterRule{" +
                "ruleId=" + ruleId +
                ", type='" + type + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", description='" + description + '\'' +
                ", origin='" + origin + '\'' +
                ", destination='" + destination + '\'' +
                ", cabin=" + cabin + 
                ", dow='" + dow + '\'' +
                ", fromDepartureDate=" + fromDepartureDate +
                ", fromDepartureTime=" + fromDepartureTime +
                ", toDepartureDate=" + toDepartureDate +
                ", toDepartureTime=" + toDepartureTime +
                ", startRRD=" + startRRD +
                ", endRRD=" + endRRD +
                ", createdBy=" + createdBy +
                ", createdOn=" + createdOn +
                ", updatedBy=" + updatedBy +
                ", updatedOn=" + updatedOn +
                ", mirror=" + mirror +
                '}';
    }

    /**
     * Hours are not wrapped, so 1500 prints "25:00". A null Integer from a getter fails on
     * unboxing with NullPointerException.
     */
    private static String intToFormattedHHMM(int minFromMidnight) {
        return String.format("%02d:%02d", minFromMidnight / 60, minFromMidnight % 60); // 947 -> 15:47
    }
    /**
     * Division by 10000 gives the year, the middle two digits give the month and the last two give
     * the day. No calendar check is made, so 20181399 prints "2018-13-99".
     */
    private static String intToFormatedDate(int intDate) {
        return String.format("%04d-%02d-%02d", intDate / 10000, (intDate % 10000) / 100, intDate % 100); // 20180630 -> 2018-06-30
    }
}
