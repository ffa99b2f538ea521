/*
 * Writes a client_net.txt under a folder whose name carries the series tag, runs
 * NetworkUtilization with the root and the tag, and checks its one-line bond0 summary. A folder of
 * another series must be skipped, and a CSV without bond0 must be reported.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkUtilizationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsTheBond0FiguresOfEachExperimentOfTheSeries() throws Exception {
		ProgramRunner.write(new File(tmp.getRoot(), "rec1-totM5-time60-r100-k4-m2-j-1-reprot10-D3_try-1000/temp/client_net.txt"),
				"lo,eth0,bond0,\n0.0,1.0,2.0,\n0.0,1.0,4.0,\n0.0,1.0,4.04,\n0.0,1.0,10.0,\n");
		new File(tmp.getRoot(), "rec2-totM5-time60-r100-k6-m3-j-1-reprot10-D4_try-1000").mkdir(); // another series
		// The 4 and 2 come from k4 and m2 in the folder name. 5.01 is the mean of the bond0
		// values, 20.04/4, and 4.02 is the mean of the middle two, (4+4.04)/2.
		assertEquals("D3_try,4,2,5.010000,4.020000,4.000000\n", ProgramRunner.run("NetworkUtilization", tmp.getRoot().getPath(), "D3_try"));
	}

	@Test
	public void clientNetWithoutBond0IsAnError() throws Exception {
		ProgramRunner.write(new File(tmp.getRoot(), "rec1-totM5-time60-r100-k4-m2-j-1-reprot10-D3_try-1000/temp/client_net.txt"), "lo,eth0,\n0.0,1.0,\n");
		String out = ProgramRunner.run("NetworkUtilization", tmp.getRoot().getPath(), "D3_try");
		assertTrue(out, out.startsWith("ERROR: file doen't contain network interface bond0\n"));
	}
}
