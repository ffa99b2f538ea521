import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a program in a child JVM, as a user runs it (several call System.exit), and reads and writes the files of a test. */
public class ProgramRunner {

	/**
	 * Returns stdout and stderr together once the child JVM ends; its exit status is not checked.
	 */
	public static String run(String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		// Merging both streams lets one read drain them, so the child cannot block on a full
		// stderr pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		// Wait only after reading to the end; waiting first could stall a child whose output fills
		// the pipe.
		process.waitFor();
		return out.toString("UTF-8");
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** A small sample under src/test/resources. */
	public static File resource(String name) {
		// Resolved against the working directory, so tests must run from the project root.
		return new File("src/test/resources", name).getAbsoluteFile();
	}
}
