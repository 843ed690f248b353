/*
 * Checks device identity registers over a connection. It reads a set of addresses in one pass and
 * compares a chosen byte range of each read word with the expected word. The class is a singleton
 * held in INSTANCE behind a private constructor, and it keeps no state between calls.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.obvelin.connector.api.IConnection;
import org.obvelin.exceptions.ConnectorClosedException;
import org.obvelin.exceptions.InvalidHexStringException;
import org.obvelin.exceptions.NullResultException;
import org.obvelin.exceptions.RemoteNoResponseException;
import org.obvelin.exceptions.TimeoutException;

public class RegisterVerifier {
	private RegisterVerifier() {
	}

	public static final RegisterVerifier INSTANCE = new RegisterVerifier();

	/**
	 * Reads the given addresses and checks that the selected bytes of each
	 * read value match the expected value.
	 * 
	 * @param identities
	 *            address hex String: valueHex String
	 */
	public boolean verifyIdentities(IConnection<?> connection,
			HashMap<String, String> identities, int byteIndex, int byteCount)
			throws ConnectorClosedException, InvalidHexStringException,
			NullResultException, IOException, TimeoutException,
			RemoteNoResponseException, DownloadException {
		// An empty map passes without touching the connection, even when the connection is closed.
		if (identities.isEmpty()) {
			return true;
		}
		if (!connection.isConnected()) {
			throw new ConnectorClosedException();
		}
		AddressValueMap readData = new AddressValueMap();
		Set<Map.Entry<String, String>> entrySet = identities.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String address = entry.getKey();
			String value = entry.getValue();
			// Each address and value must be hex with or without a prefix. The first bad entry
			// throws before anything is read.
			if (HexUtil.isHex(address, true) || HexUtil.isHex(address, false)) {
			} else {
				throw new InvalidHexStringException("Invalid Hex String Key:"
						+ address);
			}
			if (value == null
					|| !(HexUtil.isHex(value, true) || HexUtil.isHex(value,
							false))) {
				throw new InvalidHexStringException(
						"Invalid Hex String Value for the Key:" + address
								+ "\t value is " + value);
			}
			// Seeding every address with null marks what readAllWordsWithMode must fill. An
			// address still null afterwards counts as a failed match.
			readData.setValue(address, null);
		}

		// Every word is read in this one call, in the mode chosen by the current boot state.
		RegisterComm.INSTANCE.readAllWordsWithMode(null, connection, readData,
				BootState.INSTANCE.isBooted());

		Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String address = entry.getKey();
			String expectedValue = entry.getValue();
			String readValue = readData.getValue(address);
			if (readValue == null) {
				return false;
			}
			// Only the slice selected by byteIndex and byteCount is compared, so the other bytes
			// may differ. A slice that HexUtil.extractHex cannot take counts as a mismatch.
			String expectedBytes = HexUtil.extractHex(expectedValue, byteIndex,
					byteCount);
			String readBytes = HexUtil.extractHex(readValue, byteIndex,
					byteCount);
			if (expectedBytes == null || readBytes == null
					|| !expectedBytes.equals(readBytes)) {
				return false;
			}
		}

		return true;
	}

}
