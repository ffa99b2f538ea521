/*
 * Walks a results directory and prints, for each client network log, one CSV line: an experiment
 * title, the mean, a mean without one highest and one lowest reading, and the most frequent
 * reading rounded to one decimal, all for the bond0 column. main lists experiment folders,
 * loopFilders enters each folder's single "temp" subfolder, and calculateNetworkUtilization reads
 * each matching log. Both FileFilter objects read the shared static filter at accept time, so it
 * is reassigned before every listing.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class NetworkUtilization {

	public static String filter;
	public static FileFilter folderFilter;
	public static FileFilter fileFilter;
	
	public static final String NETWORK_INTERFACE = "bond0";
	
	public static void main(String[] args) {
		String mainDir = args.length > 0 ? args[0] : "/home/user/YCSB-Results/";
		String expFolder = args.length > 1 ? args[1] : "D3_GoodNodes_Exp_26Sep_3";
		
		folderFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if(pathname.isDirectory() && pathname.getName().contains(filter)) return true;
				return false;
			}
		};
		fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if(pathname.isFile() && pathname.getName().contains(filter)) return true;
				return false;
			}
		};
		// Setting filter after building the filters is enough, because accept reads it only when
		// listFiles runs below.
		filter = expFolder;
		
		File x = new File(mainDir);
		if(x.exists() && x.isDirectory()) {
			File[] folders = x.listFiles(folderFilter);
			loopFilders(folders);
		}
	}

	private static void loopFilders(File[] folders) {
		for(File x: folders) {
			// Each experiment must hold exactly one subfolder whose name contains "temp"; none or
			// several ends the whole run.
			filter = "temp";
			File[] temp = x.listFiles(folderFilter);
			if(temp == null) {
				System.out.println("ERROR: file not found. Folder: " + x.getName());
				System.exit(0);
			}
			if(temp.length != 1) {
				System.out.println("ERROR: found " + temp.length + " folders");
				System.exit(0);
			}
			filter = "client_net";
			calculateNetworkUtilization(temp[0].listFiles(fileFilter), x.getName());
		}
	}

	private static void calculateNetworkUtilization(File[] files, String expName) {
		for(File x: files) {
			try {
				FileReader fileReader = new FileReader(x);
				BufferedReader br = new BufferedReader(fileReader);
				String line = null;
				// The first line of each file is taken as the header and fixes the column index
				// used for every later line.
				boolean header = true;
				int index = -1;
				int count = 0;
				double sum = 0d;
				HashMap<Double, Integer> mostRepeated = new HashMap<Double, Integer>(); 
				ArrayList<Double> avg_NoMaxMin = new ArrayList<Double>();
				
				while((line = br.readLine()) != null) {
					if(header) {
						index = networkIndex(line, NETWORK_INTERFACE);
						header = false;
						if(index == -1) {
							System.out.println("ERROR: file doen't contain network interface " + NETWORK_INTERFACE);
							System.out.println("Header line: " + line);
							System.exit(0);
						}
					}
					
					// split returns null for the header and for any line with a non-numeric field,
					// so such lines are skipped whole.
					double[] readings = split(line);
					if(readings == null) continue;
					sum += readings[index];
					count++;
					// Readings are counted in buckets of one decimal place, e.g. 12.34 and 12.27
					// both land in 12.3.
					double rounded = round(readings[index], 1);
					Integer hashCount = mostRepeated.get(rounded);
					hashCount = (hashCount == null) ? 1 : hashCount + 1;
					mostRepeated.put(rounded, hashCount);
					avg_NoMaxMin.add(readings[index]);
				}
				
				// With no numeric lines count is 0 and the division yields NaN.
				double avg = sum / count;
				double avg2 = getAvg_NoMaxMin(avg_NoMaxMin);
				System.out.println(String.format("%s,%f,%f,%f", getTitle(expName), avg, avg2, most(mostRepeated)));
				
				br.close();
				fileReader.close();
			} catch (FileNotFoundException ex) {
				System.out.println("Unable to open file '" + x.getName() + "'");
			} catch(IOException ex) {
				System.out.println("Error reading file '" + x.getName() + "'");
			}
		}
	}

	/**
	 * Removes one occurrence of the largest and one of the smallest value, then averages the rest;
	 * for [1, 5, 3] it drops 5 and 1 and returns 3. The caller's list is changed in place.
	 */
	private static double getAvg_NoMaxMin(ArrayList<Double> avg_NoMaxMin) {
		Double toDelete = Double.MIN_VALUE;
		for(Double d: avg_NoMaxMin)
			if(d > toDelete)
				toDelete = d;
		avg_NoMaxMin.remove(toDelete);
		toDelete = Double.MAX_VALUE;
		for(Double d: avg_NoMaxMin)
			if(d < toDelete)
				toDelete = d;
		avg_NoMaxMin.remove(toDelete);
		double sum = 0;
		for(Double d: avg_NoMaxMin)
			sum += d;
		return sum / avg_NoMaxMin.size();
	}

	/**
	 * Returns the bucket with the highest count; on a tie the key met first in HashMap iteration
	 * order wins, and an empty map gives -1.
	 */
	private static double most(HashMap<Double, Integer> mostRepeated) {
		int max = Integer.MIN_VALUE;
		double dMax = -1d;
		for(double d: mostRepeated.keySet()){
			if(mostRepeated.get(d) > max){
				max = mostRepeated.get(d);
				dMax = d;
			}
		}
		return dMax;
	}

	/**
	 * Builds "label,k,m" from a dash-separated name, the label being the second-to-last token;
	 * "x-k6-m3-run1-7" gives "run1,6,3". Missing k or m tokens leave 0.
	 */
	private static String getTitle(String expName) {
		String[] tokens = expName.split("-");
		int k = 0, m = 0;
		for(String str: tokens) {
			if(isK(str)) k = Integer.parseInt(str.replace("k", ""));
			else if(isM(str)) {
				try {
					m = Integer.parseInt(str.replace("m", ""));
				} catch(java.lang.NumberFormatException e) {
					System.out.println("ERROR: this is not a number (" + str.replace("m", "") + ")");
					System.exit(0);
				}
			}
		}
		return tokens[tokens.length - 2] + "," + k + "," + m;
	}

	private static boolean isK(String str) {
		Pattern k = Pattern.compile("k\\d+");
		return k.matcher(str).find();
	}

	private static boolean isM(String str) {
		Pattern m = Pattern.compile("m\\d+");
		return m.matcher(str).find();
	}

	private static int networkIndex(String line, String networkInterface) {
		String[] tokens = line.split(",");
		for(int i = 0; i < tokens.length; i++) if(tokens[i].equals(networkInterface)) return i;
		return -1;
	}

	private static double[] split(String line) {
		String[] token = line.split(",");
		double[] result = new double[token.length];
		for(int i = 0; i < token.length; i++)
			try {
				result[i] = Double.parseDouble(token[i]);
			} catch(java.lang.NumberFormatException e) {
				//this is the header line
				return null;
			}
		return result;
	}
	
	/**
	 * Scales by 10^places, rounds half up with Math.round and scales back; round(2.25, 1) computes
	 * 22.5, rounds to 23 and returns 2.3.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
}
