/*
 * Holds one row of a comparison as strings: a name, an address, a value and a board value.
 * Equality rests on the address alone, and the constant hash code keeps hashing consistent with
 * that whatever the address is.
 */
package unnamed;

public class CompareItem2 {
	private String name;
	private String address;
	private String value;
	private String boardValue;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getBoardValue() {
		return boardValue;
	}

	public void setBoardValue(String boardValue) {
		this.boardValue = boardValue;
	}

	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof CompareItem2 )
			if ( this.address != null && this.address.equals(((CompareItem2) obj).getAddress()) )
				return true;
			else
				return false;
		// Arguments that are not CompareItem2 fall back to identity comparison.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return 42;
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}
}
