/*
 * Caches hex value strings by register offset in one process-wide map, grouped by storage, chip,
 * address width and register width. Callers store values with putValue and look them up with
 * getValue, passing the same four group parts. The offset is parsed from hex into a long, so
 * different spellings of the same number reach the same entry. countAllWindows sorts each group's
 * offsets with toSortedArray and uses countWindows to count the 64-address windows that would
 * cover them.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.obvelin.exceptions.InvalidHexStringException;

public class I2cRegisterCache {
	public static final String SEPARATOR = "-";

	/**
	 * Static, so every reference shares it. Outer keys are group strings such as "s-c-8-16"
	 * (storage "s", chip "c", 8 address bits, 16 register bits), and inner keys are the parsed
	 * offsets.
	 */
	private static final HashMap<String, HashMap<Long, String>> cache = new HashMap<String, HashMap<Long, String>>();

	public static final I2cRegisterCache INSTANCE = new I2cRegisterCache();

	/**
	 * Private, so INSTANCE stays the only instance.
	 */
	private I2cRegisterCache() {
	}

	public void putValue(final String storage, final String chip, final String hexOffset, final int addressBits,
			final int registerBits, final String hexValue) {
		final String key = storage + SEPARATOR + chip + SEPARATOR + addressBits + SEPARATOR + registerBits;

		// Creates the group's map on first use.
		HashMap<Long, String> map = cache.get(key);

		if (map == null) {
			map = new HashMap<Long, String>();
			cache.put(key, map);
		}
		// An offset that is not valid hex is printed and dropped, and the group map created above
		// stays, even if it is empty.
		try {
			map.put(HexUtil.hexToLong(hexOffset), hexValue);
		} catch (final InvalidHexStringException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the group is unknown, when the offset has no entry, or when the offset is
	 * not valid hex.
	 */
	public String getValue(final String storage, final String chip, final String hexOffset, final int addressBits,
			final int registerBits) {
		final String key = storage + SEPARATOR + chip + SEPARATOR + addressBits + SEPARATOR + registerBits;

		final HashMap<Long, String> map = cache.get(key);

		if (map == null) {
			return null;
		}
		try {
			return map.get(HexUtil.hexToLong(hexOffset));
		} catch (final InvalidHexStringException e) {
		}
		return null;
	}

	/**
	 * Empties every group map before dropping them, so group maps already reached through getCache
	 * show as empty too.
	 */
	public void clear() {
		final Collection<HashMap<Long, String>> maps = cache.values();
		for (final HashMap<Long, String> map : maps) {
			map.clear();
		}
		cache.clear();
	}

	/**
	 * Unboxes the set into a fresh array sorted ascending; an empty set gives an empty array.
	 */
	public long[] toSortedArray(final Set<Long> offsets) {
		final long[] addrArr = new long[offsets.size()];
		int i = 0;
		for (final long elem : offsets) {
			addrArr[i++] = elem;
		}
		Arrays.sort(addrArr);
		return addrArr;
	}

	/**
	 * Returns the live static map, so changes made through it act on the cache itself.
	 */
	public HashMap<String, HashMap<Long, String>> getCache() {
		return cache;
	}

	// Counts the 64-address windows needed to cover the sorted addresses.
	public int countWindows(final long[] addrArr) {
		if (addrArr.length == 0) {
			return 0;
		}
		int count = 1;
		long startAddr = addrArr[0];
		for (int i = 1; i < addrArr.length; i++) {
			// Expects addrArr sorted ascending. A new window starts at the first address at least
			// 64 past the current start, so { 0, 2, 3, 64, 128, 189 } opens windows at 0, 64 and
			// 128 (189 < 128 + 64), giving 3.
			if (addrArr[i] >= startAddr + 64) {
				startAddr = addrArr[i];
				count++;
			}
		}
		return count;
	}

	/**
	 * Prints 1 for the single address 0, 1 for { 0, 63 } since 63 < 64, and 3 for the six-address
	 * case.
	 */
	public static void main(final String[] args) {
		int windowCount = I2cRegisterCache.INSTANCE.countWindows(new long[1]);
		System.out.println(windowCount);
		windowCount = I2cRegisterCache.INSTANCE.countWindows(new long[] { 0, 63 });
		System.out.println(windowCount);
		windowCount = I2cRegisterCache.INSTANCE.countWindows(new long[] { 0, 2, 3, 64, 128, 189 });
		System.out.println(windowCount);

	}

	/**
	 * Counts each group on its own, so offsets from two groups never share a window.
	 */
	public int countAllWindows() {
		int count = 0;

		final Collection<HashMap<Long, String>> caches = cache.values();
		for (final HashMap<Long, String> localCache : caches) {
			final long[] addresses = this.toSortedArray(localCache.keySet());
			count += this.countWindows(addresses);
		}

		return count;
	}

	/**
	 * Returns a key view backed by the cache, not a copy.
	 */
	public Set<String> getKeys() {
		return cache.keySet();
	}

}
