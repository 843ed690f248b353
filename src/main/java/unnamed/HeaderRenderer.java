/*
 * Adds nothing to FixedCellRenderer beyond passing the style through.
 */
package unnamed;

import de.kupzog.ktable.renderers.FixedCellRenderer;

/**
 * Renderer of the register grid's header cells.
 */
public class HeaderRenderer extends FixedCellRenderer {

	public HeaderRenderer(int style) {
		super(style);
	}
}
