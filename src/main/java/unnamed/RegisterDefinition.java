/*
 * Describes a register by range and property strings, inherits from NamedItem, and links back to
 * its RegisterGroup.
 */
package unnamed;

public class RegisterDefinition extends NamedItem {

	private String range;

	private String property;

	private RegisterGroup container;

	public String getRange() {
		return this.range;
	}

	public void setRange(final String range) {
		this.range = range;
	}

	public String getProperty() {
		return this.property;
	}

	public void setProperty(final String property) {
		this.property = property;
	}

	public RegisterGroup getContainer() {
		return this.container;
	}

	public void setContainer(final RegisterGroup container) {
		this.container = container;
	}

	/**
	 * Counts as read-only when property has no "w" in either case, so "RO" or "r" gives true and
	 * "RW" gives false. A null property counts as writable.
	 */
	public boolean isReadOnly() {
		if (this.property == null) {
			return false;
		}
		return !this.property.toLowerCase().contains("w");
	}

}
