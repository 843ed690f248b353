/*
 * Supplies header text, per-item cell text and the column count.
 */
package unnamed;

public interface TableLabelProvider {

	public abstract String getHeaderText(int col);

	public abstract String getText(CompareItem item, int col);
	
	public abstract int getColumnCount();

}
