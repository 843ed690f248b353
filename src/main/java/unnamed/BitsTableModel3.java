/*
 * Holds the state a bit table shares: the register being shown, which sets how many bits there
 * are, a header alignment value and default cell sizes. It also redraws the table each time the
 * table is resized.
 */
package unnamed;

import de.kupzog.ktable.KTable;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

public class BitsTableModel3 implements ControlListener
{

	private int alignment = 55;

	private static final int DEFAULT_WIDTH = 20;
	private static final int DEFAULT_HEIGHT = 50;

	private Register register;

	public BitsTableModel3()
	{
	}

	public int getAlignment()
	{
		return this.alignment;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	public static int getDefaultWidth()
	{
		return DEFAULT_WIDTH;
	}

	public static int getDefaultHeight()
	{
		return DEFAULT_HEIGHT ;
	}

	public void controlMoved(ControlEvent e)
	{
	}

	public void controlResized(ControlEvent e)
	{
		// The source is cast to KTable, so this listener must only be added to a KTable.
		KTable control = (KTable) e.getSource();

		control.redraw();
	}

	/**
	 * With 16 bits, column 0 maps to bit 15 and column 15 maps to bit 0.
	 */
	public int toBitIndex(int col)
	{
		// columns run from the most significant bit down
		return getBitsCount() - col -1;
	}

	/**
	 * Without a register the table still shows one byte, which is eight bits. Otherwise it shows
	 * eight bits per register byte.
	 */
	public int getBitsCount()
	{
		if (register != null) {
			return register.getRegisterBytes() * 8;
		}
		
		return 8;
	}

	public Register getRegister()
	{
		return register;
	}

	public void setRegister(Register register) {
		this.register = register;
	}

	
}
