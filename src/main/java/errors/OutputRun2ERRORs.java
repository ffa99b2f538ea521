/*
 * Checks a log file line by line against a graph of expected line patterns built by fillDAG.
 * Separator and blank lines are skipped. Every other line must match one of the successors of the
 * current node, tried in the order they were added, and the first match becomes the new current
 * node. On the first unmatched line it writes that line plus the successors' ids and patterns to
 * out and stops. If the file ends on a line that fails the final pattern, it reports that instead;
 * otherwise it writes a success message.
 */
package errors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class OutputRun2ERRORs {

	public static void checkOutputRun2(File file, BufferedWriter out)
			throws IOException {
		// A fresh graph is needed for each call, because matching moves its current pointer and
		// nothing resets it.
		DAG regexDAG = fillDAG();

		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String line = null, lastLine = null;
			int lineNum = 0;
			int serverId = 0;
			String lineSeperator = "===========================";
			
			while ((line = in.readLine()) != null) {
				// Skipped lines neither advance the walk nor count as the last line for the end
				// check.
				if(line.equals(lineSeperator) || line.equals("")){
					//read next line
					continue;
				}
								
				lastLine = line;
				// move to the first successor whose expression matches the line
				boolean found = false;
				// Each pattern is recompiled for every line. Order decides ties: entries 12 and 15
				// are identical, so whichever of them is added first as a successor wins.
				for (DAG.Node n : regexDAG.current.next) {
					Pattern p = Pattern.compile(n.regex);
					if(p.matcher(line).find()){
						regexDAG.current = n;
						found = true;
						break;
					}
					
				}//for
			
				
				// The expected list shows the successors of the last node that did match.
				if(!found){
					out.write("ERROR in outputRun2");
					out.newLine();
					out.write("Line: " + line);
					out.newLine();
					out.write("Expected:-");
					out.newLine();
					
					for (DAG.Node n : regexDAG.current.next) {
						out.write("[" + n.id + "]\t" + n.regex);
						out.newLine();
					}//for
					// Returning here skips the success message, so at most one error is reported
					// per file.
					return;
				}
				
			}//while
			// This tests the text, not the current node. A final line with both READ and CLEANUP
			// blocks also matches pattern 15, which node 15 tries before 16, so the walk stays on
			// node 15 yet this check still passes. An empty file fails because lastLine is null.
			if (lastLine == null || !Pattern.compile(regex[16]).matcher(lastLine).find()) {
				// the file stops before the final line
				out.write("ERROR in outputRun2");
				out.newLine();
				out.write("Line: (end of file)");
				out.newLine();
				out.write("Expected:-");
				out.newLine();
				out.write("[16]\t" + regex[16]);
				out.newLine();
				return;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
			return;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			return;
		} catch (NullPointerException e) {
			e.printStackTrace(System.out);
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}
		
		out.write("No OutputRun2 ERRORs");
		out.newLine();
	}

	/**
	 * Entry i is the pattern of the node with id i; entry 16 is also used directly by the
	 * end-of-file check.
	 */
	private static String[] regex = {
			"^\\[WARN\\]  Running against a source checkout. In order to get our runtime dependencies we'll have to invoke Maven. Depending on the state of your system, this may take ~\\d+-\\d+ seconds",
			"^\\[DEBUG\\]  Running 'mvn -pl com.yahoo.ycsb:memcached-binding -am package -DskipTests dependency:build-classpath -DincludeScope=compile -Dmdep.outputFilterFile=true'",
			"^java (-Xmx12G )?-cp ((\\/[A-z0-9-.]+)+(:)?)+ com.yahoo.ycsb.Client -db com.yahoo.ycsb.db.MemcachedClient -s -P workloads\\/workloadc -threads \\d+( -p [A-z.]+=(-1|[A-z0-9.,:]+))+",
			"^Command line: -db com.yahoo.ycsb.db.MemcachedClient -s -P workloads\\/workloadc -threads \\d+( -p [A-z.]+=([A-z0-9.,:]+|-1|[a-z]+))+",
			"^Loading workload...",
			"^log\\d+j:WARN No appenders could be found for logger \\(org.apache.htrace.core.Tracer\\).",
			"^log\\d+j:WARN Please initialize the log\\d+j system properly.",
			"^log\\d+j:WARN See http:\\/\\/logging.apache.org\\/log\\d+j\\/\\d+.\\d+\\/faq.html#noconfig for more info.",
			"^Starting test.",
			"^Maximum execution time specified as: \\d+ secs",
			"^\\d+-\\d+-\\d+ \\d+:\\d+:\\d+:\\d+ \\d+ sec: \\d+ operations; (\\d+(.\\d+)? current ops\\/sec; )?(est completion in \\d+ (hours|seconds|minutes) (\\d+ (minutes|seconds))? ((\\[(READ|CLEANUP): Count=\\d+, Max=\\d+, Min=\\d+, Avg=\\d+(.\\d+)?, 90=\\d+, 99=\\d+, 99.9=\\d+, 99.99=\\d+\\] )+)?)?",
			"^DBWrapper: report latency for each error is false and specific error codes to track for latency are: \\[\\]",
			"^\\d+-\\d+-\\d+ \\d+:\\d+:\\d+:\\d+ \\d+ sec: \\d+ operations; \\d+(.\\d+)? current ops\\/sec; \\[READ: Count=\\d+, Max=\\d+, Min=\\d+, Avg=(\\d+(.\\d+)?|\\W), \\d+=\\d+, \\d+=\\d+, \\d+.\\d+=\\d+, \\d+.\\d+=\\d+\\] ",
			"^Maximum time elapsed. Requesting stop for the workload.",
			"^Stop requested for workload. Now Joining!",
			"^\\d+-\\d+-\\d+ \\d+:\\d+:\\d+:\\d+ \\d+ sec: \\d+ operations; \\d+(.\\d+)? current ops\\/sec; \\[READ: Count=\\d+, Max=\\d+, Min=\\d+, Avg=(\\d+(.\\d+)?|\\W), \\d+=\\d+, \\d+=\\d+, \\d+.\\d+=\\d+, \\d+.\\d+=\\d+\\] ",
			"^\\d+-\\d+-\\d+ \\d+:\\d+:\\d+:\\d+ \\d+ sec: \\d+ operations; \\d+(.\\d+)? current ops\\/sec; \\[READ: Count=\\d+, Max=\\d+, Min=\\d+, Avg=\\d+(.\\d+)?, \\d+=\\d+, \\d+=\\d+, \\d+.\\d+=\\d+, \\d+.\\d+=\\d+\\] \\[CLEANUP: Count=\\d+, Max=\\d+, Min=\\d+, Avg=\\d+, \\d+=\\d+, \\d+=\\d+, \\d+.\\d+=\\d+, \\d+.\\d+=\\d+\\]" };

	/**
	 * A start node leads to a strict chain from 0 to 8. Node 8 branches to 9 or 10, and nodes 9
	 * through 15 are cross-linked. Nodes 10, 11, 12 and 15 loop to themselves, 14 leads back to
	 * 10, and 16 has no successors.
	 */
	private static DAG fillDAG() {
		DAG d = new DAG();

		// The start node's pattern is never tested, since only children of current are tried, so
		// the first content line must match entry 0.
		DAG.Node rS = d.newNode(-1, "S");
		d.start = rS;
		d.current = d.start;
		
		DAG.Node r0 = d.newNode(0, regex[0]);
		rS.addChild(r0);

		DAG.Node r1 = d.newNode(1, regex[1]);
		r0.addChild(r1);

		DAG.Node r2 = d.newNode(2, regex[2]);
		r1.addChild(r2);

		DAG.Node r3 = d.newNode(3, regex[3]);
		r2.addChild(r3);

		DAG.Node r4 = d.newNode(4, regex[4]);
		r3.addChild(r4);

		DAG.Node r5 = d.newNode(5, regex[5]);
		r4.addChild(r5);

		DAG.Node r6 = d.newNode(6, regex[6]);
		r5.addChild(r6);

		DAG.Node r7 = d.newNode(7, regex[7]);
		r6.addChild(r7);

		DAG.Node r8 = d.newNode(8, regex[8]);
		r7.addChild(r8);

		DAG.Node r9 = d.newNode(9, regex[9]);
		r8.addChild(r9);
		
		DAG.Node r10 = d.newNode(10, regex[10]);
		// Node 9 is added to node 8 first, so a line matching both 9 and 10 moves to 9.
		r8.addChild(r10);
		r9.addChild(r10);
		r10.addChild(r9);
		r10.addChild(r10);
		
		DAG.Node r11 = d.newNode(11, regex[11]);
		r9.addChild(r11);
		r10.addChild(r11);
		r11.addChild(r10);
		r11.addChild(r11);
		
		DAG.Node r12 = d.newNode(12, regex[12]);
		r10.addChild(r12);
		r11.addChild(r12);
		r12.addChild(r12);
		
		DAG.Node r13 = d.newNode(13, regex[13]);
		r10.addChild(r13);
		r12.addChild(r13);
		r13.addChild(r12);
		
		DAG.Node r14 = d.newNode(14, regex[14]);
		r12.addChild(r14);
		r13.addChild(r14);
		r14.addChild(r10);					//****** LOOP ******
		
		DAG.Node r15 = d.newNode(15, regex[15]);
		r14.addChild(r15);
		r15.addChild(r15);
		
		DAG.Node r16 = d.newNode(16, regex[16]);
		r15.addChild(r16);		
		
		return d;
	}
}//OutputRun2Errors
