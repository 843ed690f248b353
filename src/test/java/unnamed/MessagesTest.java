/*
 * Reads every public static String field of Messages and requires text that is not null, not empty
 * and not the NLS missing-key text, naming the field on failure.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * Every text of Messages comes from messages.properties: NLS fills a field with no key with a
 * "NLS missing message" text.
 */
public class MessagesTest {

	@Test
	public void everyKeyHasAText() throws Exception {
		for (Field field : Messages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String text = (String) field.get(null);
				assertTrue(field.getName(), text != null && !text.isEmpty() && !text.startsWith("NLS missing message"));
			}
		}
	}
}
