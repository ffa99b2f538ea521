/*
 * Checks a log file against a fixed list of line patterns that must appear in order, tracking
 * progress with an index into regex. Each matching line advances the index, but it stops at the
 * final entry, so any further lines must match that entry again. A line that fails the expected
 * pattern is still accepted without advancing if it matches the previous pattern. It is also
 * accepted while entry 2 or 3 is expected if it is a still-waiting thread message. Otherwise the
 * line and two candidate patterns are written to out and checking stops, and the file must end on
 * a line matching the final pattern.
 */
package errors;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OutputRunERRORs {

	public static void checkOutputRun(File file, BufferedWriter out)
			throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String line = null, lastLine = null;
			// Index of the pattern the next non-blank line is expected to match.
			int lineNum = 0;
			String lineSeperator = "===========================";
			
			while ((line = in.readLine()) != null) {
				if(line.equals(lineSeperator) || line.equals("")){
					//read next line
					continue;
				}
								
				// Only non-blank, non-separator lines count for the end-of-file check.
				lastLine = line;
				// Example: at the start lineNum is 0, so the first counted line must contain the
				// argument list described by entry 0.
				Pattern pattern = Pattern.compile(regex[lineNum]);
				Matcher matcher = pattern.matcher(line);
				
				if(matcher.find()){
					lineNum++;
					if(lineNum == regex.length){//last line
						// After the match on entry 33, lineNum would become 34; stepping back to
						// 33 keeps later lines checked against the last entry instead of indexing
						// past the array.
						lineNum--;//stay at the last line to verify that nothing exists beyond it.
					}
					continue;
				}
				
				/******************** Cannot match ********************/
				/***** Check if it is a problem with the first line *****/
				lineNum--;
				// Reached only when entry 0 was expected, since there is no earlier pattern to
				// fall back on.
				if(lineNum < 0){
					out.write("ERROR in outputRun:");
					out.newLine();
					out.write("Line: " + line);
					out.newLine();
					out.write("Expected:-");
					out.newLine();
					out.write("\t" + regex[0]);
					out.newLine();
					return;
				}
				
				/***** Check if the line repeats the previous expression *****/
				
				pattern = Pattern.compile(regex[lineNum]);
				matcher = pattern.matcher(line);
				// Example: with entry 6 expected, a second line matching entry 5 drops lineNum to
				// 5, matches, and restores it to 6, so repeated lines of one kind are allowed.
				if(matcher.find()){
					lineNum++;
					continue;
				}
				
				/***** The SPECIAL CASE: the reg expression may or may not be included (match the next line) *****/
				if(lineNum == 2 || lineNum == 1){
					/***** It may or may not be included *****/
					String reg = "Still waiting for thread Thread-\\d+ to complete. Workload status: true";
					pattern = Pattern.compile(reg);
					matcher = pattern.matcher(line);
					if(matcher.find()){
						lineNum++;
						continue;
					}
				}
				
				/***** Error *****/
				out.write("ERROR in outputRun:");
				out.newLine();
				out.write("Line: " + line);
				out.newLine();
				out.write("Expected:-");
				out.newLine();
				// Because lineNum was decremented, this prints the previous pattern followed by
				// the one that was expected.
				out.write("\t" + regex[lineNum]);
				out.newLine();
				out.write("\t" + regex[lineNum+1]);
				out.newLine();
				return;
			}//while
			// lineNum names the pattern still awaited; a file cut off right after the RunTime line
			// (entry 8) reports entry 9.
			if (lastLine == null || !Pattern.compile(regex[regex.length - 1]).matcher(lastLine).find()) {
				/***** The file stops before the last line *****/
				out.write("ERROR in outputRun:");
				out.newLine();
				out.write("Line: (end of file)");
				out.newLine();
				out.write("Expected:-");
				out.newLine();
				out.write("\t" + regex[lineNum]);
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
		
		out.write("No OutputRun ERRORs");
		out.newLine();
	}

	/**
	 * Only entries 5 and 6 are anchored at both ends; the rest are matched with find and may
	 * appear anywhere in the line.
	 */
	private static String[] regex = {
			"\"-db\",\"com.yahoo.ycsb.db.MemcachedClient\",\"-s\",\"-P\",\"workloads\\/workloadc\",\"-threads\",\"\\d+\"(,\"-p\",\"[A-z.]+=([A-z0-9.,:]+|-1|[a-z]+)\")+",// 0
			"\\d{4}(\\/\\d{2}){2} (\\d{2}:){2}\\d{2}", // 1
			"Running synchronized code once", // 2
			"isRun: true, N: \\d+, k: \\d+, m: \\d+, recordCount: \\d+, iterations: \\d+, Design: \\d+, noRandom: (false|true), j: (-)?\\d+(, \\d+.\\d+.\\d+.\\d+:\\d+)?",// 3
			"Running cleanup code once",// 4
			"^\\[[A-z0-9.]+:\\d+\\] Sent:\\d+ , Read:\\d+$",	// 5
			"^Number of requests processed by workers:\\d+$",// 6
			"All done with workers",// 7
			//START metrics
			"\\[OVERALL\\], RunTime\\(ms\\), \\d+",// 8
			"\\[OVERALL\\], Throughput\\(ops/sec\\), \\d+\\.\\d+",// 9
			"\\[TOTAL_GCS_PS_Scavenge\\], Count, \\d+",// 10
			"\\[TOTAL_GC_TIME_PS_Scavenge\\], Time\\(ms\\), \\d+",// 11
			"\\[TOTAL_GC_TIME_%_PS_Scavenge\\], Time\\(%\\), \\d+\\.\\d+",// 12
			"\\[TOTAL_GCS_PS_MarkSweep\\], Count, \\d+",// 13
			"\\[TOTAL_GC_TIME_PS_MarkSweep\\], Time\\(ms\\), \\d+",// 14
			"\\[TOTAL_GC_TIME_%_PS_MarkSweep\\], Time\\(%\\), \\d+\\.\\d+",// 15
			"\\[TOTAL_GCs\\], Count, \\d+",// 16
			"\\[TOTAL_GC_TIME\\], Time\\(ms\\), \\d+",// 17
			"\\[TOTAL_GC_TIME_%\\], Time\\(%\\), \\d+\\.\\d+",// 18
			"\\[READ\\], Operations, \\d+",// 19
			"\\[READ\\], AverageLatency\\(us\\), \\d+\\.\\d+",// 20
			"\\[READ\\], MinLatency\\(us\\), \\d+",// 21
			"\\[READ\\], MaxLatency\\(us\\), \\d+",// 22
			"\\[READ\\], 95thPercentileLatency\\(us\\), \\d+",// 23
			"\\[READ\\], 99thPercentileLatency\\(us\\), \\d+",// 24
			"\\[READ\\], Return=OK, \\d+",// 25
			"\\[READ\\], \\d+, \\d+\\.\\d+",// 26
			"\\[CLEANUP\\], Operations, \\d+",// 27
			"\\[CLEANUP\\], AverageLatency\\(us\\), \\d+\\.\\d+",// 28
			"\\[CLEANUP\\], MinLatency\\(us\\), \\d+",// 29
			"\\[CLEANUP\\], MaxLatency\\(us\\), \\d+",// 30
			"\\[CLEANUP\\], 95thPercentileLatency\\(us\\), \\d+",// 31
			"\\[CLEANUP\\], 99thPercentileLatency\\(us\\), \\d+",// 32
			"\\[CLEANUP\\], \\d+, \\d+\\.\\d+" };//33
}
