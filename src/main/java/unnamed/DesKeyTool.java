/*
 * Generates a fresh triple-DES key and turns it into bytes with Java object serialisation;
 * printKeyLength prints how many bytes that form takes and ignores its arguments.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class DesKeyTool {

	public static void printKeyLength(String [] args) throws NoSuchAlgorithmException, IOException{
		System.out.println(serializeDesKey().length);
	}
	
	/**
	 * Each call serialises a new random key, so successive results differ in content.
	 */
	public static byte[] serializeDesKey() throws NoSuchAlgorithmException, IOException{
		// Generate a key
		SecretKey key = generateDesKey();

		// Serialize the key
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(key);
        return out.toByteArray();
	}
	/**
	 * Generate a 168-bit DESede key.
	 * */

	public static SecretKey generateDesKey() throws NoSuchAlgorithmException{
		
		KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
		keyGen.init(168);
		return keyGen.generateKey();
	}
}
