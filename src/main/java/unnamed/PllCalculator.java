/*
 * Searches for PLL divider settings that yield a requested frequency string, and computes the
 * frequency back from stored dividers. searchFbdiv parses the string and loops over the post
 * dividers, refdiv and fbdiv, where a field above zero fixes its loop. Each exact integer match
 * goes to tryDividers, which checks a given fraction before applyDividers stores all values and
 * sets solved. The fbdiv range widens by recursive rounds under a shared 60-second clock, so reset
 * must run before a new search. Subclasses supply the extra post-divider factor.
 */
package unnamed;

import java.text.DecimalFormat;

public abstract class PllCalculator {
	/**
	 * Up to four decimals with trailing zeros dropped: 1200.5 prints as 1200.5 and 1200.0 as 1200.
	 */
	public final static DecimalFormat FORMAT = new DecimalFormat("0.####");
	
	public final static double PLL_CONSTANT = 24;
	/**
	 * computeFrac scales by 2 to the power 8 times 3, which is 16777216, the same value
	 * getFracScale returns.
	 */
	public final static double SCALE_CONSTANT = 8;
	public final static String DECIMAL_POINT = ".";
	public final static int FBDIV_STEP = 200;
	public final static int POST_DIV_LIMIT = 7;
	public final static int POST_DIV_MASK = 0x7;
	public final static int REF_DIV_MAX = 0x3f;
	public final static int FBDIV_MAX = 0xfff;
	/**
	 * 16777215 is the largest fraction stored; applyDividers clamps to it.
	 */
	public final static int FRAC_MAX = 0xffffff;
	public final static int CONFIG_WORD = 0x17fe8;
	
	private String name;
	
	/**
	 * Zero leaves a divider free for searchFbdiv; a value above zero fixes its loop to that one
	 * value.
	 */
	protected int postDiv1;
	protected int postDiv2;
	protected int refDiv;
	protected int fbDiv;
	/**
	 * Above zero, only candidates whose computed fraction equals it exactly are accepted.
	 */
	protected int fracDiv;
	
	/**
	 * The part before the point goes through Integer.parseInt, so null, text such as ".5" or a
	 * non-number throws.
	 */
	protected String frequency;
	
	private boolean solved = false;
	private long startTime = 0;
	private long timeout = 60 * 1000;
	
