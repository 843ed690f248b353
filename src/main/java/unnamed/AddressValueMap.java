package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.obvelin.exceptions.InvalidHexStringException;

/**
 * Keys, and values that are not null, go through formatHex32. That way getValue finds an entry
 * whatever form the address was given in.
 */
public class AddressValueMap {

	// 地址->值的映射
	private HashMap<String, String> valuesByAddress = new HashMap<String, String>();

	/**
	 * Working set that findAlignedStart fills and countAlignedRuns empties again.
	 */
	private HashSet<Long> alignedAddresses = new HashSet<Long>();

	/**
	 * 搜索对齐地址，返回起始地址
	 * 
	 * @return 起始地址
	 * @throws InvalidHexStringException
	 */
	private long findAlignedStart() throws InvalidHexStringException {
		alignedAddresses.clear();
		long selectStartLine = Long.MAX_VALUE;
		Set<String> keySet = valuesByAddress.keySet();
		for (String address : keySet) {
			long numericAddress = HexUtil.hexToLong(address);
			if (numericAddress % 4 == 0) {
				alignedAddresses.add(numericAddress);
				if (selectStartLine > numericAddress) {
					selectStartLine = numericAddress;
				}
			}
		}

		if (selectStartLine % 4 != 0) {
			selectStartLine -= selectStartLine % 4;
		}

		if (selectStartLine < 0) {
			selectStartLine = 0;
		}
		return selectStartLine;
	}

	/**
	 * 取得具有最小地址值的未配置地址值（没有值的地址）
	 * 
	 * @return Address or null
	 * @throws InvalidHexStringException
	 * 
	 */
	public String getFirstUnsetAddress() throws InvalidHexStringException {
		// Only addresses stored with a null value count as unset. Returns null when there are
		// none.
		Set<String> keySet = valuesByAddress.keySet();
		long minAddress = Long.MAX_VALUE;
		for (String address : keySet) {
			String value = valuesByAddress.get(address);
			if (value != null) {
				continue;
			}

			long numericAddress = HexUtil.hexToLong(address);
			if (numericAddress < minAddress) {
				minAddress = numericAddress;
			}
		}
		return minAddress == Long.MAX_VALUE ? null : HexUtil
				.formatHex32(Long.toHexString(minAddress), true);
	}

	/**
	 * 取得未配置地址（没有值的地址）中的最小地址值
	 * 
	 * @return 最小的未配置地址，没有更小的则返回defaultAddress
	 * @throws InvalidHexStringException
	 * 
	 */
	public long findLowestUnsetAddress(long defaultAddress)
			throws InvalidHexStringException {
		Set<String> keySet = valuesByAddress.keySet();
		// defaultAddress acts as an upper bound. With unset 0x10 and default 0x8 the result is
		// 0x8.
		long minAddress = defaultAddress;
		for (String address : keySet) {
			String value = valuesByAddress.get(address);
			if (value != null) {
				continue;
			}

			long numericAddress = HexUtil.hexToLong(address);
			if (numericAddress < minAddress) {
				minAddress = numericAddress;
			}
		}
		return minAddress;
	}

	/**
	 * 取得本对象用到的所有地址
	 * 
	 * @return 所有出现过的地址
	 */
	public Set<String> getAddresses() {
		// Live key view of the map, so changes made through it change this object.
		return valuesByAddress.keySet();
	}

	/**
	 * 取得指定地址的值
	 * 
	 * @param address
	 *            指定地址
	 * @return 对应的地址值
	 * @throws InvalidHexStringException
	 */
	public String getValue(String address) throws InvalidHexStringException {
		String hex32 = HexUtil.formatHex32(address, true);
		return valuesByAddress.get(hex32);
	}

	/**
	 * 设置地址值
	 * 
	 * @param address
	 *            待设置的地址
	 * @param value
	 *            待设置的地址值
	 * @throws InvalidHexStringException
	 */
	public void setValue(String address, String value)
			throws InvalidHexStringException {
		if (value != null) {
			valuesByAddress
					.put(HexUtil.formatHex32(address, true), HexUtil
							.formatHex32(value, true));
		} else {
			valuesByAddress.put(HexUtil.formatHex32(address, true), null);
		}
	}

	/**
	 * 计算地址值中存在的连续对齐段数
	 * 
	 * @return 连续段数
	 */
	public int countAlignedRuns() {
		try {
			long selectStartLine = findAlignedStart();
			if (selectStartLine == Long.MAX_VALUE) {// no aligned address
				return 0;
			}

			// Walks fixed blocks of 64 word slots (256 bytes) from the start address, and each
			// block holding any aligned address counts once. 0x0 and 0x80 give 1; 0x0 and 0x100
			// give 2; 0xFC and 0x100 give 2. The loop runs once per block up to the highest
			// address.
			int selectLineCount = 0;
			boolean selected = false;
			while (!alignedAddresses.isEmpty()) {
				selected = false;
				for (int i = 0; i < 64; i++) {
					if (selected) {
						alignedAddresses.remove(selectStartLine);
					} else if (alignedAddresses.contains(selectStartLine)) {
						// start address
						selected = true;
						alignedAddresses.remove(selectStartLine);
						selectLineCount++;
					}
					selectStartLine += 4;
				}
			}

			return selectLineCount;
		} catch (InvalidHexStringException e) {
			// A hex parse failure makes the count 0.
			e.printStackTrace();
		} finally {
			// The working set is emptied on every exit path.
			alignedAddresses.clear();
		}
		return 0;
	}
}
