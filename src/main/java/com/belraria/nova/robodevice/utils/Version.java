/*
 * Reports a version string read from version.txt on the system class path, and exposes whether the
 * OS name starts with w.
 */
package com.belraria.nova.robodevice.utils;

import com.belraria.automation.utils.Utility;
import com.belraria.nova.robodevice.common.JavaVersion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Version 
{
    private static final String VERSION_TXT = "version.txt";
    public static final boolean IS_WINDOW = System.getProperty("os.name").toLowerCase().startsWith("w");

    /**
     * Prints the version, then runs JavaVersion.check. An IOException ends the JVM with status 1,
     * so the return after exit only satisfies the compiler.
     */
    public static String check(Class<?> cls) 
    {
        try 
        {
            String version = get(cls);
            System.out.println(version);
            JavaVersion.check();
            return version;
        } catch (IOException e) 
        {
            e.printStackTrace();
            System.exit(1);
            return "";
        }
    }

    public static String get(Class<?> cls) throws IOException 
    {
        // The file is found through the system class loader, not cls's own loader. cls supplies
        // only the name prefix, and a missing file yields an empty string.
        InputStream is = ClassLoader.getSystemResourceAsStream(VERSION_TXT);
        if (is != null) 
        {
           ByteArrayOutputStream bos = new ByteArrayOutputStream();
           Utility.copy(is, bos, true);
           return cls.getSimpleName() + " version: " + new String(bos.toByteArray());
        }
        return "";
    }
}