	/**
	 * Looks for dividers whose output equals the whole part of the frequency exactly.
	 * The first hit wins, in ascending order of postDiv1, postDiv2, refDiv, fbDiv. Every round
	 * rescans fbdiv from 1. From a start of 200 the bounds run 200, 400, ..., 3800, 4000; since
	 * 4000 > 3895, the last round uses 4095.
	 */
	public void searchFbdiv(int initFbdiv) {
		// Set only on the first round, so later rounds share one clock; without reset, a second
		// search starts from the old time and can stop at once.
		if(startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		long currTime = System.currentTimeMillis();
		if((currTime - startTime) > timeout) {
			return;
		}
		int intFrequency = 0;
		int index = -1;
		double doubleFrequency = 0;
		if((index = frequency.indexOf(DECIMAL_POINT)) != -1) {
			intFrequency = Integer.parseInt(frequency.substring(0, index));
			// Fraction part; for example, "1200.5" gives 1200 and 0.5.
			doubleFrequency = Double.parseDouble(frequency) -  intFrequency;
		} else {
			intFrequency = Integer.parseInt(frequency);
		}
	
		int intPstdiv1 = 0, intPstdiv2 = 0, intRefdiv = 0, intFbdiv = 0;
	
		int pstdiv1Start = 1, pstdiv1End = POST_DIV_LIMIT;
		if(postDiv1 > 0) {
			pstdiv1Start = postDiv1;
			pstdiv1End = postDiv1;
		}
		int pstdiv2Start = 1, pstdiv2End = POST_DIV_LIMIT;
		if(postDiv2 > 0) {
			pstdiv2Start = postDiv2;
			pstdiv2End = postDiv2;
		}
		int refdivStart = 1, refdivEnd = REF_DIV_MAX;
		if(refDiv > 0) {
			refdivStart = refDiv;
			refdivEnd = refDiv;
		}
		int fbdivStart = 1, fbdivEnd = initFbdiv;
		if(fbDiv > 0) {
			fbdivStart = fbDiv;
			fbdivEnd = fbDiv;
		}
		
		for(intPstdiv1 = pstdiv1Start; intPstdiv1 <= pstdiv1End; intPstdiv1++) {
			for(intPstdiv2 = pstdiv2Start; intPstdiv2 <= pstdiv2End; intPstdiv2++) {
				for(intRefdiv = refdivStart; intRefdiv <= refdivEnd; intRefdiv++) {
					for(intFbdiv = fbdivStart; intFbdiv <= fbdivEnd; intFbdiv++) {
						// integer match on the whole part of the frequency
						if(this instanceof FoutVcoOutput) {
							// e.g. fbdiv 50 with refdiv 1 gives 1200. The VCO output ignores the post dividers.
							if(24L * intFbdiv == (long) intFrequency * intRefdiv) {
								if (tryDividers(intPstdiv1, intPstdiv2, intRefdiv, intFbdiv, doubleFrequency))
									return;
							}
						} else {
							// An exact match with calcFrequency; for example, with refdiv, the
							// post dividers and the factor multiplying to 2, a frequency of 1200
							// needs fbdiv 100.
							if(24L * intFbdiv == (long) intFrequency * (intRefdiv * intPstdiv1 * intPstdiv2 * getPostDivFactor())) {
								if (tryDividers(intPstdiv1, intPstdiv2, intRefdiv, intFbdiv, doubleFrequency))
									return;
							}
						}
					}
				}
			}
		}
		
		// widen the fbdiv range step by step until a solution is found or the maximum is reached
		if(initFbdiv == FBDIV_MAX) {
			return;
		}
		if(!solved && initFbdiv <= (FBDIV_MAX - FBDIV_STEP)) {
			searchFbdiv(initFbdiv + FBDIV_STEP);
		} else {
			searchFbdiv(FBDIV_MAX);
		}
	}

	/**
	 * Returns true only once dividers are stored, which ends the search.
	 */
	public boolean tryDividers(int intPstdiv1, int intPstdiv2, int intRefdiv, int intFbdiv, double doubleFrequency) {
		if(fracDiv > 0) {
			if(checkFrac(intPstdiv1, intPstdiv2, intRefdiv, doubleFrequency, fracDiv)) {
				if (applyDividers(intPstdiv1, intPstdiv2, intRefdiv, intFbdiv, doubleFrequency))
					return true;
			}
		} else {
			if(applyDividers(intPstdiv1, intPstdiv2, intRefdiv, intFbdiv, doubleFrequency))
				return true;
		}
		return false;
	}

	/**
	 * Derives the fraction, then stores the candidate dividers. The candidate is rejected, and
	 * nothing stored, when the fraction exceeds FRAC_MAX by more than 10: a stored divider would
	 * count as a fixed input in the next rounds.
	 */
	public boolean applyDividers(int intPstdiv1, int intPstdiv2, int intRefdiv, int intFbdiv, double doubleFrequency) {
		if(doubleFrequency == 0) {
			setFrac(0);
		} else {
			int frac = computeFrac(intPstdiv1, intPstdiv2, intRefdiv, doubleFrequency);
			// For example, a fraction of 0.5 with a divider product of 2 gives 16777216, which is
			// clamped to 16777215; anything above 16777225 is rejected.
			if(frac - FRAC_MAX > 10)
				return false;
			if(frac > FRAC_MAX) {
				setFrac(FRAC_MAX);
			} else {
				setFrac(frac);
			}
		}
		setFbDiv(intFbdiv);
		setRefDiv(intRefdiv);
		setPostDiv1(intPstdiv1);
		setPostDiv2(intPstdiv2);
		solved = true;
		return true;
	}


	public boolean checkFrac(int pstdiv1, int pstdiv2, int refdiv, double doubleFrequency, int fracResult) {
		int tempFrac = computeFrac(pstdiv1, pstdiv2, refdiv, doubleFrequency);
		if(tempFrac == fracResult)
			return true;
		return false;
	}

	/**
	 * Truncates toward zero; updateFrequency divides by the same product and scale, so the two
	 * undo each other up to that truncation.
	 */
	private int computeFrac(int pstdiv1, int pstdiv2, int refdiv, double doubleFrequency) {
		return (int)(doubleFrequency * (pstdiv1 * pstdiv2 * refdiv) * (Math.pow(2, SCALE_CONSTANT * 3)));
	}
	
	public static void main(String[] args) {
	}

	public void updateFrequency() {
		double doubleFrequency = calcFrequency();
		int intFrequency = (int)doubleFrequency;
		// Returns without change when the dividers don't give a whole number; with a zero divider
		// the result is NaN or infinite, and that also returns here.
		if(intFrequency != doubleFrequency)
			return;
		if(fracDiv != 0) {
			// For example, fracDiv 8388608 with a product of 1 adds 0.5, so 1200 becomes 1200.5.
			double part = fracDiv / getFracScale() / (refDiv * postDiv1 * postDiv2);
			setFrequency(FORMAT.format(intFrequency + part) + "");
		} else {
			setFrequency(intFrequency + "");
		}
	}


	public double calcFrequency() {
		return PLL_CONSTANT * fbDiv / (refDiv * postDiv1 * postDiv2 * getPostDivFactor());
	}
	
	/**
	 * Clears every input and result, so the next search loops freely and restarts its clock.
	 */
	public void reset() {
		setFrequency(null);
		setPostDiv1(0);
		setPostDiv2(0);
		setRefDiv(0);
		setFbDiv(0);
		setFrac(0);
		solved = false;
		startTime = 0;
	}

	/**
	 * Extra divisor used in calcFrequency and in the non-VCO match; the VCO match leaves it out.
	 */
	protected abstract int getPostDivFactor();
	
	protected double getFracScale() {
		return Math.pow(2, 24.0);
	}

	public int getPostDiv1() {
		return postDiv1;
	}

	public void setPostDiv1(int pstdiv1) {
		this.postDiv1 = pstdiv1;
	}

	public int getPostDiv2() {
		return postDiv2;
	}

	public void setPostDiv2(int pstdiv2) {
		this.postDiv2 = pstdiv2;
	}

	public int getRefDiv() {
		return refDiv;
	}

	public void setRefDiv(int refdiv) {
		this.refDiv = refdiv;
	}

	public int getFbDiv() {
		return fbDiv;
	}

	public void setFbDiv(int fbdiv) {
		this.fbDiv = fbdiv;
	}

	public int getFrac() {
		return fracDiv;
	}

	public void setFrac(int frac) {
		this.fracDiv = frac;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSolved() {
		return solved;
	}
}
