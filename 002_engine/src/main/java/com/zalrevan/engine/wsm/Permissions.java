/*
 * Defines permission flags as single bits of a long. Converts between such a mask and a list of
 * 1-based bit positions. checkOne passes when the user's mask shares at least one bit with the
 * requested mask, so OR-ing several flags together means any one of them is enough.
 */
package com.zalrevan.engine.wsm;

import java.util.ArrayList;
import java.util.List;

public final class Permissions {
	
	/**
	 * The shifts are int expressions widened to long, which stays correct only while shift counts
	 * are below 31.
	 */
	public static final long ACCESS_LOG_DEFS        =        1;          // hex             1 | dec         1
	public static final long MANAGE_LOG_DEFS        = 1 << 1;         // hex             2 | dec         2
	
	public static final long ACCESS_COLLECTORS      = 1 << 2;         // hex             4 | dec         4
	public static final long MANAGE_COLLECTORS      = 1 << 3;         // hex             8 | dec         8
	
	public static final long ACCESS_STATS           = 1 << 4;         // hex            10 | dec        16
	public static final long MANAGE_STATS           = 1 << 5;         // hex            20 | dec        32
	
	public static final long ACCESS_EVENTS          = 1 << 6;         // hex            40 | dec        64
	public static final long MANAGE_EVENTS          = 1 << 7;         // hex            80 | dec       128
	
	public static final long ACCESS_QUERIES         = 1 << 8;         // hex           100 | dec       256
	public static final long MANAGE_QUERIES         = 1 << 9;         // hex           200 | dec       512
	
	public static final long SEARCH                 = 1 << 10;        // hex           400 | dec      1024
	
	public static final long ACCESS_REPORTS         = 1 << 11;        // hex           800 | dec      2048
	public static final long MANAGE_REPORTS         = 1 << 12;        // hex          1000 | dec      4096
	
	public static final long MANAGE_ENGINE          = 1 << 13;        // hex          2000 | dec      8192
	public static final long MANAGE_USERS           = 1 << 14;        // hex          4000 | dec     16384
	
	public static final long ACCESS_INDEXES         = 1 << 15;        // hex          8000 | dec      32768
	public static final long MANAGE_INDEXES         = 1 << 16;        // hex         10000 | dec      65536
	
	/**
	 * A zero request is always rejected. Example: ACCESS_STATS|MANAGE_STATS is 48; user mask 16
	 * gives 48 & 16 = 16, so the check passes; user mask 64 gives 0 and throws.
	 */
	public static void checkOne(long permsToCheck, long userPerms) {
		
		if (permsToCheck == 0) {
			throw new PermException();
		}
		
		if ((permsToCheck & userPerms) == 0) {
			throw new PermException();
		}
	}
	
	/**
	 * Position n sets bit n-1, so [1, 3] gives 1|4 = 5. Null values and values outside 1..64 are
	 * skipped, and duplicates change nothing.
	 */
	public static long calc(List<Long> perms) {
		
		long result = 0;
		
		for (Long perm : perms) {
			if (perm != null && perm >= 1 && perm <= 64) {
				result |= 1L << (perm - 1);
			}
		}
		
		return result;
	}
	
	/**
	 * Walks the bits from low to high and returns 1-based positions in ascending order, so 5 gives
	 * [1, 3].
	 */
	public static List<Long> calc(long perms) {
		List<Long> result = new ArrayList<Long>();
		for (long i = 0; i < 64; i++) {
			if ((1L << i & perms) > 0) {
				result.add(i + 1);
			}
		}
		
		return result;
	}
	
	private Permissions() {
		// prevent instantiation
	}
}
