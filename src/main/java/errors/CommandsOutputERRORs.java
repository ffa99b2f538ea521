/*
 * Checks a recorded commands-output log against the fixed order of shell commands an experiment
 * run is expected to print, and writes to the given writer either the first mismatch or a success
 * line. checkCommandsOutput reads the file line by line and drives a state machine of stages. Each
 * stage keeps a position counter, and the per-host stages also keep a host counter that repeats
 * the stage once for each entry of ips. Each stage asks a helper to compare the line with literal
 * text or a regular expression, with host names and ports filled into placeholders, and asks
 * isLast when that stage's expected lines are used up. The static hosts array is shared by those
 * helpers, so every check assigns it before any line is examined.
 */
package errors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * All state lives in static members. The stage constants serve as switch labels, so each one must
 * stay distinct.
 */
public class CommandsOutputERRORs {
	final static public String	STAGE_PARAMETERS				= "params";
	final static public String	STAGE_SAR_ON_CLIENT1			= "STAGE SAR ON CLIENT 1";
	final static public String	STAGE_SAR_ON_CLIENT2			= "STAGE SAR ON CLIENT 2";
	final static public String	STAGE_MEMCACHE_STATS_BEFORE		= "STAGE MEMCACHE STATS BEFORE";
	final static public String	STAGE_SAR_OFF_CLIENT			= "STAGE SAR OFF CLIENT";
	final static public String	STAGE_SAR_ON_SERVER				= "STAGE SAR ON SERVER";
	final static public String	STAGE_SAR_OFF_SERVER			= "4";
	final static public String	STAGE_EXP						= "STAGE EXP";
	final static public String	STAGE_COPY_CLIENT				= "STAGE COPY CLIENT";
	final static public String	STAGE_EXTRACT_CLIENT			= "STAGE EXTRACT CLIENT";
	final static public String	STAGE_PYTHON_CLIENT				= "STAGE PYTHON CLIENT";
	final static public String	STAGE_MEMCACHE_STATS_AFTER		= "STAGE MEMCACHE STATS AFTER";
	final static public String	STAGE_COPY_SERVER				= "STAGE COPY SERVER";
	final static public String	STAGE_EXTRACT_SERVER			= "STAGE EXTRACT SERVER";
	final static public String	STAGE_PYTHON_SERVER				= "STAGE PYTHON SERVER";
	final static public String	STAGE_THROUGHPUT_CHART			= "STAGE THROUGHPUT CHART";

	/**
	 * Each entry is either a bare host or host:port. checkCommandsOutput assigns this field and
	 * the per-host helpers read it, so a later call replaces the list an earlier call used.
	 */
	public static String[]		hosts;

