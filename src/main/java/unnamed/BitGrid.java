/*
 * Passes parent and style straight to KTable, so all grid behaviour comes from KTable and the
 * model set on it.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

import de.kupzog.ktable.KTable;

/**
 * The register grid of the register editor and the bit editor.
 */
public class BitGrid extends KTable {

	public BitGrid(Composite parent, int style) {
		super(parent, style);
	}
}
