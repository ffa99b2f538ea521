/*
 * Walks each experiment directory under the directory given as the sole argument and checks three
 * log files in each against expected line formats. initFilters must run first: it builds the
 * directory filter, which keeps only subdirectories whose names match the run-parameter pattern,
 * and three exact-name file filters. For each matching directory, main requires exactly one of
 * each file and hands them in turn to the three checkers. All three write their reports to one
 * shared buffered writer over standard output, which is flushed after every check.
 */
package errors;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorFinder {
	public static final String commandsOutput = "commandsOutput.txt";
	public static final String outputRun = "outputRun.txt";
	public static final String outputRun2 = "outputRun2.txt";
	
	/**
	 * Passed only to the commands-output check; the other two checks do not take it.
	 */
	public static final String[] ips = { "10.0.1.10", "10.0.1.20", "10.0.1.25",
			"10.0.1.35", "10.0.1.40", "10.0.1.45", "10.0.1.55", "10.0.1.60",
			"10.0.1.65", "10.0.1.70" };

	public static FileFilter dirFilter;
	public static FilenameFilter commandsOutputFilter;
	public static FilenameFilter outputRunFilter;
	public static FilenameFilter outputRun2Filter;

	public static void main(String[] args) throws IOException {	
		if (args.length != 1) {
			System.out.println("ERROR: provide the directory");
			System.exit(0);
		}
		
		initFilters();
		
		String mainDirStr = args[0];
		File dir = new File(mainDirStr);
		// A missing path or a plain file ends the run without any message.
		if (!dir.exists() || !dir.isDirectory())
			return;
		
		// Shared by all three checkers; flushing it after each check keeps their reports in order
		// with the lines printed straight to System.out.
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(System.out));
		for (File f : dir.listFiles(dirFilter)) {
			System.out.println("");
			System.out.println("Exp: " + f.getName());
			
			File[] file = f.listFiles(commandsOutputFilter);
			// Zero or several matches abort the whole run, including experiments not yet visited.
			if(file.length != 1){
				System.out.println("ERROR: found " + file.length
						+ " file(s) with the name " + commandsOutput + " in " + f.getName());
				System.exit(0);
			}
			CommandsOutputERRORs.checkCommandsOutput(file[0], out, ips);
			out.flush();
			
			file = f.listFiles(outputRunFilter);
			if(file.length != 1){
				System.out.println("ERROR: found " + file.length
						+ " file(s) with the name " + outputRun + " in " + f.getName());
				System.exit(0);
			}
			OutputRunERRORs.checkOutputRun(file[0], out);
			out.flush();
			
			file = f.listFiles(outputRun2Filter);
			if(file.length != 1){
				System.out.println("ERROR: found " + file.length
						+ " file(s) with the name " + outputRun2 + " in " + f.getName());
				System.exit(0);
			}
			OutputRun2ERRORs.checkOutputRun2(file[0], out);
			out.flush();
			
		}//for
		
		
		
	}
	
	private static void initFilters(){
		// Example: rec3-totM10-time60-r2-k4-m2-j-1-reprot5-abc_1-7 matches, with a negative j
		// value. Because find is used with a leading ^ but no $, extra text after the last number
		// still passes.
		String regex  = 	"^rec\\d+" 
							+ "-totM\\d+"
							+ "-time\\d+"
							+ "-r\\d+"
							+ "-k\\d+"
							+ "-m\\d+"
							+ "-j(-)?\\d+"
							+ "-reprot\\d+"
							+ "-[A-Za-z_0-9]+"
							+ "-\\d+";
		
		final Pattern pattern = Pattern.compile(regex);		
		dirFilter = new FileFilter() {			
			
			@Override
			public boolean accept(File d) {
				if (d.exists() && d.isDirectory()) {
					Matcher matcher = pattern.matcher(d.getName());
					return matcher.find();
				}
				return false;
			}
		};//dirFilter
		
		
		commandsOutputFilter = new FilenameFilter() {				
			@Override
			public boolean accept(File dir, String name) {
				if(name.equals(commandsOutput)){
					return true;
				}
				return false;
			}
		};//commandsOutputFilter
		
		outputRunFilter = new FilenameFilter() {				
			@Override
			public boolean accept(File dir, String name) {
				if(name.equals(outputRun)){
					return true;
				}
				return false;
			}
		};//outputRunFilter
		
		outputRun2Filter = new FilenameFilter() {				
			@Override
			public boolean accept(File dir, String name) {
				if(name.equals(outputRun2)){
					return true;
				}
				return false;
			}
		};//outputRun2Filter
	}//init

}
