package unnamed;

/**
 * FOUT1PH0频率输出
 * 
 */
public class Fout1Ph0Output extends PllCalculator {

	public Fout1Ph0Output() {
		setName("FOUT1PH0");
	}

	@Override
	protected int getPostDivFactor() {
		// Post-divide factor 2 for PllCalculator; the other outputs use 0, 1, 4, 6 and 8.
		return 2;
	}
}
