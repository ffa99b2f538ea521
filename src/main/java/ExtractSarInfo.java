/*
 * Converts whitespace-column text reports into comma-separated rows, chosen by a type keyword in
 * the first argument, with input and output paths in the second and third. main maps the keyword
 * to a FileType through getFileType, then calls one extractor. The extractor opens the shared
 * static reader and writer, turns each block of data lines into one output row, and closes the
 * streams in its finally block. The first block also supplies a header row of device or interface
 * names. The net-all extractor reads several files and joins their blocks side by side.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ExtractSarInfo {
	
	public enum FileType{
		cpu,
		disk,
		net,
		mem,
		netAll,
		memAll,
		cpuAll,
		diskAll
	}
	
	/**
	 * Keywords accepted as the first argument, matched case-sensitively by the string switch in
	 * getFileType.
	 */
	public static final String CPU = "CPU";
	public static final String DISK = "DISK";
	public static final String NET = "NET";
	public static final String MEM = "MEM";
	public static final String CPU_ALL = "CPU_ALL";
	public static final String DISK_ALL = "DISK_ALL";
	public static final String NET_ALL = "NET_ALL";
	public static final String MEM_ALL = "MEM_ALL";

	public static FileType fileType;
	public static String inputFilePath;
	public static String outputFilePath;
	
	/**
	 * Shared by the extractors, each of which assigns them before use and closes them in its
	 * finally block, so two extractors cannot run at once.
	 */
	public static BufferedWriter out = null;
	public static BufferedReader in = null;
	/**
	 * One reader per input path, filled by ExtractNetAllInfo in the order the paths are given.
	 */
	public static ArrayList<BufferedReader> inAll = null;
	

	/**
	 * States that getState assigns to each line of a disk report; EOF stands for a null line.
	 */
	private static enum StateType{
		header,
		body,
		space,
		EOF
	}
	
	public static void main(String[] args) {
		
		// Fewer than three arguments ends the program with exit status 0.
		if(args.length < 3){
			System.out.println("ERROR: insufficient number of arguments");
			System.exit(0);
		}
		
		ExtractSarInfo.getFileType(args[0]);
		
		inputFilePath = args[1];
		outputFilePath = args[2];
		String[] execluded = null;
		
		switch(fileType){
		case cpu:
			ExtractCPUInfo();
			break;
		case disk:
			ExtractDiskInfo();
			break;
		case net:
			// The optional fourth argument is a comma-separated list of interface names to drop,
			// e.g. "lo,eth1" gives {"lo","eth1"}; without it, an empty array excludes nothing.
			if(args.length > 3){
				execluded = args[3].split(",");
			}else{
				execluded = new String[0];
			}
			ExtractNetInfo(execluded);
			break;
		case mem:
			ExtractMemInfo();
			break;
		case netAll:
			ExtractNetAllInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the static fileType from the keyword; any other string prints the error and exits, so
	 * main's switch never sees a null fileType.
	 */
	private static void getFileType(String type) {
		switch(type){
		case CPU:
			fileType = FileType.cpu;
			break;
		case DISK:
			fileType = FileType.disk;
			break;
		case NET:
			fileType = FileType.net;
			break;
		case MEM:
			fileType = FileType.mem;
			break;
		case NET_ALL:
			fileType = FileType.netAll;
			break;
		case MEM_ALL:
			fileType = FileType.memAll;
			break;
		case CPU_ALL:
			fileType = FileType.cpuAll;
			break;
		case DISK_ALL:
			fileType = FileType.diskAll;
			break;
		default:
			System.out.println("ERROR: Unknown file type (" + type + "), Allowed types [CPU, NET, MEM, DISK]");
			System.exit(0);
				
		}
	}

	private static void ExtractCPUInfo() {

		
		String line = null;
		boolean gotHeaders = false;
		try{
			in = new BufferedReader(new FileReader(inputFilePath));
			out = new BufferedWriter(new FileWriter(outputFilePath));
			
			// Runs once per report block: the empty-body inner loop skips ahead to the next line
			// containing %idle, leaving line null at end of input.
			while((line = in.readLine()) != null){// find %idle header
				while(!line.contains("%idle") && (line = in.readLine()) != null);
				
				if(line != null){ // found headers and now will start reading the data
					String[] cpuLine = null;
					String cpuOutLine = "";
					String cpuHeadersLine = "";
					
					// Reads rows until a blank line or end of input; each row becomes one column
					// of the output line.
					while(!line.equals("") && (line = in.readLine()) != null && line.length() != 0){ // do the work
						cpuLine = line.split("\\s+");
						// Column 8 is read as idle percent and turned into busy percent, e.g. 97.5
						// gives 2.5; column 2 names the row in the header.
						double idle = Double.parseDouble(cpuLine[8]);
						idle = 100 - idle;
						// Names come from the first block only, so later blocks must list the same
						// rows in the same order to stay under their headers.
						if(!gotHeaders){
							cpuHeadersLine = cpuHeadersLine + cpuLine[2] + ",";
						}
						cpuOutLine = cpuOutLine + idle + ",";
					}
					if(!gotHeaders){
						out.write(cpuHeadersLine + System.getProperty("line.separator"));
						gotHeaders = true;
					}
					out.write(cpuOutLine + System.getProperty("line.separator"));
				}
				
			}
		}catch(FileNotFoundException e){
			e.printStackTrace(System.out);
		}catch(IOException e){
			e.printStackTrace(System.out);
		}catch (NullPointerException e){
			e.printStackTrace(System.out);
		}finally{
			try{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}catch(IOException e){
				e.printStackTrace(System.out);
			}
		}
	}

	private static void ExtractMemInfo() {
		String line = null;
		try{
			in = new BufferedReader(new FileReader(inputFilePath));
			out = new BufferedWriter(new FileWriter(outputFilePath));
			
			// The first three lines are dropped unchecked, and every later line is parsed as a
			// data row.
			in.readLine();// skip headers
			in.readLine(); // skip headers
			in.readLine(); // skip headers
			out.write("Memory," + System.getProperty("line.separator")); // the headers
			
			while((line = in.readLine()) != null){
				String[] memLine = line.split("\\s+");
				// Used memory in MB is the sum of columns 2 and 6 divided by 1024, e.g. 3072 and
				// 1024 give 4.0.
				double usedMb = (Double.parseDouble(memLine[2]) + Double.parseDouble(memLine[6]))/1024;
				out.write(usedMb + "," + System.getProperty("line.separator"));
			}
		}catch(FileNotFoundException e){
			e.printStackTrace(System.out);
		}catch(IOException e){
			e.printStackTrace(System.out);
		}catch (NullPointerException e){
			e.printStackTrace(System.out);
		}finally{
			try{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}catch(IOException e){
				e.printStackTrace(System.out);
			}
		}
	}

	private static void ExtractNetInfo(String[] execluded) {

		
		String line = null;
		boolean gotHeaders = false;
		boolean verbos = false;
		
		try{
			in = new BufferedReader(new FileReader(inputFilePath));
			out = new BufferedWriter(new FileWriter(outputFilePath));
			
			// Same block scan as the CPU extractor, keyed on lines containing IFACE.
			while((line = in.readLine()) != null){// find IFACE header
				while(!line.contains("IFACE") && (line = in.readLine()) != null);
				
				if(line != null){ // found headers and now will start reading the data
					String[] netLine = null;
					String netOutLine = "";
					String netHeadersLine = "";
					
					while(!line.equals("") && (line = in.readLine()) != null && line.length() != 0){ // do the work
						netLine = line.split("\\s+");
						// Column 10 supplies the single value written per interface; column 2 is
						// the interface name checked against the exclusion list.
						double value = Double.parseDouble(netLine[10]);
						if(!gotHeaders && !isItExecluded(execluded,netLine[2])){
							netHeadersLine = netHeadersLine + netLine[2] + ",";
							if(verbos){
								netHeadersLine = netHeadersLine + netLine[2] + "_R," +netLine[2]+"_T,";
							}
						}
						// Exclusion is checked for both the header and the value so that both rows
						// keep the same column count.
						if(!isItExecluded(execluded,netLine[2])){
							netOutLine = netOutLine + value + ",";
							if(verbos){
								System.out.println(value);
							}
						}
					}
					if(!gotHeaders){
						out.write(netHeadersLine + System.getProperty("line.separator"));
						gotHeaders = true;
					}
					out.write(netOutLine + System.getProperty("line.separator"));
				}
				
			}
		}catch(FileNotFoundException e){
			e.printStackTrace(System.out);
		}catch(IOException e){
			e.printStackTrace(System.out);
		}catch (NullPointerException e){
			e.printStackTrace(System.out);
		}finally{
			try{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}catch(IOException e){
				e.printStackTrace(System.out);
			}
		}
	
	}

	private static void ExtractNetAllInfo() {
		
		String line = null;
		boolean gotHeaders = false;
		boolean verbos = false;
		
		// Each comma-separated entry is a path, optionally followed by ';' and '#'-separated
		// interface names to exclude, e.g. "a/hostnet.txt;lo#eth1" opens a/hostnet.txt, labels it
		// host and excludes lo and eth1.
		String[] allFilePaths = inputFilePath.split(",");
		ArrayList<String[]> execluded = new ArrayList<String[]>();
		ArrayList<String> names = new ArrayList<String>();
		inAll = new ArrayList<BufferedReader>();
		
		try{
				for(String filePath : allFilePaths){
					String[] tokens = filePath.split(";"); /* separating file path from excluded interfaces */
					// All files are opened before the output file is created, so a missing input
					// raises FileNotFoundException before any output exists.
					inAll.add(new BufferedReader(new FileReader(tokens[0])));
					File file = new File(tokens[0]);
					names.add(file.getName().replace("net.txt", ""));
					if(tokens.length > 1){ /* verify that there are excluded names */
						String[] excludedNames = tokens[1].split("#"); /* getting the names and store them in execluded */
						execluded.add(excludedNames);
					}else{
						execluded.add(new String[0]);
					}
					// An entry with more than one ';' exits the program after its reader has been
					// opened.
					if(tokens.length > 2){
						System.out.println("ERROR: tokens.length > 2");
						System.out.println(filePath);
						System.exit(0);
					}
				}
			
			out = new BufferedWriter(new FileWriter(outputFilePath));					

			// Output rows: index 0 holds the headers and each later index holds one block, and
			// every file appends its columns onto the same indexes.
			ArrayList<String> toWrite = new ArrayList<String>();
			String[] curExecluded;
			int numOfIfaces = 0;
			// Holds one "0.0," per interface of every file already processed, used to begin a row
			// that earlier files never reached.
			String zeros = "";
			// The update clause resets line_ind and gotHeaders before each new file.
			for(int curFile = 0, line_ind = 0; curFile < inAll.size(); ++curFile, line_ind = 0, gotHeaders = false){
				in = inAll.get(curFile);
				curExecluded = execluded.get(curFile);
				numOfIfaces = 0;
				while((line = in.readLine()) != null){// find IFACE header
					while(!line.contains("IFACE") && (line = in.readLine()) != null);
					
					if(line != null){ // found headers and now will start reading the data
						String[] netLine = null;
						String netOutLine = "";
						String netHeadersLine = "";
						
						while(!line.equals("") && (line = in.readLine()) != null && line.length() != 0){ // do the work
							netLine = line.split("\\s+");
							double value = 0;
							// The larger of columns 5 and 6 becomes the interface's value, e.g.
							// 12.0 and 30.5 give 30.5.
							double rx = Double.parseDouble(netLine[5]);
							double tx = Double.parseDouble(netLine[6]);
							if(rx > tx){
								value = rx;
							}else{
								value = tx;
							}
							
							if(!gotHeaders && !isItExecluded(curExecluded,netLine[2])){
								// Header names are prefixed with the file's label, e.g. host_eth0,
								// and numOfIfaces counts the columns this file adds.
								netHeadersLine = netHeadersLine + names.get(curFile) + "_" +  netLine[2] + ",";
								numOfIfaces++;
								if(verbos){
									netHeadersLine = netHeadersLine + netLine[2] + "_R," +netLine[2]+"_T,";
								}
							}
							if(!isItExecluded(curExecluded,netLine[2])){
								netOutLine = netOutLine + value + ",";
								if(verbos){
									netOutLine = netOutLine + rx/1024 + "," +tx/1024+",";
								}
							}
						}
						if(!gotHeaders){
							// The first file appends new rows; later files append their text onto
							// the row at line_ind, first adding a zeros row when that index does
							// not exist yet.
							if(curFile == 0){
								toWrite.add(netHeadersLine);
							}else{
								if(line_ind == toWrite.size()){ // the earlier logs are empty
									toWrite.add(zeros);
								}
								toWrite.set(line_ind, toWrite.get(line_ind) + netHeadersLine);
							}
							gotHeaders = true;
							++line_ind;
						}
						if(curFile == 0){
							toWrite.add(netOutLine);
						}else{
							if(line_ind == toWrite.size()){ // the earlier logs have no block here: zeros for their interfaces
								toWrite.add(zeros);
							}
							toWrite.set(line_ind, toWrite.get(line_ind) + netOutLine);
						}
					}
					++line_ind;
				}
				// pad the remaining lines with zeros for this file's interfaces
				while(line_ind < toWrite.size()){
					for(int i = 0; i < numOfIfaces; ++i){
						toWrite.set(line_ind, toWrite.get(line_ind)+ "0.0" +",");
					}
					++line_ind;
				}
				// zeros grows only after a file is finished, so while a file is read it covers the
				// files before it.
				for(int i = 0; i < numOfIfaces; ++i){
					zeros = zeros + "0.0" +",";
				}
			}
			// Rows are written only after every file is read, so the whole output is held in
			// memory until then.
			for(String s: toWrite){
				out.write(s + System.getProperty("line.separator"));
			}
			
		}catch(FileNotFoundException e){
			e.printStackTrace(System.out);
		}catch(IOException e){
			e.printStackTrace(System.out);
		}catch (NullPointerException e){
			e.printStackTrace(System.out);
		}finally{
			try{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}catch(IOException e){
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Exact, case-sensitive match of the interface name against the list; an empty list excludes
	 * nothing.
	 */
	private static boolean isItExecluded(String[] execluded, String iface) {
		for(String item : execluded){
			if(item.equals(iface)){
				return true;
			}
		}
		return false;
	}

	private static void ExtractDiskInfo() {
		
		String line = null;
		boolean gotHeaders = false;
		try{
			in = new BufferedReader(new FileReader(inputFilePath));
			out = new BufferedWriter(new FileWriter(outputFilePath));			
			StateType state;
			String headers, body;
			// The first two lines are dropped unread, then the loop runs as a small state machine
			// driven by getState.
			line = in.readLine(); // skip the first header
			line = in.readLine(); // skip the second header
			headers = body = "";
			state = StateType.header;
			while(state != StateType.EOF){
				// A header line clears the row; a data line adds its column 2 name (first block
				// only) and its column 7 value.
				state = getState(line = in.readLine());
				if(state == StateType.header){
					body = headers = "";
					continue;
				}else if(state == StateType.body){
					String[] diskLine = line.split("\\s+");
					if(!gotHeaders){
						headers += diskLine[2] + ",";
					}
					body += diskLine[7] + ",";
				}else if(state == StateType.space || state == StateType.EOF){
					if(!gotHeaders){
						out.write(headers + System.getProperty("line.separator"));
						gotHeaders =  true;
					}
					out.write(body + System.getProperty("line.separator"));
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace(System.out);
		}catch(IOException e){
			e.printStackTrace(System.out);
		}catch (NullPointerException e){
			e.printStackTrace(System.out);
		}finally{
			try{
				if(in != null)
					in.close();
				if(out != null)
					out.close();
			}catch(IOException e){
				e.printStackTrace(System.out);
			}
		}
	}
	
	/**
	 * A new Pattern is compiled on each call, and a line matching both patterns counts as a
	 * header. find() searches anywhere in the line, so "12:00:01 dev8-0 3.0" counts as data.
	 */
	private static StateType getState(String line){
		if(line == null){
			return StateType.EOF;
		}
		String header_regex = "DEV\\s+tps";
		String body_regex = "dev\\d+-\\d+";
		if(Pattern.compile(header_regex).matcher(line).find()){
			return StateType.header;
		}
		if(Pattern.compile(body_regex).matcher(line).find()){
			return StateType.body;
		}
		return StateType.space;
	}
}
