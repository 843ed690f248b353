package unnamed;

/**
 * FOUT4频率输出
 * 
 */
public class Fout4Output extends PllCalculator {
	public Fout4Output() {
		setName("FOUT4");
	}

	@Override
	protected int getPostDivFactor() {
		// Post-divide factor 8 for PllCalculator; the other outputs use 0, 1, 2, 4 and 6.
		return 8;
	}
}
