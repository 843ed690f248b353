/*
 * Answers true for the "privilege" property only when CurrentChip.isDptChip holds; every other
 * case is false.
 */
package unnamed;

import org.eclipse.core.expressions.PropertyTester;

public class PrivilegeTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if ("privilege".equals(property)) {
			if (CurrentChip.INSTANCE.isDptChip()) {
				return true;
			}
		}

		return false;
	}

}
