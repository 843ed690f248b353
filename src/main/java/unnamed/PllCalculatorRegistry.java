/*
 * Holds one instance of each of six calculator types in a fixed list and finds one by name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PllCalculatorRegistry {
	public final static PllCalculatorRegistry INSTANCE = new PllCalculatorRegistry();
	
	private List<PllCalculator> calculators = new ArrayList<PllCalculator>();
	
	private PllCalculatorRegistry(){
		calculators.add(new FoutVcoOutput());
		calculators.add(new FoutPostDivOutput());
		calculators.add(new Fout1Ph0Output());
		calculators.add(new Fout2Output());
		calculators.add(new Fout3Output());
		calculators.add(new Fout4Output());
	}

	public List<PllCalculator> getCalculators() {
		return calculators;
	}
	
	/**
	 * Returns the first calculator in list order whose name equals the argument, or null if none
	 * does; a null argument throws.
	 */
	public PllCalculator findCalculator(String name) {
		for(PllCalculator calculator : calculators){
			if(name.equals(calculator.getName())){
				return calculator;
			}
		}
		return null;
	}
}
