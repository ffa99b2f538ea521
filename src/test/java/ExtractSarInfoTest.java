/*
 * Runs ExtractSarInfo on small sar samples for each log type and compares the CSV it writes with
 * fixed text. Each CSV holds a header row of column names, then one row per sampling interval.
 * ExpResultExtractorTest reuses these expected CSVs. NET_ALL merges several logs into one CSV, and
 * the error cases check the exact printed messages.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractSarInfoTest {
	static final String CPU_CSV = "all,0,1,\n2.5,4.0,1.0,\n10.0,15.0,5.0,\n";
	static final String MEM_CSV = "Memory,\n2024.0,\n1524.0,\n";
	static final String NET_CSV = "lo,eth0,bond0,\n0.0,1.5,2.5,\n0.0,3.5,4.5,\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs ExtractSarInfo TYPE in out [excluded], checks that it prints nothing and returns the CSV. */
	private String extract(String type, String in, String... excluded) throws Exception {
		File csv = new File(tmp.getRoot(), "out.csv");
		List<String> args = new ArrayList<String>(Arrays.asList(type, in, csv.getPath()));
		args.addAll(Arrays.asList(excluded));
		assertEquals("", ProgramRunner.run("ExtractSarInfo", args.toArray(new String[0])));
		return ProgramRunner.read(csv);
	}

	@Test
	public void cpuIsHundredLessIdlePerCpuPerInterval() throws Exception {
		assertEquals(CPU_CSV, extract("CPU", ProgramRunner.resource("cpu.txt").getPath()));
	}

	@Test
	public void memIsFreePlusCachedInMegabytes() throws Exception {
		assertEquals(MEM_CSV, extract("MEM", ProgramRunner.resource("mem.txt").getPath()));
	}

	@Test
	public void netIsIfutilPerInterfaceLessTheExcludedOnes() throws Exception {
		String log = ProgramRunner.resource("net.txt").getPath();
		assertEquals(NET_CSV, extract("NET", log));
		// Excluded interfaces go in one comma-separated argument and drop their columns.
		assertEquals("bond0,\n2.5,\n4.5,\n", extract("NET", log, "lo,eth0"));
	}

	@Test
	public void diskIsOneRowPerDevBlock() throws Exception {
		assertEquals("dev8-0,dev8-1,\n0.10,0.20,\n0.30,0.40,\n", extract("DISK", ProgramRunner.resource("disk.txt").getPath()));
	}

	@Test
	public void netAllTakesTheLargerOfRxAndTxAndPadsTheShorterLog() throws Exception {
		File client = new File(tmp.getRoot(), "client_net.txt");
		File server = new File(tmp.getRoot(), "10.0.1.10net.txt");
		String log = ProgramRunner.read(ProgramRunner.resource("net.txt"));
		ProgramRunner.write(client, log);
		// The server copy ends at the first blank line after the first IFACE header, so it keeps
		// only one interval.
		ProgramRunner.write(server, log.substring(0, log.indexOf("\n\n", log.indexOf("IFACE"))));
		// The argument is a comma-separated list of file;excluded pairs, with "#" between excluded
		// interfaces in a pair. Columns are prefixed by the file name before "net.txt", and the
		// shorter server log is padded with 0.0 in the second row.
		assertEquals("client__eth0,client__bond0,10.0.1.10_bond0,\n200.0,300.0,300.0,\n400.0,600.0,0.0,\n",
				extract("NET_ALL", client + ";lo," + server + ";lo#eth0"));
		// Reversing the pairs reverses the column groups, so the column order follows the argument
		// order.
		assertEquals("10.0.1.10_bond0,client__eth0,client__bond0,\n300.0,200.0,300.0,\n0.0,400.0,600.0,\n",
				extract("NET_ALL", server + ";lo#eth0," + client + ";lo"));
	}

	@Test
	public void wrongTypeOrTooFewArgumentsIsAnError() throws Exception {
		// Both an unknown type and fewer than three arguments print one exact line.
		assertEquals("ERROR: Unknown file type (IO), Allowed types [CPU, NET, MEM, DISK]\n", ProgramRunner.run("ExtractSarInfo", "IO", "in", "out"));
		assertEquals("ERROR: insufficient number of arguments\n", ProgramRunner.run("ExtractSarInfo", "CPU", "in"));
	}
}
