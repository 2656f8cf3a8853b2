/*
 * Holds Indicator and Order counts from two sources, val and sut, along with how many were
 * missing, extra or wrong. passed() is true only when all six of those error counts are zero.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator;

public class Summary{
	public long valKPIs;
	public long sutKPIs;
	public long missingKPIs;
	public long extraKPIs;
	public long wrongKPIs;
	public long correctKPIs;
	public long valOrders;
	public long sutOrders;
	public long missingOrders;
	public long extraOrders;
	public long wrongOrders;
	public long correctOrders;
	
	public Summary(long valKPIs,
			   	   long sutKPIs,
			   	   long missingKPIs,
			   	   long extraKPIs,
			   	   long wrongKPIs,
			   	   long valOrders,
			   	   long sutOrders,
			   	   long missingOrders,
			   	   long extraOrders,
			   	   long wrongOrders){
		this.valKPIs = valKPIs;
		this.sutKPIs = sutKPIs;
		this.missingKPIs = missingKPIs;
		this.extraKPIs = extraKPIs;
		this.wrongKPIs = wrongKPIs;
		// Derived rather than passed in: sutKPIs 100 with 3 extra and 2 wrong gives 95 correct.
		// correctOrders is derived the same way.
		this.correctKPIs = sutKPIs - extraKPIs - wrongKPIs;
	
		this.valOrders = valOrders;
		this.sutOrders = sutOrders;
		this.missingOrders = missingOrders;
		this.extraOrders = extraOrders;
		this.wrongOrders = wrongOrders;
		this.correctOrders = sutOrders - extraOrders - wrongOrders;
	}
	
	public boolean passed(){
		return missingKPIs == 0 && extraKPIs == 0 && wrongKPIs == 0 &&
			   missingOrders == 0 && extraOrders == 0 && wrongOrders == 0;
	}
}
