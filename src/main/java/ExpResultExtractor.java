import java.io.File;

public class ExpResultExtractor {

	public static void main(String[] args) {
		// check if the experiment directory and the memcached servers are provided
		if (args.length != 2) {
			System.out.println("ERROR: incorrect number of arguments. Provide the experiment directory and the memcached servers.");
			System.exit(0);
		}

		String dirPath = ResultCollector.fixDir(args[0]);
		// ExtractSarInfo writes every CSV into temp/, so the folder has to exist before the first
		// extraction.
		new File(dirPath + "temp").mkdirs();
		
		// the client's logs are orignal/client_cpu.txt ..., each server's orignal/<ip>cpu.txt ...
		for(String name: ("client_," + args[1]).split(",")) {
			for(String type: new String[] {ExtractSarInfo.CPU, ExtractSarInfo.MEM, ExtractSarInfo.NET}) {
				String file = name + type.toLowerCase() + ".txt";
				ExtractSarInfo.main(new String[] {type, dirPath + "orignal/" + file, dirPath + "temp/" + file});
			}
		}
	}
}
