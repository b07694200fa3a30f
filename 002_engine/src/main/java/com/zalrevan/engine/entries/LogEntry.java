/*
 * Holds one parsed event: a name-sorted map of typed fields, a set of tags, the event timestamp
 * and where its raw data sits in a store. Subclasses supply the raw text or bytes. Setting the
 * timestamp regenerates the GMT date, time and datetime fields from it. The host methods fill the
 * host name, IP and FQDN fields, resolving through DNS where needed. A field put under an existing
 * key replaces the earlier one.
 */
package com.zalrevan.engine.entries;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.logdefgear.LogDefGear;
import com.zalrevan.engine.process.LogDefsOrderer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A log entry represents an event of a log stream. It holds fields, tags and the
 * location of its stored data.
 */
public abstract class LogEntry {

  /**
   * One GMT Calendar per thread, because Calendar is mutable and not thread-safe;
   * generateTimeFields reuses it instead of creating one per call.
   */
  private static final ThreadLocal<Calendar> CAL = new ThreadLocal<Calendar>() {
    @Override
    protected Calendar initialValue() {
      return Calendar.getInstance(StaticCfg.GMT);
    }
  };

  /** log definitions orderer */
  public LogDefsOrderer ldo;
  public LogDefGear logdef;
  /** target index to insert this entry to */
  public String targetIndex;
  
  /** event fields */
  private final Map<String, LogField> fields = new TreeMap<>();

  /** event time stamp in millis; 0 if not set yet */
  private long timestamp = 0;
  /** semantic tags */
  private final Set<String> tags = new HashSet<>();
  /**
   * Location of the stored raw data as path, byte offset and length; the length stays 0 until set.
   */
  private String storePath;
  private long storeDataOffset;
  private int storeDataLength = 0;

  public long getTimestamp() {
    return timestamp;
  }

  public Set<String> getFieldKeys() {
    return fields.keySet();
  }

  public LogField getField(String key) {
    return fields.get(key);
  }

  public String getFieldAsString(String key) {
    LogField logField = fields.get(key);
    return logField == null ? null : logField.stringValue();
  }

  public Set<String> getTags() {
    return tags;
  }

  /**
   * Returns the field that was under this key before, or null.
   */
  public LogField setField(String key, LogField field) {
    return fields.put(key, field);
  }
  public void setEventtypeField(LogField eventtypeField) {
    fields.put(KC._eventtype, eventtypeField);
  }
  public void setDtpField(LogField dtpField) {
    fields.put(KC._dtp, dtpField);
  }
  public void setSourceField(LogField sourceField) {
    fields.put(KC._source, sourceField);
  }
  public void setDfField(LogField dfField) {
    fields.put(KC._df, dfField);
  }

  /**
   * A null host adds nothing. On successful resolution this fills the lowercased name, the IP and
   * the canonical FQDN. Otherwise only the lowercased given string is stored as the name.
   */
  public void calcHostFields(String host) {
    if (host != null) {
      try {
        InetAddress addr = InetAddress.getByName(host);
        addStringField(KC.loghostname, lowerCase(addr.getHostName()), true, true, false);
        addStringField(KC.loghostip, addr.getHostAddress(), true, true, false);
        addStringField(KC.loghostfqdn, addr.getCanonicalHostName(), true, true, false);
      } catch (UnknownHostException e) {
        addStringField(KC.loghostname, lowerCase(host), true, true, false);
      }
    }
  }

  /**
   * If only one of name or address is non-blank, that one goes through single-argument resolution.
   * With both, they are kept as given and only the FQDN is looked up, and it is left out if the
   * name does not resolve.
   */
  public void calcHostFields(String hostName, String hostAddress) {
    if (hostName == null || "".equals(hostName.trim())) {
      calcHostFields(hostAddress);
    } else if (hostAddress == null || "".equals(hostAddress.trim())) {
      calcHostFields(hostName);
    } else {
      addStringField(KC.loghostname, lowerCase(hostName), true, true, false);
      addStringField(KC.loghostip, hostAddress, true, true, false);
      try {
        InetAddress addr = InetAddress.getByName(hostName);
        addStringField(KC.loghostfqdn, addr.getCanonicalHostName(), true, true, false);
      } catch (UnknownHostException e) {
        // ignore
      }
    }
  }

