/*
 * Walks plugin.xml recursively and checks three rules. Every class attribute must load through the
 * test's class loader, every view element's id must equal its class attribute, and every icon
 * attribute must name an existing file under the bundle root. check counts views as it recurses,
 * and the total must come to seven once the whole tree has been walked.
 */
package org.obvelin.tools.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;

/**
 * plugin.xml names classes that exist, gives each view its class's name as id (the code opens
 * views by those names) and each icon a file of the bundle.
 */
public class PluginXmlTest {
	/**
	 * The root is found whether the test runs in the bundle folder or in a folder directly inside
	 * it.
	 */
	private File root = new File("plugin.xml").exists() ? new File(".") : new File("..");
	private int views;

	@Test
	public void classesViewIdsAndIconsMatchTheBundle() throws Exception {
		check(new SAXReader().read(new File(root, "plugin.xml")).getRootElement());
		assertEquals(7, views);
	}

	private void check(Element element) throws ClassNotFoundException {
		String className = element.attributeValue("class");
		if (className != null) {
			// With false, the class is loaded but not initialized, so its static initializers do
			// not run. A missing class throws ClassNotFoundException and fails the test.
			Class.forName(className, false, getClass().getClassLoader());
		}
		if (element.getName().equals("view")) {
			views++;
			assertEquals(className, element.attributeValue("id"));
		}
		if (element.attributeValue("icon") != null) {
			assertTrue(element.attributeValue("icon"), new File(root, element.attributeValue("icon")).isFile());
		}
		for (Element child : element.elements()) {
			check(child);
		}
	}
}
