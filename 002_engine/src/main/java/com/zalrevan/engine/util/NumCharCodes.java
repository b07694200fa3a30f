package com.zalrevan.engine.util;

/**
 * Writes numbers as decimal ASCII digits straight into a byte buffer, without creating strings.
 */
public final class NumCharCodes {

    private NumCharCodes() {
    }

    /**
     * Writes the digits of value at buf[offset] on; returns the number of bytes written.
     */
    public static int writeLongCharsToByteArray(long value, byte[] buf, int offset) {
        // -Long.MIN_VALUE overflows and stays negative, so this value is written from its string
        // form instead.
        if (value == Long.MIN_VALUE) {
            byte[] min = Long.toString(value).getBytes();
            System.arraycopy(min, 0, buf, offset, min.length);
            return min.length;
        }
        int pos = offset;
        if (value < 0) {
            buf[pos++] = (byte) '-';
            value = -value;
        }
        int start = pos;
        // For -120, the "-" is written first, then 0, 2 and 1, and the loop below reverses the
        // digits to "120". The call returns 4. The buffer needs up to 20 free bytes.
        do {
            buf[pos++] = (byte) ('0' + (value % 10));
            value /= 10;
        } while (value != 0);
        // digits were written lowest first
        for (int i = start, j = pos - 1; i < j; i++, j--) {
            byte b = buf[i];
            buf[i] = buf[j];
            buf[j] = b;
        }
        return pos - offset;
    }

    public static int writeIntCharsToByteArray(int value, byte[] buf, int offset) {
        // The int is widened to long, so Integer.MIN_VALUE is negated without overflow.
        return writeLongCharsToByteArray(value, buf, offset);
    }

}
