/*
 * Helpers that drive a device over Novacom: they run remote programs and collect their output,
 * copy files in both directions, and connect to a device by id or through a selection dialog. Each
 * run call opens a remote stream with runProgram and hands it to a Copier. copy(stream, timeout,
 * copier) may start a Timer watchdog that kills the program at its deadline and turns that kill
 * into a timeout IOException. The higher-level helpers build on run and getFile: directory
 * listings parsed from ls, token and serial files, build info, and luna-send calls that return
 * JSON. Errors are logged only when the "log" system property is set.
 */
package com.belraria.automation.test;

import com.belraria.automation.common.DeviceType;
import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.utils.StringUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomController;
import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.INovacomStream;
import com.belraria.novacom.NovaDeviceInfo;
import com.belraria.novacom.Novacom;
import com.belraria.novacom.NovacomException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public abstract class NovacomUtility {
    private static final String NO_SUCH_FILE_OR_DIRECTORY = " No such file or directory";
    /**
     * True when the JVM was started with a "log" system property of any value. It gates logging in
     * the wrappers that rethrow Novacom and IO errors.
     */
    private static final boolean LOG = System.getProperty( "log" ) != null;
    public static final String LUNA_SEND = "/usr/bin/luna-send";
    private static final String[] LUNA_ARGS = new String[] { "-n", "1" };
    private static final String TMP_TOKENS = "/tmp/tokens/";
    private static final String TMP_TOKENS_PALM_S_N = "/tmp/tokens/" + "/PalmSN";
    public static final String VAR_JAVAOOM = "/var/javaoom/";
    
    public static JSONObject lunaSend( INovacomDevice novacom, String uri, JSONObject param ) throws IOException, NovacomException {
        // The remote argument list is the uri, then "-n" "1", then the JSON text of param. The
        // call runs with no timeout, and the whole output is parsed as one JSON object.
        String[] args = Utility.cat( new String[][] { { uri }, LUNA_ARGS, { param.toString() } } );
        String res = new String( run( novacom, LUNA_SEND, args, -1 ) );
        return JSONUtility.getJSONObject( res );
    }
    
    public static JSONObject lunaSend( INovacomDevice novacom, String uri, String method, JSONObject param ) throws IOException, NovacomException {
        if ( uri.endsWith( "/" ) ) {
            uri = uri + method;
        } else {
            uri = uri + "/" + method;
        }
        return lunaSend( novacom, uri, param );
    }

    public static void putFile( INovacomDevice novacom, String remoteFile, File localFile ) throws IOException, NovacomException {
        INovacomStream stream = novacom.putFile( remoteFile );
        try {
            stream.write( localFile );
        } finally {
            stream.close();
        }
    }
    
    /**
     * Copies the input in 5 KB chunks until read returns -1. Both the caller's stream and the
     * remote stream are closed here, even when the copy fails.
     */
    public static void putFile( INovacomDevice novacom, String remoteFile, InputStream local ) throws IOException, NovacomException {
        INovacomStream stream = novacomPutFile( novacom, remoteFile );
        try {
            byte[] bytes = new byte[ 5 * 1024 ];
            for( int available = local.read( bytes ); available >= 0; available = local.read( bytes ) ) {
               if ( available > 0 ) {
                  stream.write( bytes, 0, available );
               }
            }
        } finally {
            local.close();
            stream.close();
        }
    }

    public static void getFile( INovacomDevice novacom, String remoteFile, String localFile ) throws IOException, NovacomException {
        INovacomStream novaStream = novacomGetFile( novacom, remoteFile );
        copy( novaStream, localFile );
    }
    
    public static String run( INovacomDevice novacom, final String path, String arg ) throws IOException, NovacomException {
        // A timeout of -1 means no watchdog, so the call waits as long as the program writes
        // output.
        return run( novacom, path, arg, -1 );
    }
    
    public static String run( INovacomDevice novacom, final String path, String arg, int timeoutInMilli ) throws IOException, NovacomException {
        // The output bytes are decoded with the platform default charset.
        return new String( run( novacom, path, new String[] { arg }, timeoutInMilli ) );
    }
    
    public static byte[] run( INovacomDevice novacom, final String path, String[] args ) throws IOException, NovacomException {
        return run( novacom, path, args, -1 );
    }
    
    /**
     * Collects all of the program's output in memory, in a buffer that starts at 100 KB and grows
     * as needed. The Copier supplies the path so that a timeout message can name the command.
     */
    public static byte[] run( INovacomDevice novacom, final String path, String[] args, int timeoutInMilli ) throws IOException, NovacomException {
        INovacomStream novaStream = runProgram( novacom, path, args );
        final ByteArrayOutputStream bos = new ByteArrayOutputStream( 100 * 1024 );
        Copier copier = new Copier() {

            @Override
            public void copy(INovacomStream novaStream) throws FileNotFoundException, IOException {
                NovacomUtility.copy( novaStream, bos );
            }

            @Override
            public String getCommand() {
                return path;
            }
            
        };
        copy( novaStream, timeoutInMilli, copier );
        return bos.toByteArray();
    }

    private static INovacomStream runProgram( INovacomDevice novacom, String path, String[] args ) throws NovacomException,
            IOException {
        try {
            return novacom.runProgram( path, args );
        } catch ( NovacomException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        } catch ( IOException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        }
    }

    /**
     * Lets copy(stream, timeout, copier) apply the same timeout handling whether the output goes
     * to memory or to a file.
     */
    private interface Copier {
        String getCommand();
        void copy( INovacomStream novaStream ) throws FileNotFoundException, IOException;
    }
    
    private static void copy( INovacomStream novaStream, int timeoutInMilli, Copier copier ) throws IOException, NovacomException {
        Timer timer = null;
        // A zero or negative timeout starts no watchdog. With 5000 the deadline is now + 5000 ms,
        // checked every 100 ms, so the kill comes at most about 100 ms late.
        if ( timeoutInMilli > 0 ) {
            timer = new Timer( timeoutInMilli, novaStream );
        }
        try {
            copier.copy( novaStream );
        } catch ( Exception e ) {
            // A kill by the watchdog ends the read with some exception, and it is reported as a
            // timeout such as "/bin/ls timeout (5000 ms)". Other failures keep their type, and
            // anything that is neither IOException nor NovacomException is wrapped in an
            // IOException.
            if ( timer != null && timer.killed ) {
                throw new IOException( copier.getCommand() + " timeout (" + timer.time + " ms)" );
            } else if ( e instanceof IOException ) {
                throw (IOException) e;
            } else if ( e instanceof NovacomException ) {
                throw (NovacomException) e;
            } else {
                throw new IOException( e.toString() );
            }
        } finally {
            // Ends the watchdog however the copy ended, so it never signals a finished program.
            if ( timer != null ) {
                timer.stop = true;
            }
        }
    }

    /**
     * Watchdog thread that polls every 100 ms. If stop is not set by the deadline, it sends signal
     * 9 to the remote program so the blocked read ends. It sets killed before the signal, so copy,
     * woken by the ended read, can tell a timeout from other failures.
     */
    private static class Timer implements Runnable {
        private long endTime;
        /**
         * Both flags are volatile because the watchdog thread and the copying thread read and
         * write them.
         */
        private volatile boolean stop;
        private volatile boolean killed;
        private INovacomStream novaStream;
        private long time;
        Timer( long time, INovacomStream novaStream ) {
            this.novaStream = novaStream;
            this.time = time;
            this.endTime = System.currentTimeMillis() + time;
            new Thread( this ).start();
        }
        
        public void run() {
            while ( ! stop && endTime > System.currentTimeMillis() ) {
                Utility.sleep( 100 );
            }
            if ( ! stop ) {
                try {
                    killed = true;
                    novaStream.sendSignal( 9 );
                } catch ( IOException e ) {
                    Utility.log( e );
                }
            }
        }
    }
   
    /**
     * Same as the in-memory run, but the program's output is streamed into localFile, whose parent
     * directories are created first.
     */
    public static void run( INovacomDevice novacom, final String path, String[] args, final String localFile, int timeoutInMilli ) 
        throws IOException, NovacomException {
        INovacomStream novaStream = runProgram( novacom, path, args );
        Copier copier = new Copier() {
            
            @Override
            public void copy(INovacomStream novaStream) throws FileNotFoundException, IOException {
                NovacomUtility.copy( novaStream, localFile );
            }

            @Override
            public String getCommand() {
                return path;
            }
            
        };
        copy( novaStream, timeoutInMilli, copier );
    }

    public static void copy( INovacomStream novaStream, OutputStream output ) throws IOException {
        BufferedOutputStream os = new BufferedOutputStream( output );
        try {
            // Reads one byte at a time from the remote stream, with the BufferedOutputStream
            // keeping writes batched. Both streams are closed in the finally block, so callers
            // must not reuse them.
            for ( int c = novaStream.read(); c >= 0; c = novaStream.read() ) {
                os.write( c );
            }
        } catch ( IOException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        } finally {
            if ( novaStream != null ) {
                novaStream.close();
            }
            Utility.close( os );
        }
    }
    
    private static INovacomStream novacomPutFile( INovacomDevice novacom, String file ) throws NovacomException,
            IOException {
        try {
            return novacom.putFile( file );
        } catch ( NovacomException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        } catch ( IOException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        }
    }

    private static INovacomStream novacomGetFile( INovacomDevice novacom, String file ) throws NovacomException,
            IOException {
        try {
            return novacom.getFile( file );
        } catch ( NovacomException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        } catch ( IOException exc ) {
            if ( LOG ) {
                Utility.log( exc );
            }
            throw exc;
        }
    }

    public static void copy( INovacomStream novaStream, String localFile ) throws FileNotFoundException, IOException {
        File file = new File( localFile );
        FileOutputStream os;
        // If the directories cannot be made or the file cannot be opened, the remote stream is
        // closed here, because the copy that would close it never runs.
        try {
            Utility.mkdirs( file.getParentFile() );
            os = new FileOutputStream( file );
        } catch ( IOException exc ) {
            novaStream.close();
            throw exc;
        }
        copy( novaStream, os );
    }

    public static void getFile( INovacomDevice novacom, String file, File localFile ) throws NovacomException,
            IOException {
        INovacomStream novaStream = novacomGetFile( novacom, file );
        BufferedOutputStream baos = null;
        try {
            baos = new BufferedOutputStream( new FileOutputStream( localFile ) );
            copy( novaStream, baos );
        } finally {
            if ( novaStream != null ) {
                novaStream.close();
            }
            Utility.close( baos );
        }
    }

    /**
     * Reads the whole remote file into memory.
     */
    public static byte[] getFile( INovacomDevice novacom, String file ) throws NovacomException, IOException {
        INovacomStream novaStream = novacomGetFile( novacom, file );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            copy( novaStream, baos );
            return baos.toByteArray();
        } finally {
            if ( novaStream != null ) {
                novaStream.close();
            }
            Utility.close( baos );
        }
    }

    public static INovacomDevice findNovacom( INovacomController controller, final String deviceID ) throws IOException,
            NovacomException {
        // A null id takes the controller's default device. Otherwise the first device whose UID
        // matches ignoring case is connected, and when none matches an IOException is thrown.
        if ( deviceID == null ) {
            return controller.connectDefaultDevice();
        } else {
            NovaDeviceInfo[] infos = controller.getDeviceList();
            for ( NovaDeviceInfo novaDeviceInfo : infos ) {
                if ( novaDeviceInfo.getUIDString().equalsIgnoreCase( deviceID ) ) {
                    return controller.connectToDevice( novaDeviceInfo );
                }
            }
            throw new IOException( "Can't connect to " + deviceID );
        }
    }
    
    public static INovacomDevice connectToDevice( String device ) throws IOException, NovacomException {
        INovacomController controller;
        String uid = null;
        if ( device == null ) {
            controller = Novacom.getController(); // default
        } else {
            // A device string "x:y" uses the controller named by "x" and UID "y". "x:" uses that
            // controller's default device. A string with no colon, or with one at index 0, is
            // taken whole as a UID on the default controller.
            int idx = device.indexOf( ':' );
            if ( idx > 0 ) {
                controller = Novacom.getController( device.substring( 0, idx ) );
                if ( idx != device.length() - 1 ) {
                    uid = device.substring( idx + 1 );
                }
            } else {
                controller = Novacom.getController();
                uid = device;
            }
        }
        INovacomDevice novacom = NovacomUtility.findNovacom( controller, uid );
        if (novacom == null) {
            throw new IOException( "Can't find device: " + device );
        }
        return novacom;
    }
    
    public static List<String> getFilesInDirectory( INovacomDevice novacom, String directory ) 
        throws IOException, NovacomException {
        return getContents( novacom, directory, true );
    }

    public static List<String> getDirectories( INovacomDevice novacom, String directory ) 
    throws IOException, NovacomException {
        return getContents( novacom, directory, false );
    }
    
    /**
     * Parses `ls -l` output, skipping its "total N" line. An entry counts as a directory when its
     * line starts with 'd'. The name is the text after the last space, so "drwx ... apps" gives
     * directory + "apps".
     */
    private static List<String> getContents( INovacomDevice novacom, String directory, boolean files ) 
        throws IOException, NovacomException {
        List<String> list = new ArrayList<String>(); 
        String content = new String( run( novacom, "/bin/ls", new String[] { "-l", directory } ) );
        if ( content.indexOf( NO_SUCH_FILE_OR_DIRECTORY ) > 0 ) {
            return list;
        }
        String[] lines = content.split( "\n" );
       
        if ( ! directory.endsWith( "/" ) ) {
            directory = directory + "/";
        }
        
        for ( String line : lines ) {
            line = line.trim();
            if ( ! StringUtility.nullOrEmpty( line ) && ! line.startsWith( "total " ) ) {
                if ( files ? line.charAt( 0 ) != 'd' : line.charAt( 0 ) == 'd' ) {
                    int spc = line.lastIndexOf( ' ' );
                    if ( spc > 0 ) {
                        list.add( directory + line.substring( spc + 1 ).trim() );
                    }
                }
            }
        }
        
        return list;
    }
    
    public static INovacomDevice connect( String device ) throws IOException {
        INovacomController controller = Novacom.getController();
        NovaDeviceInfo[] deviceList;
        try {
            deviceList = controller.getDeviceList();
        } catch ( NovacomException e1 ) {
            throw new IOException( "Cannot find devices" );
        }
        if ( deviceList.length == 0 ) {
            throw new IOException( "No device found" );
        } 
        if ( device == null ) {
            // When exactly one device is present it is used without asking.
            if ( deviceList.length == 1 ) {
                try {
                    return controller.connectDefaultDevice();
                } catch ( NovacomException e ) {
                    throw new IOException( "Cannot connect to device" );
                }
            }
            // The dialog is modal, so once it is shown it holds this thread until OK or Cancel
            // hides it. Cancelling or closing it leaves the selection null.
            NovacomSelectionDialog deviceSelectionDialog = new NovacomSelectionDialog( controller, deviceList );
            NovaDeviceInfo selectDevice = deviceSelectionDialog.getSelectedDevice();
            if ( selectDevice == null ) {
                // With no selection the whole JVM exits with status 0, so the return below never
                // gives null to a caller.
                System.exit( 0 );
                return null;
            } 
            try {
                return controller.connectToDevice( selectDevice );
            } catch ( NovacomException e ) {
                throw new IOException( "Cannot connect to device: " + selectDevice.getUIDString() );
            }
        } 
        INovacomDevice novacom = null;
        try {
            novacom = NovacomUtility.connectToDevice( device );
        } catch ( NovacomException e ) {
            if ( device == null ) {
                throw new IOException( "No device found" );
            }
            throw new IOException( "Cannot connect to " + device );
        }
        
        return novacom;
    }
    
    public static void makeFileSystemWritable( INovacomDevice novacom ) throws IOException, NovacomException {
        // The program's output is discarded, and only a failure to run it raises an exception.
        NovacomUtility.run( novacom, "/usr/sbin/rootfs_open", "-w" );
    }

    public static String getSerialNumber( INovacomDevice novacom ) throws IOException, NovacomException {
        byte[] res = NovacomUtility.getFile( novacom, TMP_TOKENS_PALM_S_N );
        // An empty file counts as missing. The bytes are returned as they are, including any
        // trailing newline.
        if ( res.length > 0 ) {
            return new String( res );
        }
        throw new IOException( "Can't find " + TMP_TOKENS_PALM_S_N );
    }

    public static JSONObject getTokens( INovacomDevice novacom ) throws IOException, NovacomException {
       JSONObject json = new JSONObject();
       // Each non-directory entry under the tokens directory becomes a JSON key named by its file
       // name, with the output of cat as its value. A file that fails to read is left out, and the
       // remaining files are still collected.
       List<String> files = NovacomUtility.getFilesInDirectory( novacom, TMP_TOKENS );
       for ( String file : files ) {
          try {
              String name = file;
              int idx = file.lastIndexOf( '/' );
              if ( idx > 0 ) {
                 name = file.substring( idx + 1 );
              }
              String res = NovacomUtility.run( novacom, "/bin/cat", file );
              json.put( name, res );
           } catch ( Exception e ) {
              //ignore
           }
       }
       return json;
   }

   public static void toProduceName( String machineName, StringBuffer buffer ) {
       buffer.append( "[" );
       // The two DeviceType names, matched ignoring case, get fixed bracketed labels. Any other
       // name is shown in brackets as it is, followed by padding so that the ids line up.
       if ( DeviceType.Castle.name().equalsIgnoreCase( machineName ) ) {
           buffer.append( "Palm Pre]    " );
       } else if ( DeviceType.Pixie.name().equalsIgnoreCase( machineName ) ) {
           buffer.append( "Palm Pixi]   " );
       } else {
           buffer.append( machineName ).append( "]  " );
       }
   }
    
    public static final String[] VAR_MINICORES = new String[] { "/var/log/reports/minicores"};  
    private static final String FIRST_USE = "/var/luna/preferences/ran-first-use";
    private static final String SUBMISSIONS = "/usr/palm/frameworks/mojo/submissions/";
    public static final String PALM_BUILD_INFO = "/etc/palm-build-info";
    public static final String BASE_URL = "palm://com.belraria.lunastats";
    public static final String GC = BASE_URL + "/gc";
    

    /**
     * Deletes every non-directory entry in each minicore directory with rm -f. A missing directory
     * yields nothing to delete, and the first failing rm stops the loop.
     */
    public static void deleteMinicores( INovacomDevice novacomDevice ) throws IOException, NovacomException {
        for ( String directory : VAR_MINICORES ) {
            List<String> files = NovacomUtility.getFilesInDirectory( novacomDevice, directory );
            for ( String name : files ) {
                NovacomUtility.run( novacomDevice, "/bin/rm", new String[] { "-f", name } );
            }
        }
    }

    public static void skipFirstUse( INovacomDevice novacom ) throws IOException, NovacomException {
        String result = NovacomUtility.run( novacom, "/bin/ls", FIRST_USE );
        // ls prints an error containing " No such file" when the marker is absent, and touch
        // creates it, so after this call the marker exists.
        if ( result.indexOf( " No such file" ) > 0 ) {
            NovacomUtility.run( novacom, "/bin/touch", FIRST_USE );
        }
    }

    public static final List<String> getSubmissionDirectories( INovacomDevice novacom ) throws NovacomException, IOException {
        return getDirectories( novacom, SUBMISSIONS );
    }

    public static String getBuildNumber( INovacomDevice novacom ) throws NovacomException, IOException {
        byte[] bytes = NovacomUtility.getFile( novacom, PALM_BUILD_INFO );
        Properties prop = new Properties();
        // The build info file is parsed as Java properties, and its BUILDNUMBER key gives the
        // result.
        prop.load( new ByteArrayInputStream( bytes ) );
        String number = prop.getProperty( "BUILDNUMBER" );
        if ( number != null ) {
            return number;
        } 
        throw new IOException( "Can't find build number in " + PALM_BUILD_INFO );
     }

    public static String getBuildAndDevice( INovacomDevice novacom ) throws NovacomException, IOException {
       // The board name is upper-cased and each "+" becomes "-Plus", so build "123" with board
       // "abc+" gives "123-ABC-Plus".
       return getBuildNumber( novacom ) + "-" + LunaSystemService.getDeviceBoard( novacom ).toUpperCase().replace( "+", "-Plus" );
    }

    public static void forceJavaScriptGC( INovacomDevice novacom ) throws IOException, NovacomException {
        // Sends an empty JSON object to the gc method and ignores the reply.
        NovacomUtility.lunaSend( novacom, GC, new JSONObject() );
    }
    
}
