package unnamed;

/**
 * FOUTPOSTDIV频率输出
 * 
 */
public class FoutPostDivOutput extends PllCalculator {
	public FoutPostDivOutput() {
		setName("FOUTPOSTDIV");
	}

	@Override
	protected int getPostDivFactor() {
		// Post-divide factor 1 for PllCalculator; the other outputs use 0, 2, 4, 6 and 8.
		return 1;
	}
}
