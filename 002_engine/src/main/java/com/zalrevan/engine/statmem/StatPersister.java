package com.zalrevan.engine.statmem;

import com.zalrevan.engine.statistic.Dimension;
import com.zalrevan.engine.statistic.Quantitative;
import com.zalrevan.engine.statistic.Statistic;

import java.util.HashMap;
import java.util.Map;

public interface StatPersister {

    public static class DimValues extends HashMap<Dimension, String> {

        private static final long serialVersionUID = -3666629820983025802L;

        /**
         * Set once any dimension is given a null value; stays set even if the entry is later
         * overwritten.
         */
        private boolean nullValuePut = false;

        public boolean occurredNullValue() {
            return nullValuePut;
        }

        @Override
        public String put(Dimension key, String value) {
            if (value == null) {
                nullValuePut = true;
            }
            return super.put(key, value);
        }
    }

    public static class QuantValues {

        /**
         * Set when the row already exists, so later writes update it instead of inserting.
         */
        public Integer dbId;
        public Map<Quantitative, Long> quantValues = new HashMap<Quantitative, Long>();
    }

    /**
     * Insert new row with initial values.
     *
     * @param stat
     * @param startTime
     * @param dimValues
     * @param quantValues
     */
    public void insertRow(Statistic stat, long startTime, Map<Dimension, String> dimValues,
                          Map<Quantitative, Long> quantValues);

    /**
     * Update row with a primary key. Updates all of the quantitative values.
     *
     * @param stat
     * @param dbId
     * @param quantValues
     */
    public void updateRow(Statistic stat, int dbId, Map<Quantitative, Long> quantValues);

    /**
     * Fetches the data from the db.
     *
     * @param stat
     * @param startTime
     * @param dimValues
     * @return
     */
    public QuantValues getQuantValues(Statistic stat, long startTime, DimValues dimValues);

    /**
     * Commits the open transaction.
     */
    public void commit();
}
