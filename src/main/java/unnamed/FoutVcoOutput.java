package unnamed;

/**
 * FOUTVCO频率输出
 * 
 */
public class FoutVcoOutput extends PllCalculator {
	public FoutVcoOutput() {
		setName("FOUTVCO");
	}

	@Override
	protected int getPostDivFactor() {
		// The calcFrequency override below does not use this factor.
		return 0;
	}

	/*
	 * FOUTVCO = (fin * FBDIV) / REFDIV
	 */
	@Override
	public double calcFrequency() {
		// For example, fbDiv 50 and refDiv 2 give 600.0. A refDiv of 0 gives Infinity, or NaN if
		// fbDiv is also 0.
		return (PLL_CONSTANT * fbDiv) / refDiv;
	}
}
