/*
 * Writes outputRun.txt files with known throughput and latency into experiment folders, runs
 * ResultCollector on the root, and compares the totalResults.txt it writes.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultCollectorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the Throughput and AverageLatency values reach the output; the other lines must be
	 * passed over.
	 */
	private void outputRun(String exp, String throughput, String latency) throws Exception {
		ProgramRunner.write(new File(tmp.getRoot(), exp + "/outputRun.txt"), "[OVERALL], RunTime(ms), 60000\n[OVERALL], Throughput(ops/sec), "
				+ throughput + "\n[READ], Operations, 600\n[READ], AverageLatency(us), " + latency + "\n[READ], MinLatency(us), 1\n");
	}

	/**
	 * The trailing 2000 puts rec3 first. rec1 and rec2 tie at 1000, and k6/m2 = 3 beats k4/m2 = 2.
	 * The folder without outputRun.txt is left out silently, since only "Done" is printed.
	 */
	@Test
	public void collectsEachExperimentLatestFirstThenByLargerKOverM() throws Exception {
		outputRun("rec1-totM5-time60-r100-k4-m2-j-1-reprot10-x-1000", "10.5", "20.5");
		outputRun("rec2-totM5-time60-r100-k6-m2-j-1-reprot10-x-1000", "30.5", "40.5");
		outputRun("rec3-totM5-time60-r100-k4-m2-j-1-reprot10-x-2000", "50.5", "60.5");
		new File(tmp.getRoot(), "rec4-totM5-time60-r100-k4-m2-j-1-reprot10-x-1500").mkdir(); // no outputRun.txt

		assertEquals("Done\n", ProgramRunner.run("ResultCollector", tmp.getRoot().getPath()));
		assertEquals("Exp,Throughput,AverageLatency(us)\n"
				+ "rec3-totM5-time60-r100-k4-m2-j-1-reprot10-x-2000, 50.5, 60.5,\n"
				+ "rec2-totM5-time60-r100-k6-m2-j-1-reprot10-x-1000, 30.5, 40.5,\n"
				+ "rec1-totM5-time60-r100-k4-m2-j-1-reprot10-x-1000, 10.5, 20.5,\n",
				ProgramRunner.read(new File(tmp.getRoot(), "totalResults.txt")));
	}

	@Test
	public void wrongArgumentCountIsAnError() throws Exception {
		// Running with no arguments must print the usage error.
		assertEquals("ERROR: incorrect number of arguments. Provide only the directory.\n", ProgramRunner.run("ResultCollector"));
	}
}
