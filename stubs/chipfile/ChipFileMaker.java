/* Tool for the sample data (not part of the plug-in): makes a chip file in the format FileDecryptor reads
 * from a plain chip XML.
 *
 * Usage, from the project root: java stubs/chipfile/ChipFileMaker.java stubs/chipfile/SAMPLE.xml Resources/HiReg/ChipHome/SAMPLE.xml
 */
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Writes a new 168-bit DESede key serialized as DesKeyTool.serializeDesKey does (282 bytes), then
 * the XML encrypted with that key (Cipher "DESede").
 */
public class ChipFileMaker {
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: ChipFileMaker <plain.xml> <chip file>");
			System.exit(2);
		}
		byte[] xml = Files.readAllBytes(Paths.get(args[0]));

		KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
		keyGen.init(168);
		SecretKey key = keyGen.generateKey();
		ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(keyBytes);
		objectOut.writeObject(key);
		objectOut.close();
		if (keyBytes.size() != 282) {
			throw new IllegalStateException("The serialized key takes " + keyBytes.size() + " bytes, FileDecryptor reads 282");
		}

		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		OutputStream out = new FileOutputStream(args[1]);
		try {
			keyBytes.writeTo(out);
			out.write(cipher.doFinal(xml));
		} finally {
			out.close();
		}
		System.out.println("Wrote " + args[1]);
	}
}
