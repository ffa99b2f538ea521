/*
 * Runs RerunExpResultExtractor over a results folder holding one experiment and one non-experiment
 * folder. The experiment's sar logs are copied from samples, with one left out. Separately,
 * ExpResultExtractor must reject a wrong argument count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExpResultExtractorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rerunFillsTempOfEachExperimentFromItsLogs() throws Exception {
		File results = tmp.getRoot();
		File exp = new File(results, "db1_Th4_N10_t60_a1_r1000_k4_m2_j-1_exp1");
		// Log names are "client_" or a server address from RerunExpResultExtractor.ms, followed by
		// the type.
		for (String name : ("client_," + RerunExpResultExtractor.ms).split(","))
			for (String type : new String[] {"cpu", "mem", "net"})
				if (!(name + type).equals("10.0.1.70cpu")) // one log is missing
					ProgramRunner.write(new File(exp, "orignal/" + name + type + ".txt"), ProgramRunner.read(ProgramRunner.resource(type + ".txt")));
		new File(results, "notAnExp").mkdir();

		// The non-experiment folder is reported as failed, and the missing cpu log surfaces as an
		// exception while the other logs are still converted.
		String out = ProgramRunner.run("RerunExpResultExtractor", results.getPath());

		assertTrue(out, out.startsWith("[FAILED] notAnExp\n"));
		assertTrue(out, out.contains("java.io.FileNotFoundException: " + exp + "/orignal/10.0.1.70cpu.txt"));
		assertEquals(ExtractSarInfoTest.CPU_CSV, ProgramRunner.read(new File(exp, "temp/client_cpu.txt")));
		assertEquals(ExtractSarInfoTest.MEM_CSV, ProgramRunner.read(new File(exp, "temp/10.0.1.10mem.txt")));
		assertEquals(ExtractSarInfoTest.NET_CSV, ProgramRunner.read(new File(exp, "temp/10.0.1.70net.txt")));
	}

	@Test
	public void wrongArgumentCountIsAnError() throws Exception {
		assertTrue(ProgramRunner.run("ExpResultExtractor", "folder").startsWith("ERROR: incorrect number of arguments."));
	}
}
