/*
 * Shared constants for the robo device tools: file extensions, message and key strings, app and
 * process names, performance file names, a port number and a highlight color. Fields declared in
 * an interface are implicitly public, static and final, so other classes read them by name or by
 * implementing the interface.
 */
package com.belraria.nova.robodevice.common;

import java.awt.Color;

public interface RoboDeviceConstants {
    int SERVER_PORT = 31356;
    String OK = "OK";
    String SCRIPT_EXTENSION = ".robo";
    String CONFIG_EXTENSION = ".rcfg";
    String RESULT_EXTENSION = ".rtrs";
    String SCRIPT_LOG_EXTENSION = ".rlog";
    String ROBO_COOKIE = "RoboCookie";
    String ROBO_PARAM = "RoboParam";
    String DEVICE_UID = "UID";
    String DEVICE_TYPE = "DeviceType";
    int REQUEST_TIMEOUT = 0;
    String ZIP_ENTRY_NAME = "DUMMY_NAME";
    String NOT_ENOUGH_DEVICES = "Not enough devices";
    String COME_BACK_LATER = "Come back later";
    String THREADS = "THREADS";
    String RESTART_LUNA_SYS_MGR = "RESTART_LUNA_SYS_MGR";
    String FLASH_FILE = "FLASH_INFO.txt";
    String ACCOUNT_SEPARATOR = "[[]]";
    String DELETE_ALL_ACCOUNTS = "DA";
    String EVENT_LOG = "EventLog";
    String COMMAND_LOG = "CommandLog";
    String PLATFORM = "PLATFORM";
    String SPACE_KEY = "*SPACE*KEY*";

    String MY_PHONE_NUMBER = "MyPhoneNumber";
    String[] HEADLESS_APPS = {"com.belraria.app.email", "com.belraria.app.messaging", "com.belraria.app.contacts", "com.belraria.app.calendar",
            "com.belraria.app.browser", "com.belraria.app.phone", "com.belraria.app.camera", "com.belraria.app.tasks", "com.belraria.launcher", "com.belraria.systemui"};

    // Device Performance Monitoring...
    String NOVA_CSI = "nova_csi";
    String LUNA_SYS_MGR = "LunaSysMgr";
    /**
     * The first entry refers to LUNA_SYS_MGR itself, so changing that string also changes this
     * entry.
     */
    String[] PROCESSES = {LUNA_SYS_MGR, "BrowserServer", "MediaServer", "Java"};
    String[] PERF_FILE_NAMES = {"ps", "loadavg", "meminfo", "jtop", "jthreads", "swap", "Memnotify", "LunaStats",
            "piranha-fps.log", "BrowserServerStats"};
    String MAP_ROOT = "map_root";
    String VLOG_ZIP = ".vlog.zip";


    String PHONE="com.belraria.app.phone";


    String ERROR = "ERROR";
    String FAILED_IN_TRYING_TO_RECONNECT = "Failed in trying to reconnect ";
    /**
     * The entries are ps output-format keywords: command name, CPU share, size, virtual size and
     * resident set size, separated by commas.
     */
    String PS_FIELDS = "ucmd,pcpu,size,vsize,rss";

    /**
     * A mid gray with alpha 200 out of 255, so whatever it is painted over stays partly visible.
     */
    Color HIGHTLIGHT_COLOR = new Color(128, 128, 128, 200);


    String BUILDNUMBER = "BUILDNUMBER";
    String SSID = "SSID";
    String FILE_PART = "FilePart";

    String MAIN_ROBO_SCRIPT = "main.robo";

    int SCRIPT_WINDOW_WIDTH = 420;
    String DEVICE_INFO_ZIP_FILE_NAME = "device_info.zip";

    String NO_DEVICE_IS_AVAILABLE = "No device is available";
    String IMAGE_EXTENSION = ".ppm";
    String A_SESSION_IS_ALREADY_OPEN = "A session is already open";
}
