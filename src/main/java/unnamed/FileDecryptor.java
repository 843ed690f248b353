/*
 * Decrypts files laid out as a serialised key followed by ciphertext. Both methods read the whole
 * file into memory, split it at byte 282, and deserialise the first part through KEY_FILTER into a
 * Key. The rest goes through a DESede Cipher in decrypt mode wrapped in a CipherOutputStream.
 * decryptToStream appends plaintext to a caller's buffer and reports every failure as false.
 * decryptToFile writes a new file and lets checked exceptions reach the caller, returning false
 * only for files that are too short or read short.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public class FileDecryptor {

	/** The key is a serialized DESede key (a KeyRep resolving to a SecretKeySpec): nothing else is read. */
	private static final ObjectInputFilter KEY_FILTER = ObjectInputFilter.Config.createFilter(
			"java.security.KeyRep;java.security.KeyRep$Type;java.lang.Enum;javax.crypto.spec.SecretKeySpec;!*");

	public static boolean decryptToStream(File sourceFile, ByteArrayOutputStream outStream){
		FileInputStream fileIN = null;
		ByteArrayInputStream IN = null;
		CipherOutputStream OUT = null;
		try {

			fileIN = new FileInputStream(sourceFile);
			// available() is taken as the whole file length; everything after the key is then read
			// in one call.
			int available = fileIN.available();
			// A file of exactly 282 bytes passes and yields an empty ciphertext array.
			if (available < 282) {
				return false;
			}
			// The file starts with a 282 byte serialized key, followed by the encrypted data
			byte[] keyBytes = new byte[282];
			int read = fileIN.read(keyBytes);
			if (read != keyBytes.length) {
				return false;
			}
			byte[] data = new byte[available - 282];
			int readCount = fileIN.read(data);
			if (readCount != data.length) {
				return false;
			}

			fileIN.close();
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					keyBytes);
			ObjectInputStream OIS = new ObjectInputStream(byteArrayInputStream);
			// The filter must be installed before readObject; any class outside its list makes
			// deserialisation fail with an IOException, which returns false below.
			OIS.setObjectInputFilter(KEY_FILTER);
			Key key = (Key)OIS.readObject();

 			// Create a DESede Cipher
			Cipher cipher = Cipher.getInstance("DESede");
			// Uses the provider's default mode and padding for DESede, so the encrypting side has
			// to use the same defaults.
			cipher.init(Cipher.DECRYPT_MODE, key);

			IN = new ByteArrayInputStream(data);
			// Plaintext is appended to outStream, which is not reset first, so any earlier content
			// stays in front of it.
			OUT = new CipherOutputStream(outStream, cipher);

			// Copies in 1024-byte chunks; a final partial chunk is written with its real length b.
			byte[] temp = new byte[1024];
			int b = 0;
			while ((b = IN.read(temp)) != -1) {
				OUT.write(temp, 0, b);
			}
			// The last block and its padding are checked on close: a failure there is no success.
			OUT.close();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (IN != null)
				try {
					IN.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (OUT != null)
				try {
					OUT.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fileIN != null)
				try {
					fileIN.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return true;
	}

	/**
	 * The output file is created or truncated only after the key has been read and the cipher
	 * initialised, so a bad header leaves newFile untouched.
	 */
	public static boolean decryptToFile(File sourceFile, File newFile)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, ClassNotFoundException, IOException {
		FileInputStream sourceFileStream = null;
		ByteArrayInputStream IN = null;
		CipherOutputStream OUT = null;
		try {

			sourceFileStream = new FileInputStream(sourceFile);
			int available = sourceFileStream.available();
			if (available < 282) {
				return false;
			}
			byte[] keyBytes = new byte[282];
			int read = sourceFileStream.read(keyBytes);
			if (read != keyBytes.length) {
				return false;
			}
			byte[] data = new byte[available - 282];
			int readlen = sourceFileStream.read(data);
			if (readlen != data.length) {
				return false;
			}

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					keyBytes);
			ObjectInputStream OIS = new ObjectInputStream(byteArrayInputStream);
			OIS.setObjectInputFilter(KEY_FILTER);
			Key key = (Key)OIS.readObject();

 			// Create a DESede Cipher
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);

			IN = new ByteArrayInputStream(data);
			OUT = new CipherOutputStream(new FileOutputStream(newFile), cipher);

			int b;
			// Moves one byte per call; ByteArrayInputStream keeps each read cheap.
			while ((b = IN.read()) != -1) {
				OUT.write(b);
			}
		} finally {
			if (IN != null)
				try {
					IN.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (OUT != null)
				try {
					OUT.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (sourceFileStream != null)
				try {
					sourceFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return true;
	}
}
