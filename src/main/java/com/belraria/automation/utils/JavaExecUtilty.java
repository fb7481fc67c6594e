package com.belraria.automation.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Java Executable Utility.
 */
public class JavaExecUtilty {

    /**
     * JRE home directory.
     */
    public static final String JAVA_HOME;
    /**
     * Java class path.
     */
    public static final String JAVA_CLASS_PATH;
    private static Logger logger = Logger.getLogger(JavaExecUtilty.class);

    static {
        // Read once at class load; later changes to these properties are not seen.
        JAVA_HOME = System.getProperty("java.home");
        JAVA_CLASS_PATH = System.getProperty("java.class.path");
    }

    /**
     * Get java executable path. The executable path is absolute path based on
     * java home path.
     *
     * @return Java executable.
     * @throws java.io.IOException JAVA_HOME doesn't match real JRE location.
     */
    public static String getJavaExec() throws IOException {
        // Tries the Unix launcher name first, then the Windows one; the first existing file wins.
        String binPath = JAVA_HOME + File.separator + "bin" + File.separator;
        File file = new File(binPath + "java");

        if (file.exists())
            return Utility.getCanonicalPath(file);

        file = new File(binPath + "java.exe");

        if (file.exists())
            return Utility.getCanonicalPath(file);

        throw new IOException("Can't find java in " + JAVA_HOME);
    }

    /**
     * Create process runner.
     *
     * @param className Executable class name.
     * @param args      Arguments for class.
     * @param stdout    Standard output.
     * @param stderr    Standard error.
     * @return Process Runner.
     * @throws IOException Exception occurs.
     */
    public static ProcessRunner createProcessRunner(String className, String[] args, OutputStream stdout, OutputStream stderr)
            throws IOException {
        // Runs the class with this JVM's own class path and the current working directory.
        return createProcessRunner(null, JAVA_CLASS_PATH, className, args, null, stdout, stderr);
    }

    /**
     * Create process runner.
     *
     * @param classPath Class path.
     * @param className Executable class name.
     * @param args      Arguments for class.
     * @param stdout    Standard output.
     * @param stderr    Standard error.
     * @return Process Runner.
     * @throws IOException Exception occurs.
     */
    public static ProcessRunner createProcessRunner(String classPath, String className, String[] args, OutputStream stdout,
            OutputStream stderr) throws IOException {
        return createProcessRunner(null, classPath, className, args, null, stdout, stderr);
    }

    /**
     * Create process runner.
     *
     * @param classPath Class path.
     * @param jvmArgs   Arguments to set JVM runtime.
     * @param className Executable class name.
     * @param args      Arguments for class.
     * @param stdout    Standard output.
     * @param stderr    Standard error.
     * @return Process Runner.
     * @throws IOException Exception occurs.
     */
    public static ProcessRunner createProcessRunner(String[] jvmArgs, String classPath, String className, String[] args, OutputStream stdout,
            OutputStream stderr) throws IOException {
        return createProcessRunner(jvmArgs, classPath, className, args, null, stdout, stderr);
    }

    /**
     * Create process runner.
     *
     * @param classPath Class path.
     * @param jvmArgs   Arguments to set JVM runtime.
     * @param className Executable class name.
     * @param args      Arguments for class.
     * @param workDir   Work directory.
     * @param stdout    Standard output.
     * @param stderr    Standard error.
     * @return Process Runner.
     * @throws IOException Exception occurs.
     */
    public static ProcessRunner createProcessRunner(String[] jvmArgs, String classPath, String className, String[] args,
            File workDir, OutputStream stdout, OutputStream stderr) throws IOException {

        // Builds the launcher's argument list: JVM args, -cp, class, args. Example: jvmArgs
        // {"-Xmx512m"}, classPath "a.jar", className "Main", args {"x"} give "<java>" with
        // "-Xmx512m", "-cp", "a.jar", "Main", "x". Null or empty entries are dropped and the rest
        // trimmed.
        List<String> list = new ArrayList<String>();

        for (int i = 0; jvmArgs != null && i < jvmArgs.length; i++) {
            String arg = jvmArgs[i];

            if (StringUtility.nullOrEmpty(arg))
                continue;

            arg = arg.trim();
            list.add(arg);
        }

        // An empty class path omits -cp entirely.
        if (!StringUtility.nullOrEmpty(classPath)) {
            list.add("-cp");
            list.add(classPath);
        }

        if (!StringUtility.nullOrEmpty(className)) {
            list.add(className);
        }

        // Program arguments are trimmed too, so leading or trailing spaces never reach the child.
        for (int i = 0; args != null && i < args.length; i++) {
            String arg = args[i];
            if (StringUtility.nullOrEmpty(arg))
                continue;

            list.add(arg.trim());
        }

        // Each value stays one argument, spaces and all.
        return new ProcessRunner(getJavaExec(), list.toArray(new String[0]), workDir, stdout, stderr);
    }

    /**
     * Create process runner.
     *
     * @param jvmArgs   Arguments to set JVM runtime.
     * @param className Executable class name.
     * @param args      Arguments for class.
     * @param stdout    Standard output.
     * @param stderr    Standard error.
     * @return Process Runner.
     * @throws IOException Exception occurs.
     */
    public static ProcessRunner createProcessRunner(String[] jvmArgs, String className, String[] args, OutputStream stdout,
            OutputStream stderr) throws IOException {
        return createProcessRunner(jvmArgs, className, args, null, stdout, stderr);
    }

    /**
     * Create process runner.
     *
     * @param jvmArgs   Arguments to set JVM runtime.
     * @param className Executable class name.
     * @param args      Arguments for class.
     * @param directory Work directory.
     * @param stdout    Standard output.
     * @param stderr    Standard error.
     * @return Process Runner.
     * @throws IOException Exception occurs.
     */
    public static ProcessRunner createProcessRunner(String[] jvmArgs, String className, String[] args, File directory,
            OutputStream stdout, OutputStream stderr) throws IOException {
        // Fills in this JVM's class path.
        return createProcessRunner(jvmArgs, JAVA_CLASS_PATH, className, args, directory, stdout, stderr);
    }
}
