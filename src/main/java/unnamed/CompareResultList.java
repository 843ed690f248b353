/*
 * Holds the compared items and tells, for each zero-based index, whether that item's two values
 * match; an index past the end reports different.
 */
package unnamed;

public class CompareResultList implements CompareResultProvider {
	
	private CompareItem[] items = new CompareItem[0];

	public CompareItem[] getItems() {
		return items;
	}

	public void setItems(CompareItem[] newItems) {
		this.items = newItems;
	}

	@Override
	public boolean isSameAt(int row) {
		if(row< items.length){
			return items[row].isSame();
		}
		return false;
	}
}
