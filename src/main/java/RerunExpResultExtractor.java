/*
 * Runs the extraction step once for each folder directly under the given directory whose name fits
 * expFolderPattern, passing that folder's absolute path and the host list ms to
 * ExpResultExtractor.main.
 */
import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class RerunExpResultExtractor {
	
	/**
	 * Names must be numbered fields in this order, e.g. "db1_Th8_N3_t60_a1_r1_k6_m3_j-1_label",
	 * where only j may be negative, followed by a label.
	 */
	public static final String expFolderPattern = "^db\\d+_Th\\d+_N\\d+_t\\d+_a\\d+_r\\d+_k\\d+_m\\d+_j(-)?\\d+_[A-z0-9-]+$";
	public static FileFilter expFolderFilter;
	
	public static String[] hosts = new String[]{"10.0.1." + 10, "10.0.1." + 20,
		"10.0.1." + 35, "10.0.1." + 40,
		"10.0.1." + 55, "10.0.1." + 60,
		"10.0.1." + 70};
	public static String ms = "10.0.1.10,10.0.1.20,10.0.1.35,10.0.1.40,10.0.1.55,10.0.1.60,10.0.1.70";
	
	public static void main(String[] args) {
                // check if directory argument is provided
                if (args.length != 1) {
                        System.out.println("ERROR: incorrect number of arguments. Provide only the directory.");
                        System.exit(0);
                }

                String dirPath = args[0];
                File dir = new File(dirPath);
                if (!dir.isDirectory()) {
                        System.out.println("ERROR: provided argument is not a directory.\n" + args[0]);
                        System.exit(0);
                }
                
                expFolderFilter = new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						Pattern p = Pattern.compile(expFolderPattern);
						boolean b = pathname.isDirectory() && p.matcher(pathname.getName()).find();
						// Only rejected entries are logged, so the printed status is always
						// FAILED.
						if(!b) System.out.println("[" + (b ? "  OK  " : "FAILED") + "] " + pathname.getName());
						return b;
					}
                };
                
                File[] direcotries = dir.listFiles(expFolderFilter);
                for(File exp: direcotries) {
                	// ms carries the same hosts as the hosts array, joined by commas into one
                	// argument.
                	String[] newArgs = new String[] {exp.getAbsolutePath(), ms};
                	ExpResultExtractor.main(newArgs);
                }
	}
}
