/*
 * Models a chip as a name, a validation flag, a list of ModuleGroup devices, a map of hex-string
 * identity pairs and the results of the last register search. Devices added through addDevices get
 * this chip as their container, which gives each group a way back to its chip. Identities are
 * checked as hex before they are stored. getIdentities hands them out reformatted, while
 * getIdentity and getIdentityKeys work on the stored strings as given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.obvelin.exceptions.InvalidChipIdentityException;
import org.obvelin.exceptions.InvalidHexStringException;

public class Chip2 {

	private String name;

	private boolean validation = true;

	/**
	 * Callers cannot change this list through getDevices, which copies it into a fresh array, so
	 * devices are added only through addDevices.
	 */
	private List<ModuleGroup> devices = new ArrayList<ModuleGroup>();

	/**
	 * Keys are compared as the exact strings passed to putIdentity, so two spellings of one hex
	 * number are stored as separate entries.
	 */
	private HashMap<String, String> identities = new HashMap<String, String>();

	/**
	 * Starts empty rather than null so callers can iterate without a check, but setSearchResults
	 * can replace it with null.
	 */
	private Register[] searchResults = new Register[0];

	public ModuleGroup[] getDevices() {
		return devices.toArray(new ModuleGroup[devices.size()]);
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Builds a new map on each call with every key and value passed through HexUtil.formatHex32.
	 * The stored map keeps the strings as given, and a formatting failure aborts the whole call.
	 */
	public HashMap<String, String> getIdentities() throws InvalidHexStringException {
		final HashMap<String, String> result = new HashMap<String, String>();

		for (final String key : this.getIdentityKeys()) {
			result.put(HexUtil.formatHex32(key, true), HexUtil.formatHex32(this.getIdentity(key), true));
		}

		return result;
	}

	/**
	 * The key is checked before the value, so when both are invalid the exception names the key. A
	 * key that is already present has its value replaced.
	 */
	public void putIdentity(final String keyHexString, final String valueHexString) throws InvalidChipIdentityException {
		if (HexUtil.isHex(keyHexString, true)) {
			if (HexUtil.isHex(valueHexString, true)) {
				this.identities.put(keyHexString, valueHexString);
			} else {
				throw new InvalidChipIdentityException("Invalid Value String (hexString) '" + valueHexString + "'");
			}
		} else {
			throw new InvalidChipIdentityException("Invalid Key String (hexString) '" + keyHexString + "'");
		}
	}

	public String getIdentity(final String keyHexString) {
		return this.identities.get(keyHexString);
	}

	public String[] getIdentityKeys() {
		// Returns a snapshot array in HashMap iteration order, which is not fixed.
		return this.identities.keySet().toArray(new String[this.identities.keySet().size()]);
	}

	/**
	 * Appends every element, duplicates included, and points each one's container at this chip.
	 * The list argument itself is not kept.
	 */
	public void addDevices(final List<ModuleGroup> devices) {
		this.devices.addAll(devices);

		for (final ModuleGroup device : devices) {
			device.setContainer(this);
		}
	}

	public boolean isValidation() {
		return this.validation;
	}

	public void setValidation(final boolean validation) {
		this.validation = validation;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public Register[] getSearchResults() {
		return this.searchResults;
	}

	public void setSearchResults(final Register[] searchResult) {
		this.searchResults = searchResult;
	}

}
