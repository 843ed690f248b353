package unnamed;

/**
 * FOUT2频率输出
 * 
 */
public class Fout2Output extends PllCalculator {

	public Fout2Output() {
		setName("FOUT2");
	}

	@Override
	protected int getPostDivFactor() {
		// Post-divide factor 4 for PllCalculator; the other outputs use 0, 1, 2, 6 and 8.
		return 4;
	}
}
