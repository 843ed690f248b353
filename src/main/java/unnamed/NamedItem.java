/*
 * Abstract base holding three free-form strings (a name, a description and a value), each with a
 * plain getter and setter. Nothing is validated, and every property is null until set.
 */
package unnamed;

public abstract class NamedItem {
	private String name;
	private String description;
	private String value;

	public NamedItem() {
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	public String getValue() {
        return value;
    }
	public void setValue(String value) {
        this.value = value;
    }
}
