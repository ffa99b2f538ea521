/*
 * Runs Performance on a small latency file, checking the two averages it prints and its usage
 * message.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PerformanceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void averagesFirstPlusLastPlusMaxOrMinOfTheMiddle() throws Exception {
		File in = new File(tmp.getRoot(), "latencies.txt");
		ProgramRunner.write(in, "KeyGeneration,Servers,ProcessingResults\n1,5,3,2\nrun 2\n2,4,6,1\n");
		// With max, the rows give 1+5+2=8 and 2+6+1=9, so the mean is 8.5. With min, they give
		// 1+3+2=6 and 2+4+1=7, so the mean is 6.5. The header and "run 2" lines add nothing.
		assertEquals("Average latency (max): 8.5\nAverage latency (min): 6.5\n", ProgramRunner.run("Performance", in.getPath()));
	}

	@Test
	public void wrongArgumentCountIsAnError() throws Exception {
		assertEquals("ERROR: incorrect number of arguments. Provide source and output files only.\n", ProgramRunner.run("Performance"));
	}
}
