/*
 * Holds the one shared INSTANCE's selected Chip; isDptChip is true only when that chip's
 * production line equals "DPT" exactly, and false when no chip is set or its line is null or
 * empty.
 */
package unnamed;

import com.obvelin.huawei.platform.api.chips.Chip;

public class CurrentChip {
	private Chip chip;
	public static final String PRODUCTION_LINE_DPT = "DPT";

	public static final CurrentChip INSTANCE = new CurrentChip();

	private CurrentChip() {

	}

	public boolean isDptChip() {
		if (chip == null || chip.getProductionLine() == null
				|| chip.getProductionLine().isEmpty()) {
			return false;
		}
		else if (chip.getProductionLine().equals(PRODUCTION_LINE_DPT)) {
			return true;
		}
		return false;
	}

	public Chip getChip() {
		return chip;
	}

	public void setChip(Chip currentChip) {
		this.chip = currentChip;
	}
}
