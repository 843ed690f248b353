/*
 * Rows are indexed as in the comparison table.
 */
package unnamed;

/**
 * Tells whether the two compared values of a row are the same.
 */
public interface CompareResultProvider {
	boolean isSameAt(int row);
}
