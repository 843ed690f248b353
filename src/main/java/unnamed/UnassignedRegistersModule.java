package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 未分组寄存器集合
 * 
 */
public class UnassignedRegistersModule extends Module {

	private List<Register> others = new ArrayList<Register>();

	@Override
	public String getBaseAddress() {
		// Returns fixed text rather than a hex address, so code that parses base addresses must
		// allow for it.
		return "Others";
	}

	public List<Register> getRegisters() {
		return others;
	}

	public void setRegisters(List<Register> others) {
		this.others = others;
	}
}
