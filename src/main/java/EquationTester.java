/**
 * Evaluates a fixed quadratic in n for six sample inputs and prints each result beside its
 * difference from the matching hard-coded expected value.
 */
public class EquationTester {

	public static void main(String[] args) {
		int[] inputs = {10,100, 1000, 10000, 100000, 1000000};
		double[] expected = {793.012730829337, 2429.92459431595, 18072.9278648974,  154055.626091422,1824314.95757575,  8.4852736E7};
		double r = 0;
		for(int i=0; i<inputs.length; ++i){
			r = eq(inputs[i]);
			System.out.println(inputs[i] + " = " + r +"("+(expected[i]-r)+")");
		}

	}

	private static double eq(int n) {
		return 7.021332179e-05*n*n + 14.63876759*n + 646.6180336;
	}

}
