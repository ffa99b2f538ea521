/*
 * Runs EquationTester as a separate program and checks its six output lines: input 10 gives
 * 793.0127 with a bracketed part, and input 1000000 gives 8.4852.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EquationTesterTest {
	@Test
	public void printsTheFittedValueAndItsErrorForEachInput() throws Exception {
		String[] lines = ProgramRunner.run("EquationTester").split("\n");
		assertEquals(6, lines.length);
		assertTrue(lines[0], lines[0].startsWith("10 = 793.0127") && lines[0].contains("("));
		assertTrue(lines[5], lines[5].startsWith("1000000 = 8.4852"));
	}
}
