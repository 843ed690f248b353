package unnamed;

public class CompareItem{
	private String address;
	private String value1;
	private String value2;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	/**
	 * Items are equal when their addresses match, and never when the other item's address is null.
	 * The constant hashCode agrees with this but puts every item in one hash bucket.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CompareItem) {
			CompareItem o = (CompareItem) obj;
			String address = o.getAddress();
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
	 * True when both values are equal or both are null. "a" against null counts as different.
	 */
	public boolean isSame(){
		if(value1!=null){
			return value1.equals(value2);
		}
		if(value2==null){
			return true;
		}
		
		return false;
	}
}
