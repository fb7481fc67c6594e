/*
 * Bumps a build version number. It reads version_number.txt from the class's resources, increments
 * the number after the last dot, and prints the result with the current date. It then writes that
 * result to version_number.txt under the first argument's directory, or under src when no argument
 * is given.
 */
import com.belraria.automation.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;

public abstract class version {
    
    public static void main(String[] args) throws IOException {
        String name = "version_number.txt";
        InputStream is = version.class.getResourceAsStream(name);
        if (is == null)
            throw new IOException("can't find " + name);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Utility.copy(is, bos, true);
        String text = new String(bos.toByteArray()).trim();
        int lastDot = text.lastIndexOf('.');
        // For "1.4.9" lastDot is 3 and the suffix 9 becomes 10, giving "1.4.10"; with no dot,
        // lastDot is -1 and the whole text is taken as the number.
        int newNum = new Integer(text.substring(lastDot + 1)).intValue() + 1;
        text = text.substring(0, lastDot + 1) + newNum;
        
        System.out.println(text + " [ " + new Date().toString() + " ]");
        
        File file = args.length == 0 ? new File("src", name) : new File(args[0], name);
        PrintWriter pw = new PrintWriter(new FileWriter(file));
        pw.println(text);
        pw.close();
    }
}
