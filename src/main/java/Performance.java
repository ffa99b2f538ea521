import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Performance {
    /**
     * Matches lines made only of comma-separated unsigned integers, with at least two fields.
     */
    private static final String line_regex = "^(\\d+,)+\\d+$";  

    public static void main(String[] args) {
        if (args.length != 1) {
                System.out.println("ERROR: incorrect number of arguments. Provide source and output files only.");
                System.exit(0);
        }

        File inFile = new File(args[0]);
        if (!inFile.exists() || !inFile.isFile()) {
                System.out.println("ERROR: provided source file either doesn't exist or is not a file.\n"
                                + args[0]);
                System.exit(0);
        }

        BufferedReader in = null;
        try {
                in = new BufferedReader(new FileReader(inFile));
                String line = null;
                Pattern ptime = Pattern.compile(line_regex);
                Matcher m;
                String[] t;
                int KeyGeneration, ProcessingResults, max, min, curr;
                // The sums are ints and wrap silently if they pass Integer.MAX_VALUE.
                int maxSum = 0, minSum = 0, count = 0;
                
                while (true) {
                        if ((line = in.readLine()) == null)
                                break;

                        m = ptime.matcher(line);
                        while(!m.find() && ((line = in.readLine()) != null)) m = ptime.matcher(line);
                        if(line == null) break;
                        
                        t = line.split(",");

                        // This check runs only when assertions are enabled with -ea.
                        assert t.length > 2 : "ERROR";
                        KeyGeneration = Integer.parseInt(t[0]);
                        ProcessingResults = Integer.parseInt(t[t.length - 1]);
                        max = -1;
                        min = Integer.MAX_VALUE;
                        for(int i = 1; i < t.length - 1; i++){
                        	curr = Integer.parseInt(t[i]);
                        	if(max < curr) max = curr; 
                        	if(min > curr) min = curr;
                        }
                        
                        // Only the largest and smallest middle fields are used. For example,
                        // "5,10,30,20,2" adds 37 to maxSum and 17 to minSum.
                        maxSum += (max + KeyGeneration + ProcessingResults);
                        minSum += (min + KeyGeneration + ProcessingResults);
                        count ++;
                }
                // With no matching lines, count is 0 and both averages print NaN.
                System.out.println("Average latency (max): " + (double)maxSum/count);System.out.println("Average latency (min): " + (double)minSum/count);
        } catch (FileNotFoundException e) {
                e.printStackTrace(System.out);
        } catch (IOException e) {
                e.printStackTrace(System.out);
        } catch (NullPointerException e ){
        		e.printStackTrace(System.out);
        } finally {
                try {
                        if (in != null)
                                in.close();
                } catch (IOException e) {
                        e.printStackTrace(System.out);
                }
        }
	}
}
