package unnamed;

/**
 * FOUT3频率输出
 * 
 */
public class Fout3Output extends PllCalculator {

	public Fout3Output() {
		setName("FOUT3");
	}

	@Override
	protected int getPostDivFactor() {
		// Post-divide factor 6 for PllCalculator; the other outputs use 0, 1, 2, 4 and 8.
		return 6;
	}
}
