/*
 * Holds a base address string, an array of RegisterGroup entries and a back-reference to the
 * owning ModuleGroup, with plain getters and setters.
 */
package unnamed;

public class Module {

	private String baseAddress;

	/**
	 * Starts empty rather than null, and the getter returns this array itself, not a copy.
	 */
	private RegisterGroup[] registerGroups = new RegisterGroup[0];

	private ModuleGroup container;

	public String getBaseAddress() {
		return this.baseAddress;
	}

	public void setBaseAddress(final String baseAddress) {
		this.baseAddress = baseAddress;
	}

	public ModuleGroup getContainer() {
		return this.container;
	}

	public void setContainer(final ModuleGroup container) {
		this.container = container;
	}

	public RegisterGroup[] getRegisterGroups() {
		return this.registerGroups;
	}

	public void setRegisterGroups(final RegisterGroup[] registerGroups) {
		this.registerGroups = registerGroups;
	}

}