	/**
	 * Stages are checked in this order: parameters, client sar setup, memcache-before and
	 * sar-on-server once per host, client sar start, experiment, client sar stop, sar-off once per
	 * host, client copy, extract and python, then memcache-after, server copy, extract and python
	 * once per host. After that the chart stage is reached. Only one report is written: an ERROR
	 * block for the first line that breaks this order, an end-of-file ERROR, or the success line.
	 */
	static public void checkCommandsOutput(File coFile, BufferedWriter out, String[] ips) throws IOException {
		CommandsOutputERRORs.hosts = ips;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(coFile));
			String line = null;
			// stage is the current state, lineNum is the index of the next expected line within
			// that stage, and serverId counts how many hosts a per-host stage has finished.
			String stage = STAGE_PARAMETERS;
			int lineNum = 0, serverId = 0;
			String lineSeperator = "===========================";
			// Only the optional-line handling in the client python stage clears readNewLine. When
			// it is cleared, the next pass examines the same line again instead of reading a new
			// one.
			for (boolean done = false, readNewLine = true; !done;) {
				if (readNewLine) {
					if ((line = in.readLine()) == null) {
						done = true;
						continue;
					}
				} else {
					readNewLine = true;
				}
				// Separator and blank lines are skipped in every stage and never advance lineNum.
				if (line.equals(lineSeperator) || line.equals(""))
					continue;

				switch (stage) {
					case STAGE_PARAMETERS:
						// Helpers of this form return the line itself on a match and the expected
						// text otherwise. equals therefore passes exactly when the line matched,
						// and the returned value also serves as the Expected text in the report.
						if (line.equals(stage_param(line))) {
							stage = STAGE_SAR_ON_CLIENT1;
							lineNum = 0;
							serverId = 0;
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_param(line), out);
							return;
						}
						break;
					case STAGE_SAR_ON_CLIENT1:
						if (line.equals(stage_sar_on_client(lineNum))) {
							if (isLast(STAGE_SAR_ON_CLIENT1, lineNum)) {
								stage = STAGE_MEMCACHE_STATS_BEFORE;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_sar_on_client(lineNum), out);
							return;
						}
						break;
					case STAGE_SAR_ON_CLIENT2:
						if (line.equals(stage_sar_on_client2(lineNum))) {
							if (isLast(STAGE_SAR_ON_CLIENT2, lineNum)) {
								stage = STAGE_EXP;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_sar_on_client2(lineNum), out);
							return;
						}
						break;
					// Seven lines are checked per host. With two hosts this stage uses fourteen
					// lines, and serverId goes 0, 1, 2; reaching ips.length moves on. A line
					// passes if it matches for any host, so serverId only counts repetitions and
					// does not tie a block to a particular host.
					case STAGE_MEMCACHE_STATS_BEFORE:
						if (line.equals(stage_memcache_stats_before(lineNum, line))) {
							if (isLast(STAGE_MEMCACHE_STATS_BEFORE, lineNum)) {
								lineNum = 0;
								serverId++;
								if (serverId == ips.length) {
									stage = STAGE_SAR_ON_SERVER;
									serverId = 0;
								}
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_memcache_stats_before(lineNum, line), out);
							return;
						}
						break;
					case STAGE_SAR_OFF_CLIENT:
						if (line.equals(stage_sar_off_client(lineNum))) {
							if (isLast(STAGE_SAR_OFF_CLIENT, lineNum)) {
								stage = STAGE_SAR_OFF_SERVER;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_sar_off_client(lineNum), out);
							return;
						}
						break;
					case STAGE_SAR_ON_SERVER:
						if (line.equals(stage_sar_on_server(lineNum, line))) {
							if (isLast(STAGE_SAR_ON_SERVER, lineNum)) {
								lineNum = 0;
								serverId++;
								if (serverId == ips.length) {
									stage = STAGE_SAR_ON_CLIENT2;
									serverId = 0;
								}
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_sar_on_server(lineNum, line), out);
							return;
						}
						break;

					case STAGE_SAR_OFF_SERVER:
						// The expected line here is built from hosts[serverId], so the kill
						// commands must appear in the same order as ips.
						if (line.equals(stage_sar_off_server(serverId))) {
							if (isLast(STAGE_SAR_OFF_SERVER, lineNum)) {
								lineNum = 0;
								serverId++;
								if (serverId == ips.length) {
									stage = STAGE_COPY_CLIENT;
									serverId = 0;
								}
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_sar_off_server(serverId), out);
							return;
						}
						break;
					case STAGE_EXP:
						if (stage_exp(lineNum, line)) {
							if (isLast(STAGE_EXP, lineNum)) {
								stage = STAGE_SAR_OFF_CLIENT;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							// stage_exp returns only a boolean, so the report shows the raw
							// pattern exp[lineNum].
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, exp[lineNum], out);
							return;
						}
						break;
					case STAGE_MEMCACHE_STATS_AFTER:
						if (line.equals(stage_memcache_stats_after(lineNum, line))) {
							if (isLast(STAGE_MEMCACHE_STATS_AFTER, lineNum)) {
								stage = STAGE_COPY_SERVER;
								lineNum = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_memcache_stats_after(lineNum, line), out);
							return;
						}
						break;

					case STAGE_COPY_CLIENT:
						if (line.equals(stage_copy_client(line))) {
							if (isLast(STAGE_COPY_CLIENT, lineNum)) {
								stage = STAGE_EXTRACT_CLIENT;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_copy_client(line), out);
							return;
						}
						break;
					case STAGE_COPY_SERVER:
						if (line.equals(stage_copy_server(line))) {
							if (isLast(STAGE_COPY_SERVER, lineNum)) {
								stage = STAGE_EXTRACT_SERVER;
								lineNum = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_copy_server(line), out);
							return;
						}
						break;

					case STAGE_EXTRACT_CLIENT:
						if (stage_extract_client(line)) {
							if (isLast(STAGE_EXTRACT_CLIENT, lineNum)) {
								stage = STAGE_PYTHON_CLIENT;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							// The helper gives no expected text, so the report's Expected field is
							// empty.
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, "", out);
							return;
						}
						break;
					case STAGE_PYTHON_CLIENT:
						if (line.equals(stage_python_client(lineNum, line))) {
							if (isLast(STAGE_PYTHON_CLIENT, lineNum)) {
								stage = STAGE_MEMCACHE_STATS_AFTER;
								lineNum = 0;
								serverId = 0;
							} else {
								lineNum++;
							}
						} else {
							// Example: if two command lines appear in a row, the second fails at
							// lineNum 1. lineNum then becomes 2, and the same line is matched
							// against the command pattern. A miss at lineNum 5 ends the stage, and
							// the line is replayed as the first line of memcache-after.
							if (lineNum % 2 == 1) {
								/* the odd line is optional: skip it and check the same line again as the next expected one */
								if (isLast(STAGE_PYTHON_CLIENT, lineNum)) {
									stage = STAGE_MEMCACHE_STATS_AFTER;
									lineNum = 0;
									serverId = 0;
									readNewLine = false;
								} else {
									readNewLine = false;
									lineNum++;
								}
							} else {
								// Even positions hold the required command lines, so a miss there
								// is always reported.
								printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_python_client(lineNum, line), out);
								return;
							}
						}
						break;
					case STAGE_EXTRACT_SERVER:
						if (line.equals(stage_extract_server(line))) {
							if (isLast(STAGE_EXTRACT_SERVER, lineNum)) {
								stage = STAGE_PYTHON_SERVER;
								lineNum = 0;
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_extract_server(line), out);
							return;
						}
						break;
					case STAGE_PYTHON_SERVER:
						if (line.equals(stage_python_server(lineNum, line))) {
							if (isLast(STAGE_PYTHON_SERVER, lineNum)) {
								// After a host's last python line, control returns to
								// memcache-after. Memcache-after, copy, extract and python
								// therefore repeat once per entry of ips. serverId is not reset
								// between those stages, and it is what counts the rounds.
								stage = STAGE_MEMCACHE_STATS_AFTER;
								lineNum = 0;
								serverId++;
								if (serverId == ips.length) {
									// No case handles the chart stage, so any later lines are read
									// but not checked.
									stage = STAGE_THROUGHPUT_CHART;
									serverId = 0;
								}
							} else {
								lineNum++;
							}
						} else {
							printERROR(stage, lineNum, coFile.getParentFile().getName(), line, stage_python_server(lineNum, line), out);
							return;
						}
						break;

				}// switch stage
			}
			// Reaching end of input in any earlier stage means the log stopped early. The report
			// gives the stage and position where it stopped.
			if (!stage.equals(STAGE_THROUGHPUT_CHART)) {
				printERROR(stage, lineNum, coFile.getParentFile().getName(), "(end of file)", "", out);
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
			return;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			return;
		} catch (java.lang.NullPointerException e) {
			// This catches null pointers, for example getName on the null parent of a coFile with
			// no parent directory while a report is being written.
			e.printStackTrace(System.out);
			return;
		} finally {
			// The reader is closed on every exit path, including the early returns after a
			// reported ERROR.
			try {
				if (in != null)
					in.close();
			} catch (IOException e1) {
				e1.printStackTrace(System.out);
			}
		}
		// This is reached only when the loop ended in the chart stage and no ERROR was written.
		out.write("No CommandsOutput ERRORs");
		out.newLine();
	}

	final static private String stage_param(String line) {
		// The pattern is applied with find, so it may sit anywhere in the line. It must contain
		// every listed key in this order, from threads through myDir.
		String regex = "(Run|Exe) YCSB: \\[threads=\\d+, k=\\d+, m=\\d+, N=\\d+, records=\\d+, j=(-)?\\d+, reportEvery=\\d+, expTime=\\d+, actions=\\d+, design=\\d+, myDir=\\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\]";
		Pattern pattern = Pattern.compile(regex);
		if (pattern.matcher(line).find())
			return line;
		else
			return regex;
	}

	/**
	 * Returns true when lineNum + 1 equals the stage's line count, which means lineNum indexes the
	 * final expected line. Array-backed stages take the count from their array, and the others use
	 * fixed numbers. Any stage without a case here, such as parameters or the chart stage, gives
	 * false.
	 */
	final static private boolean isLast(String stage, int lineNum) {
		switch (stage) {
			case STAGE_SAR_ON_SERVER:
				if (sar_on_server.length == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_SAR_OFF_SERVER:
				// The stage has one line per host, so this is true already at lineNum 0.
				if (1 == 1 + lineNum)
					return true;
				else
					return false;

			case STAGE_MEMCACHE_STATS_BEFORE:
				if (memcache_stats_before.length == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_SAR_ON_CLIENT1:
				if (sar_on_client.length == 1 + lineNum)
					return true;
				else
					return false;

			case STAGE_SAR_ON_CLIENT2:
				if (sar_on_client2.length == 1 + lineNum)
					return true;
				else
					return false;

			case STAGE_SAR_OFF_CLIENT:
				if (sar_off_client.length == 1 + lineNum)
					return true;
				else
					return false;

			case STAGE_EXP:
				if (exp.length == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_PYTHON_CLIENT:
				// Six positions: three commands, each optionally followed by its Created line.
				if (6 == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_MEMCACHE_STATS_AFTER:
				if (memcache_stats_after.length == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_COPY_CLIENT:
				if (3 == 1 + lineNum)
					return true;
				else
					return false;

			case STAGE_COPY_SERVER:
				if (3 == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_EXTRACT_CLIENT:
				if (3 == 1 + lineNum)
					return true;
				else
					return false;
			case STAGE_EXTRACT_SERVER:
				if (2 == 1 + lineNum)
					return true;
				else
					return false;

			case STAGE_PYTHON_SERVER:
				if (4 == 1 + lineNum)
					return true;
				else
					return false;

		}
		return false;
	}

	/**
	 * Index 0 is the command pattern and index 1 the Created pattern. The helper picks between
	 * them with lineNum % 2.
	 */
	final static public String[]	python_client					= { "python admCntrl\\.py \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/temp\\/client_(cpu|net|mem).txt",
																		"Created \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/" };

	static private String stage_python_client(int lineNum, String line) {
		Pattern pattern = Pattern.compile(python_client[lineNum % 2]);
		if (pattern.matcher(line).find())
			return line;
		else
			return python_client[lineNum % 2];
	}

	/**
	 * This uses the same alternation as the client list. Here the file name starts with a dotted
	 * number and may carry a quote before the metric name.
	 */
	final static public String[]	python_server					= { "python admCntrl\\.py \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/temp\\/[0-9.]+(\")?(cpu|net|mem).txt",
																		"Created \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/" };

	static private String stage_python_server(int lineNum, String line) {
		Pattern pattern = Pattern.compile(python_server[lineNum % 2]);
		if (pattern.matcher(line).find())
			return line;
		else
			return python_server[lineNum % 2];
	}

	/**
	 * In these patterns # stands for the host part of a hosts entry and @ for its port.
	 */
	final static public String[]	memcache_stats_after			= {
			/*1*/"\\{ sleep 2; echo \"stats\"; sleep 2; echo \"quit\"; sleep 1; \\} \\| telnet # @ > ~\\/outputs\\/#(-@)?statsAfter.txt",

			/*2*/"sudo cp ~\\/outputs\\/#statsBefore.txt \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/orignal\\/#statsBefore.txt",

			/*3*/"sudo cp ~\\/outputs\\/#statsAfter.txt \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/orignal\\/#statsAfter.txt" };

	/**
	 * Tries each host in turn. An entry hostA:11300 gives # = hostA and @ = 11300, while a bare
	 * hostA gives @ = 11211. The first host whose filled-in pattern is found in the line wins. If
	 * no host matches, the unfilled pattern is returned as the expected text.
	 */
	static private String stage_memcache_stats_after(int lineNum, String line) {
		for (String ip : hosts) {
			String cmp = memcache_stats_after[lineNum].replaceAll("#", ip.split(":")[0]);
			if (ip.split(":").length > 1)
				cmp = cmp.replaceAll("@", ip.split(":")[1]);
			else
				cmp = cmp.replaceAll("@", "11211");
			Pattern pattern = Pattern.compile(cmp);
			if (pattern.matcher(line).find())
				return line;
		}

		return memcache_stats_after[lineNum];
	}

	static private String stage_copy_client(String line) {
		String regex = "sudo cp ~\\/outputs\\/(cpu|mem|net).txt \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/orignal\\/client_(cpu|mem|net).txt";
		Pattern pattern = Pattern.compile(regex);
		if (pattern.matcher(line).find())
			return line;
		else
			return regex;
	}

	/**
	 * Only # is filled in, using the whole hosts entry including any port. The first host whose
	 * pattern is found returns the line.
	 */
	static private String stage_extract_server(String line) {
		String regex = "java -jar ExtractSarInfo.jar (CPU|MEM|NET) \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/orignal\\/#(\")?(cpu|net|mem).txt";

		for (String ip : hosts) {
			String reg = regex.replaceAll("#", ip);
			Pattern pattern = Pattern.compile(reg);
			if (pattern.matcher(line).find())
				return line;
		}
		return regex;
	}

	/**
	 * This works like stage_extract_server. Here # appears both as the scp source host and inside
	 * the target file name.
	 */
	static private String stage_copy_server(String line) {
		String regex = "scp #:~\\/outputs\\/(cpu|mem|net).txt \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/orignal\\/#(cpu|net|mem).txt";

		for (String ip : hosts) {
			String reg = regex.replaceAll("#", ip);
			Pattern pattern = Pattern.compile(reg);
			if (pattern.matcher(line).find())
				return line;
		}
		return regex;
	}

	/**
	 * Returns a boolean rather than the line, so the caller has no expected text to print.
	 */
	static private boolean stage_extract_client(String line) {
		String regex = "java -jar ExtractSarInfo.jar (CPU|MEM|NET) \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+\\/orignal\\/client_(cpu|mem|net).txt";
		Pattern pattern = Pattern.compile(regex);

		return pattern.matcher(line).find();
	}

	/**
	 * Each host contributes seven lines: create the outputs folder, reset stats over telnet, three
	 * telnet banner lines, RESET, then save stats. These are compiled as regexes after
	 * substitution, which is why the braces and pipe are escaped.
	 */
	final static private String[]	memcache_stats_before			= {
																		"ssh # \"mkdir -p ~/outputs\"",
			/*1*/"\\{ sleep 2; echo \"stats reset\"; sleep 2; echo \"quit\"; sleep 1; \\} \\| telnet # @",
			"Trying #...",
			"Connected to #.",
			"Escape character is '^]'.",
			"RESET",
			"\\{ sleep 2; echo \"stats\"; sleep 2; echo \"quit\"; sleep 1; \\} \\| telnet # @ > ~/outputs/#(-@)?statsBefore.txt" };

	/**
	 * Uses the same host and port substitution as stage_memcache_stats_after, applied to
	 * memcache_stats_before[lineNum].
	 */
	static private String stage_memcache_stats_before(int lineNum, String line) {

		for (String ip : hosts) {
			String cmp = memcache_stats_before[lineNum].replaceAll("#", ip.split(":")[0]);
			if (ip.split(":").length > 1)
				cmp = cmp.replaceAll("@", ip.split(":")[1]);
			else
				cmp = cmp.replaceAll("@", "11211");
			Pattern pattern = Pattern.compile(cmp);
			if (pattern.matcher(line).find()) {
				return line;
			}
		}
		return memcache_stats_before[lineNum];
	}

	/**
	 * The first pattern is anchored at both ends and must fill the whole line. The second may
	 * occur anywhere and needs at least one -p property after the thread count.
	 */
	final static public String[]	exp								= {
			/*1*/"^mkdir -p \\/(home|proj\\/BG)\\/mr1\\/YCSB-Results\\/db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+_\\d+$",
			/*2*/"\\.\\/bin\\/ycsb run memcached -s -P workloads\\/workloadc -jvm-args=\"-Xmx\\d+(G|g)?\" -threads \\d+( -p [A-z.]+=[a-z0-9.,-]+)+" };

	static private boolean stage_exp(int lineNum, String line) {
		Pattern pattern = Pattern.compile(exp[lineNum]);
		return pattern.matcher(line).find();
	}

	/**
	 * These are plain text, not regexes. After # is replaced, lines are compared with equals.
	 */
	final static public String[]	sar_on_server					= { "ssh # \"killall sar\"",
			"ssh # \"sar -P ALL 10 > ~/outputs/cpu.txt &\"",
			"ssh # \"sar -n DEV 10 > ~/outputs/net.txt &\"",
			"ssh # \"sar -r 10 > ~/outputs/mem.txt &\"" };

	/**
	 * Substitutes each full hosts entry, port included if present, and requires exact equality. On
	 * a match it returns the filled text, which equals the line.
	 */
	static private String stage_sar_on_server(int lineNum, String line) {
		for (String ip : hosts) {
			String cmp = sar_on_server[lineNum].replaceAll("#", ip);
			if (line.equals(cmp))
				return cmp;

		}
		return sar_on_server[lineNum];
	}

	final static public String[]	sar_on_client					= { "sudo killall sar", "mkdir -p ~/outputs" };

	/**
	 * Client stages use fixed literal text indexed by lineNum, with no host substitution.
	 */
	static private String stage_sar_on_client(int lineNum) {
		return sar_on_client[lineNum];
	}

	final static public String[]	sar_on_client2					= { "sar -P ALL 10 > ~/outputs/cpu.txt &",
			"sar -n DEV 10 > ~/outputs/net.txt &",
			"sar -r 10 > ~/outputs/mem.txt &" };
	final static public String		sar_off_server					= "ssh # killall sar";

	static private String stage_sar_on_client2(int lineNum) {
		return sar_on_client2[lineNum];
	}

	static private String stage_sar_off_server(int serverId) {
		// Uses replace, not replaceAll, so the host text is inserted literally. serverId must be
		// below hosts.length.
		return sar_off_server.replace("#", hosts[serverId]);
	}

	final static public String[]	sar_off_client					= { "sudo killall sar" };

	static private String stage_sar_off_client(int lineNum) {
		return sar_off_client[lineNum];
	}

	/**
	 * Writes three lines: where the mismatch happened (stage, zero-based position within the
	 * stage, and the log's parent folder name), the line read, and the expected text or pattern.
	 */
	static private void printERROR(String stage, int lineNum, String folder, String line, String expected, BufferedWriter out) throws IOException {
		out.write("ERROR: in stage " + stage + " line " + lineNum + ", folder: " + folder);
		out.newLine();
		out.write("- Line:     " + line);
		out.newLine();
		out.write("- Expected: " + expected);
		out.newLine();
	}
}
