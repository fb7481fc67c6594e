/*
 * Collects, packs and clears diagnostic logs on a device. createLogs prepares everything on the
 * device: it opens up log permissions, generates the framework perf file, copies info files and a
 * tokens dump into /var/info, flushes the logger and tars the directories into one archive on
 * internal storage. The two getLogs overloads and writeLogs run that step, fetch the archive and
 * then remove /var/info. The archive itself stays on the device until deleteLogs removes it.
 */
package com.belraria.automation.luna.service;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public  abstract class LunaLogManager
{
    public static final String FRAMEWORK_PERF_DATA="framework_perf.data";

    private static final String VAR_INFO="/var/info";

    private static final String VAR_LOG_FRAMEWORK_PERF_DATA="/var/log/framework_perf.data";

    private static final String VAR_LOG="/var/log";

    private static final String TAR_FILE_NAME="/media/internal/var_log.tar.gz";

    private static final String[] FIELDS={"layouts"};

    private static final String[] FILES={VAR_LOG_FRAMEWORK_PERF_DATA,"/var/luna/data/MailLog.txt"};
    private static final String[] INFO_FILES={"/etc/palm-build-info","/var/luna/data/dbdata/PalmDatabase.db3","/var/luna/data/dbdata/PalmAccountDatabase.db3"};
    /**
     * Filled in the static block below; tarArgs further down depends on it, and because static
     * fields initialize in textual order, that block must stay above tarArgs.
     */
    private static final String[] DIRECTORIES;

    static{
        ArrayList<String> list=new ArrayList<String>();
        list.addAll(Arrays.asList(NovacomUtility.VAR_MINICORES));
        list.addAll(Arrays.asList(new String[]{VAR_LOG,"/var/javaoom/","/var/javadumps/","/var/kerneloops/","/var/touchpaneldump/",VAR_INFO,"/media/internal/test/"}));
        DIRECTORIES=StringUtility.toArray(list);
    }

    public static final String VAR_LOG_GZIP_FILE_NAME="var_log.tar.gz";

    public static void clearLogs(INovacomDevice  novacom) throws IOException, NovacomException
    {
        List<String> files;
        // Removes each path that getFilesInDirectory reports for the directory, one rm call per
        // path.
        for(String directory:DIRECTORIES){
            files=NovacomUtility.getFilesInDirectory(novacom, directory);
            for(String file:files){
                NovacomUtility.run(novacom, "/bin/rm",new String[]{"-fr",file});
            }
        }
        // The perf data file is also removed here directly, even though it sits inside /var/log.
        for(String name:FILES){
            NovacomUtility.run(novacom, "/bin/rm",new String[]{"-fr",name});
        }
    }

    public static void getLogs(INovacomDevice novacom, File dir) throws IOException, NovacomException
    {
        createLogs(novacom);
        NovacomUtility.getFile(novacom, TAR_FILE_NAME, dir);
        // Cleans up only /var/info; the archive stays on the device for deleteLogs.
        removeVarInfo(novacom);
    }

    public static void deleteLogs(INovacomDevice novacom)
    {
        try {
            // Any failure, including a missing archive, is swallowed so this can run as
            // best-effort cleanup.
            NovacomUtility.run(novacom, "/bin/rm",TAR_FILE_NAME);
        } catch (Exception e) {
           //ignore
        }        
    }


    public static void writeLogs(INovacomDevice novacom,File dir) throws IOException, NovacomException
    {
        byte[] logs=getLogs(novacom);
        File file=new File(dir,VAR_LOG_GZIP_FILE_NAME);
        // Creates the target directory first so that FileOutputStream can open the file.
        Utility.mkdirs(file.getParentFile());
        BufferedOutputStream os=new BufferedOutputStream(new FileOutputStream(file));
        try {
            os.write(logs);
        } finally {
            os.close();
        }
        
    }

    private static void removeVarInfo(INovacomDevice novacom) throws IOException, NovacomException
    {
        NovacomUtility.run(novacom, "/bin/rm", new String[]{"-fr",VAR_INFO});        
    }

    /**
     * Expands to tar -zcf with the archive path, then every directory, then /var/palm/data.
     */
    private static final String[] tarArgs=Utility.cat(new String[][]{{"-zcf",TAR_FILE_NAME},DIRECTORIES,{"/var/palm/data"}});

    /**
     * The last element, /var/info, is the cp destination; all info files and FILES are copied into
     * it.
     */
    private static final String[] cpArgs=Utility.cat(new String[][]{INFO_FILES,FILES,{"/var/info"}});

    /**
     * Builds a script that decompresses rotated message logs, then greps every messages file for
     * each FIELDS entry with -e and writes the matches to the perf data file.
     */
    private static String getPerfShellScript() 
    { 
        StringBuffer buffer = new StringBuffer( ); 
        buffer.append( "#!/bin/sh \n" ); 
        // gunzip replaces each compressed rotated log with its plain version, so the cat below
        // reads them all.
        buffer.append( "/bin/gunzip /var/log/messages.*\n" ); 
        buffer.append( "/bin/cat /var/log/messages*" ); 
        buffer.append( " | /bin/grep" );
        for( String field : FIELDS ){ 
            buffer.append( " -e ").append( field ); 
        } 
        buffer.append( " > " ).append( VAR_LOG_FRAMEWORK_PERF_DATA ).append( "\n" ); 
        return buffer.toString( ); 
    }

    public static void createFrameworkPerfFile(INovacomDevice novacom) throws IOException, NovacomException { 
        // The script is uploaded, made executable and then run in that order; without chmod the
        // run call would not be able to execute it.
        NovacomUtility.putFile(novacom, TMP_PERF_SH, new ByteArrayInputStream(getPerfShellScript().getBytes())); 
        NovacomUtility.run(novacom, "/bin/chmod",new String[]{"777",TMP_PERF_SH}); 
        NovacomUtility.run(novacom, TMP_PERF_SH,""); 
    }

    private static final String TMP_PERF_SH="/tmp/perf.sh";

    private static void chmod(INovacomDevice novacom)
    {
        try {
            // Failures are ignored so log capture continues even when permissions cannot be
            // changed.
            NovacomUtility.run(novacom,"/bin/chmod",new String[]{"-R","777",VAR_LOG});
        } catch (Exception e) {
            //ignore
        }        
    }
    
    private static void createLogs(INovacomDevice novacom) throws IOException, NovacomException
    {
        chmod(novacom);
        // Must come before cp, because cpArgs copies the perf data file this step writes.
        createFrameworkPerfFile(novacom);
        // /var/info must exist before cp can copy into it.
        NovacomUtility.run(novacom, "/bin/mkdir", new String[]{VAR_INFO});
        debug(NovacomUtility.run(novacom, "/bin/cp",cpArgs));
        getTmpTokens(novacom);
        debug(NovacomUtility.run(novacom, "/usr/bin/PmLogCtl","flush"));
        // Runs last so the archive includes /var/info, the tokens file and the flushed logs.
        debug(NovacomUtility.run(novacom,"/bin/tar",tarArgs));
    }
    
    public static byte[] getLogs(INovacomDevice novacom) throws IOException, NovacomException
    {
        createLogs(novacom);
        byte[] bytes=NovacomUtility.getFile(novacom, TAR_FILE_NAME);
        removeVarInfo(novacom);
        return bytes;    
    }

    /**
     * With DEBUG false, both debug overloads return at once and the command output passed to them
     * is discarded.
     */
    private static final boolean DEBUG=false;
    private static void getTmpTokens(INovacomDevice novacom) 
    {        
        try {
            JSONObject json=NovacomUtility.getTokens(novacom);
            NovacomUtility.run(novacom, "/bin/mkdir", new String[]{"-p",VAR_INFO});
            // Any failure, from the token query or the upload, is logged; log capture then
            // continues without tokens.json.
            NovacomUtility.putFile(novacom, VAR_INFO+"/tokens.json", new ByteArrayInputStream(json.toString().getBytes()));
        } catch (Exception exc) {
            Utility.log(exc);
            
        }
    }

    private static void debug(byte[] msg)
    {
        if(!DEBUG||msg==null) return;
        String s=new String(msg);
        if(s.length()>0)
            Utility.log(s);
    }

    private static void debug(String msg)
    {
        if(!DEBUG||msg==null) return;
        if(msg.length()>0)
            Utility.log(msg);
    }
}