  /**
   * The names come from an already resolved address, though getHostName and getCanonicalHostName
   * may still do a reverse lookup.
   */
  public void calcHostFields(InetAddress address) {
    addStringField(KC.loghostname, lowerCase(address.getHostName()), true, true, false);
    addStringField(KC.loghostip, address.getHostAddress(), true, true, false);
    addStringField(KC.loghostfqdn, address.getCanonicalHostName(), true, true, false);
  }

  private String lowerCase(String str) {
    return str == null ? null : str.toLowerCase();
  }

  /**
   * This also rewrites __logdate, __logtime and __logdatetime, overwriting any values set by hand
   * under those keys.
   */
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    generateTimeFields();
  }
  
  private void generateTimeFields() {
    Calendar cal = CAL.get();
    cal.setTimeInMillis(timestamp);

    // Calendar months are zero-based, hence the +1; month index 2 and day 5 give 300 + 5, so the
    // value ends in 0305.
    int dateValue = cal.get(Calendar.YEAR) * 10000;
    dateValue += (cal.get(Calendar.MONTH) + 1) * 100;
    dateValue += cal.get(Calendar.DAY_OF_MONTH);
    LogField dateField = new DateField(dateValue, false);
    fields.put(KC.__logdate, dateField);

    // For example, 14:07:09 gives 140000 + 700 + 9 = 140709.
    int timeValue = cal.get(Calendar.HOUR_OF_DAY) * 10000;
    timeValue += cal.get(Calendar.MINUTE) * 100;
    timeValue += cal.get(Calendar.SECOND);
    LogField timeField = new TimeField(timeValue, false);
    fields.put(KC.__logtime, timeField);

    // The value is widened to long before multiplying, since an eight-digit yyyyMMdd value times
    // 1000000 overflows int. The time then fills the last six digits.
    long datetimeValue = dateValue;
    datetimeValue *= 1000000;
    datetimeValue += timeValue;
    LogField dtField = new DatetimeField(datetimeValue, false);
    fields.put(KC.__logdatetime, dtField);
  }

  /**
   * Expects a yyyyMMddHHmmss-style value rather than millis, and stores it, unlike the generated
   * time fields.
   */
  public void setLoadtimestamp(long datetime) {
    LogField ltsField = new DatetimeField(datetime, true);
    fields.put(KC._loadtimestamp, ltsField);
  }

  public void addTag(String tag) {
    tags.add(tag);
  }
  
  public void addTags(List<String> tags) {
    this.tags.addAll(tags);
  }
  
  /**
   * The analyze flag only matters when index is true.
   */
  public void addStringField(String name, String value, boolean store, boolean index, boolean analyze) {
    LucFieldBasedLogField.Index idx;
    if (index) {
      if (analyze) {
        idx = LucFieldBasedLogField.Index.ANALYZED;
      } else {
        idx = LucFieldBasedLogField.Index.NOT_ANALYZED;
      }
    } else {
      idx = LucFieldBasedLogField.Index.NO;
    }
    LogField logField = new StringField(value, store, idx);
    fields.put(name, logField);
  }
  public void addIntField(String name, int value, boolean store) {
    LogField logField = new Int32Field(value, store);
    fields.put(name, logField);
  }

  public abstract String getRawAsString();

  public abstract byte[] getRawAsByteArray();
  
  public String getStorePath() {
    return storePath;
  }
  
  public void setStorePath(String storePath) {
    this.storePath = storePath;
  }
  
  public long getStoreDataOffset() {
    return storeDataOffset;
  }
  
  public void setStoreDataOffset(long storeDataOffset) {
    this.storeDataOffset = storeDataOffset;
  }

  public int getStoreDataLength() {
    return storeDataLength;
  }
  
  public void setStoreDataLength(int storeDataLength) {
    this.storeDataLength = storeDataLength;
  }

  /**
   * Prints the default identity string followed by the sorted field map.
   */
  @Override
  public String toString() {
    StringBuilder sbd = new StringBuilder(super.toString());
    sbd.append(fields);
    return sbd.toString();
  }

}
