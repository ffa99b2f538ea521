/*
 * Writes totalResults.txt into the given directory with one CSV row per subfolder whose name
 * starts with "rec": the folder name, then throughput and average read latency taken from that
 * folder's outputRun.txt. Folders are ordered by sort first, and those lacking outputRun.txt are
 * left out.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ResultCollector {
	public static void main(String[] args) {
		// check if directory argument is provided
		if (args.length != 1) {
			System.out.println("ERROR: incorrect number of arguments. Provide only the directory.");
			System.exit(0);
		}

		// fixDir supplies the trailing slash that the output path below relies on.
		String dirPath = fixDir(args[0]);
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			System.out.println("ERROR: provided argument is not a directory.\n" + args[0]);
			System.exit(0);
		}

		FileFilter dirFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if(pathname.isDirectory() && pathname.getName().startsWith("rec"))
					return true;
				return false;
			}
		};
		
		File[] direcotries = dir.listFiles(dirFilter);
		direcotries = sort(direcotries);
		
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(dirPath + "totalResults.txt"));
		} catch (IOException e) {
			e.printStackTrace(System.out);
			System.exit(0);
		}
		
		try {
			out.write("Exp,Throughput,AverageLatency(us)" + System.getProperty("line.separator"));
			for(File d: direcotries) {
				if(d.isDirectory()) {
					String result = getResults(d);
					if(result != null) 
						out.write(result + "," + System.getProperty("line.separator"));
				}
			}
			out.close();
		} catch(IOException e) {
			
			e.printStackTrace(System.out);
		}
		System.out.println("Done");
	}

	/**
	 * Bubble sort that swaps whenever the left name isEarlier than the right, so larger trailing
	 * numbers come first; ties put a larger k/m ratio first, then a smaller m.
	 */
	private static File[] sort(File[] direcotries) {
		for(int i = 0; i < direcotries.length - 1; i++){
			for(int j = 0; j < direcotries.length - 1 - i; j++){
				if(isEarlier(direcotries[j].getName(), direcotries[j+1].getName())) {
					File temp = direcotries[j];
					direcotries[j] = direcotries[j+1];
					direcotries[j+1] = temp;
				}
			}
		}
		return direcotries;
	}

	/**
	 * Names must end in "-<number>" and contain "-k<int>-" and "-m<int>-"; "rec-k6-m3-5" gives
	 * time 5, k 6, m 3. Ratios use integer division, so k6/m3 and k7/m3 both give 2.
	 */
	private static boolean isEarlier(String str1, String str2) {
		
		long time1 = Long.parseLong(str1.substring(str1.lastIndexOf('-') + 1));
		long time2 = Long.parseLong(str2.substring(str2.lastIndexOf('-') + 1));
		if( time1 < time2) return true;
		else if( time1 > time2 ) return false;
		else {
			String temp = str1.substring(str1.indexOf("-m")+2);
			int m1 = Integer.parseInt(temp.substring(0, temp.indexOf("-")));
			
			temp = str2.substring(str2.indexOf("-m")+2);
			int m2 = Integer.parseInt(temp.substring(0, temp.indexOf("-")));
			
			temp = str1.substring(str1.indexOf("-k")+2);
			int k1 = Integer.parseInt(temp.substring(0, temp.indexOf("-")));
			
			temp = str2.substring(str2.indexOf("-k")+2);
			int k2 = Integer.parseInt(temp.substring(0, temp.indexOf("-")));
			
			if(k1/m1 < k2/m2) return true;
			else if(k1/m1 > k2/m2) return false;
			else if(m1>m2) return true;
			else return false;
		}
	}

	private static String getResults(File d) {
		String result = d.getName() + ",";
		String Throughput = null, AverageLatency = null;
		File inputFile = new File( fixDir(d.getAbsolutePath()) + "outputRun.txt"); 
		if(!inputFile.exists() || !inputFile.isFile()) return null;
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(inputFile));
			String line = null;
			// Counts down the two wanted values so reading stops once both are found; a value
			// never found is written as the text "null".
			int infoCount = 2;
			while ((line = in.readLine()) != null) {
				if(line.contains("Throughput(ops/sec)")){
					Throughput = getThroughputFromLine(line);
					infoCount--;
				} else if(line.contains("[READ], AverageLatency(us)")) {
					AverageLatency = getAverageLatencyFromLine(line);
					infoCount--;
				}
				if(infoCount == 0) break;
			}
			result += Throughput + "," + AverageLatency;
			if (in != null)
				in.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace(System.out);
			return null;
		}
	}

	private static String getAverageLatencyFromLine(String line) {
		// Cuts at the last space of the line, so the value keeps a leading space: "...
		// AverageLatency(us), 812.5" yields " 812.5".
		return line.trim().substring(line.lastIndexOf(' '));
	}

	private static String getThroughputFromLine(String line) {
		return line.trim().substring(line.lastIndexOf(' '));
	}
	
	/**
	 * Appends a slash if missing and collapses runs of slashes, so "a//b" becomes "a/b/"; an empty
	 * string makes charAt(-1) throw.
	 */
	public static String fixDir(String dist) {
		if(dist.charAt(dist.length()-1) != '/') dist += "/";
		dist = dist.replaceAll("/{2,}", "/");
		return dist;
	}
}
