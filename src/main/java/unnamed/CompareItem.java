/*
 * Holds one compared entry: an address plus a left and a right value. Equality goes by address
 * alone, and isSame reports whether the two values match.
 */
package unnamed;

public class CompareItem{
	private String address;
	private String leftValue;
	private String rightValue;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLeftValue() {
		return leftValue;
	}

	public void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}

	public String getRightValue() {
		return rightValue;
	}

	public void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CompareItem) {
			CompareItem other = (CompareItem) obj;
			String address = other.getAddress();
			// An item whose address is null never equals another item, even one whose address is
			// also null.
			if (address == null) {
				return false;
			}
			return address.equals(getAddress());
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return 42;
	}
	
	/**
	 * Two nulls count as the same; a null on only one side counts as different.
	 */
	public boolean isSame(){
		if(leftValue!=null){
			return leftValue.equals(rightValue);
		}
		if(rightValue==null){
			return true;
		}
		
		return false;
	}
}
