/*
 * Keeps three lists of strings (addresses, lengths and values), newest first, each capped at
 * capacity entries. Each add method drops the last entry when its list is full, then inserts the
 * new string at the front unless it is already present.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RecentHistory {
	private int capacity = 10;

	private List<String> addresses = new ArrayList<String>(this.capacity);

	private List<String> lengths = new ArrayList<String>(this.capacity);

	private List<String> values = new ArrayList<String>(this.capacity);

	public void addAddress(final String address) {
		// The last entry is removed whenever the list is full, even when the new string turns out
		// to be a duplicate, so a full list of 10 shrinks to 9. A duplicate keeps its old
		// position.
		if (this.addresses.size() == this.capacity) {
			this.addresses.remove(this.capacity - 1);
		}
		if (!this.addresses.contains(address)) {
			this.addresses.add(0, address);
		}
	}

	public void addLength(final String length) {
		if (this.lengths.size() == this.capacity) {
			this.lengths.remove(this.capacity - 1);
		}
		if (!this.lengths.contains(length)) {
			this.lengths.add(0, length);
		}
	}

	public void addValue(final String value) {
		if (this.values.size() == this.capacity) {
			this.values.remove(this.capacity - 1);
		}
		if (!this.values.contains(value)) {
			this.values.add(0, value);
		}
	}

	/**
	 * These getters return fresh array copies, newest entry first.
	 */
	public String[] getAddresses() {
		return this.addresses.toArray(new String[this.addresses.size()]);
	}

	public String[] getLengths() {
		return this.lengths.toArray(new String[this.lengths.size()]);
	}

	public String[] getValues() {
		return this.values.toArray(new String[this.values.size()]);
	}
}
