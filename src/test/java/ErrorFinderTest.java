/*
 * Builds fake experiment folders under a temporary root and runs errors.ErrorFinder on that root.
 * The tests then split its output into one report per experiment, keyed by folder name. The
 * commandsOutput.txt text is generated stage by stage from ErrorFinder.ips, and the run logs come
 * from sample resources. The bad and cut variants each differ from the good one by a small textual
 * change. The tests check the exact text of each of the three checkers, and that a missing log is
 * reported with a file count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import errors.ErrorFinder;

public class ErrorFinderTest {
	/**
	 * Each folder name ends up as the first line of its report, right after "Exp: ", so these
	 * constants also serve as report keys.
	 */
	static final String GOOD = "rec1-totM5-time60-r100-k4-m2-j-1-reprot10-x-1000";
	static final String BAD = "rec2-totM5-time60-r100-k4-m2-j-1-reprot10-x-2000";
	static final String CUT = "rec3-totM5-time60-r100-k4-m2-j-1-reprot10-x-3000";
	static final String UNREADABLE = "rec4-totM5-time60-r100-k4-m2-j-1-reprot10-x-4000";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A commandsOutput.txt, stage by stage as CommandsOutputERRORs reads it, valid when all servers are collected. */
	static String commandsOutput(int collectedServers) {
		// The path d only appears inside the command text; no folder is created there.
		String d = "/home/mr1/YCSB-Results/db1_Th4_N10_t60_a1_r1000_k4_m2_j-1_exp1_1";
		String[] logs = {"cpu", "net", "mem"};
		// Stages follow in this order: the run header and sar reset, then a stats reset and
		// stats-before per server, then sar on the servers and the client, the YCSB run, stopping
		// sar, copying, extracting and plotting the client logs, and finally a stats-after and log
		// copies per collected server.
		StringBuilder s = new StringBuilder("Run YCSB: [threads=4, k=4, m=2, N=10, records=1000, j=-1, reportEvery=10, expTime=60, actions=1, design=1, myDir=" + d + "]\n"
				+ "sudo killall sar\nmkdir -p ~/outputs\n");
		for (String ip : ErrorFinder.ips)
			s.append("ssh " + ip + " \"mkdir -p ~/outputs\"\n{ sleep 2; echo \"stats reset\"; sleep 2; echo \"quit\"; sleep 1; } | telnet " + ip + " 11211\n"
					+ "Trying " + ip + "...\nConnected to " + ip + ".\nEscape character is '^]'.\nRESET\n"
					+ "{ sleep 2; echo \"stats\"; sleep 2; echo \"quit\"; sleep 1; } | telnet " + ip + " 11211 > ~/outputs/" + ip + "statsBefore.txt\n");
		for (String ip : ErrorFinder.ips)
			s.append("ssh " + ip + " \"killall sar\"\nssh " + ip + " \"sar -P ALL 10 > ~/outputs/cpu.txt &\"\n"
					+ "ssh " + ip + " \"sar -n DEV 10 > ~/outputs/net.txt &\"\nssh " + ip + " \"sar -r 10 > ~/outputs/mem.txt &\"\n");
		s.append("sar -P ALL 10 > ~/outputs/cpu.txt &\nsar -n DEV 10 > ~/outputs/net.txt &\nsar -r 10 > ~/outputs/mem.txt &\n"
				+ "mkdir -p " + d + "\n./bin/ycsb run memcached -s -P workloads/workloadc -jvm-args=\"-Xmx12G\" -threads 4 -p memcached.hosts=10.0.1.10\n"
				+ "sudo killall sar\n");
		for (String ip : ErrorFinder.ips)
			s.append("ssh " + ip + " killall sar\n");
		for (String log : logs)
			s.append("sudo cp ~/outputs/" + log + ".txt " + d + "/orignal/client_" + log + ".txt\n");
		for (String log : logs)
			s.append("java -jar ExtractSarInfo.jar " + log.toUpperCase() + " " + d + "/orignal/client_" + log + ".txt " + d + "/temp/client_" + log + ".txt\n");
		for (String log : logs)
			s.append("python admCntrl.py " + d + "/temp/client_" + log + ".txt\nCreated " + d + "/temp/client_" + log + ".png\n");
		// Passing fewer than ips.length servers drops the tail servers, so the file ends while the
		// MEMCACHE STATS AFTER stage still expects lines.
		for (int i = 0; i < collectedServers; i++) {
			String ip = ErrorFinder.ips[i];
			s.append("{ sleep 2; echo \"stats\"; sleep 2; echo \"quit\"; sleep 1; } | telnet " + ip + " 11211 > ~/outputs/" + ip + "statsAfter.txt\n"
					+ "sudo cp ~/outputs/" + ip + "statsBefore.txt " + d + "/orignal/" + ip + "statsBefore.txt\n"
					+ "sudo cp ~/outputs/" + ip + "statsAfter.txt " + d + "/orignal/" + ip + "statsAfter.txt\n");
			for (String log : logs)
				s.append("scp " + ip + ":~/outputs/" + log + ".txt " + d + "/orignal/" + ip + log + ".txt\n");
			// Only cpu and net (j < 2) are extracted and plotted per server, unlike the three
			// client logs; the GOOD report expects no errors with this layout.
			for (int j = 0; j < 2; j++)
				s.append("java -jar ExtractSarInfo.jar " + logs[j].toUpperCase() + " " + d + "/orignal/" + ip + logs[j] + ".txt " + d + "/temp/" + ip + logs[j] + ".txt\n");
			for (int j = 0; j < 2; j++)
				s.append("python admCntrl.py " + d + "/temp/" + ip + logs[j] + ".txt\nCreated " + d + "/temp/" + ip + logs[j] + ".png\n");
		}
		return s.toString();
	}

	/**
	 * A null outputRun2 leaves that file out of the folder, which the missing-log test relies on.
	 */
	private void experiment(String name, String commandsOutput, String outputRun, String outputRun2) throws Exception {
		File exp = new File(tmp.getRoot(), name);
		ProgramRunner.write(new File(exp, "commandsOutput.txt"), commandsOutput);
		ProgramRunner.write(new File(exp, "outputRun.txt"), outputRun);
		if (outputRun2 != null)
			ProgramRunner.write(new File(exp, "outputRun2.txt"), outputRun2);
	}

	@Test
	public void eachExperimentGetsTheReportsOfTheThreeCheckers() throws Exception {
		String outputRun = ProgramRunner.read(ProgramRunner.resource("outputRun.txt"));
		String outputRun2 = ProgramRunner.read(ProgramRunner.resource("outputRun2.txt"));
		int servers = ErrorFinder.ips.length;
		experiment(GOOD, commandsOutput(servers), outputRun, outputRun2);
		experiment(BAD, commandsOutput(servers).replaceFirst("\nRESET\n", "\nRESTART\n"), outputRun.replace("All done with workers", "Workers failed"),
				outputRun2.replace("Starting test.", "Aborting test."));
		// logs that stop early: half of the servers collected, each run log without its last line
		experiment(CUT, commandsOutput(servers / 2), outputRun.substring(0, outputRun.lastIndexOf("[CLEANUP], 0")),
				outputRun2.substring(0, outputRun2.lastIndexOf("2026-")));
		// logs that cannot be read
		for (String log : new String[] {"commandsOutput.txt", "outputRun.txt", "outputRun2.txt"})
			new File(tmp.getRoot(), UNREADABLE + "/" + log).mkdirs();

		String out = ProgramRunner.run("errors.ErrorFinder", tmp.getRoot().getPath());

		Map<String, String> reports = new HashMap<String, String>();
		// The chunk before the first separator is kept as an entry too, which is why five entries
		// are expected for four experiments.
		for (String report : out.split("\nExp: "))
			reports.put(report.split("\n")[0], report);
		assertEquals(out, 5, reports.size());
		assertEquals(GOOD + "\nNo CommandsOutput ERRORs\nNo OutputRun ERRORs\nNo OutputRun2 ERRORs\n", reports.get(GOOD));
		assertEquals(BAD + "\nERROR: in stage STAGE MEMCACHE STATS BEFORE line 5, folder: " + BAD
				+ "\n- Line:     RESTART\n- Expected: RESET\n"
				+ "ERROR in outputRun:\nLine: Workers failed\nExpected:-\n\t^Number of requests processed by workers:\\d+$\n\tAll done with workers\n"
				+ "ERROR in outputRun2\nLine: Aborting test.\nExpected:-\n[8]\t^Starting test.\n", reports.get(BAD));
		String cut = reports.get(CUT);
		assertTrue(cut, cut.startsWith(CUT + "\nERROR: in stage STAGE MEMCACHE STATS AFTER line 0, folder: " + CUT
				+ "\n- Line:     (end of file)\n- Expected: \n"
				+ "ERROR in outputRun:\nLine: (end of file)\nExpected:-\n\t\\[CLEANUP\\], \\d+, \\d+\\.\\d+\n"
				+ "ERROR in outputRun2\nLine: (end of file)\nExpected:-\n[16]\t^"));
		String unreadable = reports.get(UNREADABLE);
		// Four pieces mean three occurrences, one per checker.
		assertEquals(unreadable, 4, unreadable.split("FileNotFoundException").length);
		// A failed read must not also print a "No ... ERRORs" pass line.
		assertFalse(unreadable, unreadable.contains("No "));
	}

	@Test
	public void anExperimentLackingALogIsAnError() throws Exception {
		String outputRun = ProgramRunner.read(ProgramRunner.resource("outputRun.txt"));
		experiment(GOOD, commandsOutput(ErrorFinder.ips.length), outputRun, null);
		String out = ProgramRunner.run("errors.ErrorFinder", tmp.getRoot().getPath());
		// The first two checkers pass, and the report ends by counting zero files named
		// outputRun2.txt.
		assertTrue(out, out.endsWith("No OutputRun ERRORs\nERROR: found 0 file(s) with the name outputRun2.txt in " + GOOD + "\n"));
	}
}
