package com.belraria.automation.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.OnStandInDevice;
import com.belraria.automation.StandInDevice;
import com.belraria.automation.luna.service.ApplicationManagerService;
import com.belraria.automation.luna.service.JustCharge;
import com.belraria.automation.luna.service.LunaSystemService;
import com.belraria.automation.luna.service.TelephonyService;
import com.belraria.automation.test.AppManagerUtil;
import com.belraria.automation.test.AppManagerUtil.AppManagerException;
import com.belraria.automation.test.LunaSendCommand;
import com.belraria.automation.test.LunaSendCommand.LunaSendResponseHandler;
import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The luna services of a stand-in device, through luna-send replies put into it.
 */
public class LunaServicesTest extends OnStandInDevice {
    private static final String APP_MANAGER = "luna://com.belraria.applicationManager/";
    private static final String INSTALLER = "luna://com.belraria.appinstaller/";
    /**
     * The device-side log of luna-send calls, one argument line per call, located by setUp.
     */
    private File log;

    @Before
    public void setUp() throws Exception {
        log = StandInDevice.logLunaSend(phone);
        // The listApps reply names two app ids, so both list calls below expect a length of 2.
        StandInDevice.reply(phone, APP_MANAGER + "listApps",
                "{\"returnValue\":true,\"apps\":[{\"id\":\"com.belraria.app.email\"},{\"id\":\"com.belraria.app.maps\"}]}");
        // The two email instances spell the key differently, processid with 1010 and processId
        // with 999, so readers are checked against both spellings.
        StandInDevice.reply(phone, APP_MANAGER + "running", "{\"returnValue\":true,\"running\":["
                + "{\"id\":\"com.belraria.app.email\",\"processid\":\"1010\"},"
                + "{\"id\":\"com.belraria.app.email\",\"processId\":\"999\"}]}");
    }

    private List<String> calls() throws IOException {
        // The log is read anew on each call and checked with List.contains, so every expected
        // string must equal a whole logged line, options included.
        return Arrays.asList(Utility.readAll(log));
    }

    @Test
    public void appManagerUtil() throws Exception {
        assertEquals(2, AppManagerUtil.listApps(novacom).length());
        assertEquals(2, AppManagerUtil.listRunningApps(novacom).length());
        // 1010 comes from the first instance, the one keyed processid; maps has no running entry,
        // so the result is null.
        assertEquals("1010", AppManagerUtil.getRemoteProcessId(novacom, "com.belraria.app.email"));
        assertNull(AppManagerUtil.getRemoteProcessId(novacom, "com.belraria.app.maps"));

        StandInDevice.reply(phone, APP_MANAGER + "launch", "{\"returnValue\":true,\"processId\":\"1011\"}");
        // With null params the payload holds only the id; with params they are nested under a
        // params key, as the two logged lines show.
        AppManagerUtil.launchApp(novacom, "com.belraria.app.maps", null);
        AppManagerUtil.launchApp(novacom, "com.belraria.app.maps", new JSONObject("{\"target\":\"x\"}"));
        assertTrue(calls().contains("-i luna://com.belraria.applicationManager/launch {\"id\":\"com.belraria.app.maps\"}"));
        assertTrue(calls().contains("-i luna://com.belraria.applicationManager/launch "
                + "{\"id\":\"com.belraria.app.maps\",\"params\":{\"target\":\"x\"}}"));
        AppManagerUtil.inspectApp(novacom, "com.belraria.app.email");
        // This line has no -i, so inspect is sent with nothing before the URI, unlike launch and
        // close.
        assertTrue(calls().contains("luna://com.belraria.applicationManager/inspect {\"processId\":\"1010\"}"));
        AppManagerUtil.closeApp(novacom, "com.belraria.app.email");
        assertTrue(calls().contains("-i luna://com.belraria.applicationManager/close {\"processId\":\"1010\"}"));

        // installApp follows ticket 7 from the first reply: the FAILED_OTHER of ticket 8 is
        // ignored, IPKG_INSTALLING is passed over, and the SUCCESS of ticket 7 ends the install
        // without error.
        StandInDevice.reply(phone, INSTALLER + "installNoVerify", "{\"returnValue\":true,\"subscribed\":true,\"ticket\":\"7\"}",
                "{\"ticket\":\"8\",\"status\":\"FAILED_OTHER\"}", "{\"ticket\":\"7\",\"status\":\"IPKG_INSTALLING\"}",
                "{\"ticket\":\"7\",\"status\":\"SUCCESS\"}");
        AppManagerUtil.installApp(novacom, "/media/internal/maps.ipk");
        StandInDevice.reply(phone, INSTALLER + "remove", "{\"returnValue\":true,\"ticket\":\"9\"}",
                "{\"ticket\":\"9\",\"status\":\"SUCCESS\"}");
        AppManagerUtil.removeApp(novacom, "com.belraria.app.email");

        StandInDevice.reply(phone, INSTALLER + "installNoVerify", "{\"returnValue\":true,\"subscribed\":true,\"ticket\":\"7\"}",
                "{\"ticket\":\"7\",\"status\":\"FAILED_IPKG_INSTALL\"}");
        // Here ticket 7 ends in FAILED_IPKG_INSTALL, and that status becomes the
        // AppManagerException message.
        assertFails("FAILED_IPKG_INSTALL", new Call() {
            public void run() throws Exception {
                AppManagerUtil.installApp(novacom, "/media/internal/maps.ipk");
            }
        });
        // A first reply with subscribed false makes installApp fail with that text.
        StandInDevice.reply(phone, INSTALLER + "installNoVerify", "{\"returnValue\":true,\"subscribed\":false}");
        assertFails("subscribed false", new Call() {
            public void run() throws Exception {
                AppManagerUtil.installApp(novacom, "/media/internal/maps.ipk");
            }
        });
        StandInDevice.reply(phone, APP_MANAGER + "launch", "{\"returnValue\":false}");
        assertFails("returned false", new Call() {
            public void run() throws Exception {
                AppManagerUtil.launchApp(novacom, "com.belraria.app.maps", null);
            }
        });
        assertFails("application com.belraria.app.none not found", new Call() {
            public void run() throws Exception {
                AppManagerUtil.closeApp(novacom, "com.belraria.app.none");
            }
        });
        // com.belraria.app.none is in no reply, and removeApp throws FileNotFoundException for it
        // rather than AppManagerException, so assertFails can't be used.
        try {
            AppManagerUtil.removeApp(novacom, "com.belraria.app.none");
            fail();
        } catch (FileNotFoundException expected) {
        }
        StandInDevice.reply(phone, APP_MANAGER + "listApps", "{\"returnValue\":true}");
        // The org.json message for the missing apps key comes through unchanged as the
        // AppManagerException message.
        assertFails("JSONObject[\"apps\"] not found.", new Call() {
            public void run() throws Exception {
                AppManagerUtil.listApps(novacom);
            }
        });

        // without -i a reply is no service response: gotText ends the call with an error
        LunaSendResponseHandler handler = new LunaSendResponseHandler();
        // The last argument is a limit in seconds, as the timeout test's message for 2 shows; here
        // the reply ends the call first.
        int status = new LunaSendCommand(novacom, new String[0], "com.belraria.applicationManager", "running",
                new JSONObject()).run(handler, 10);
        assertEquals(LunaSendResponseHandler.STATUS_ERROR, status);
        // The handler's message is the raw reply line that ended the call.
        assertTrue(handler.getMessage().startsWith("{\"returnValue\":true,\"running\""));
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so the calls under test need no wrapping.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * fail throws AssertionError, which this catch doesn't take, so a call that returns normally
     * fails the test with the expected message; any exception other than AppManagerException
     * passes through.
     */
    private static void assertFails(String message, Call call) throws Exception {
        try {
            call.run();
            fail(message);
        } catch (AppManagerException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void applicationManagerService() throws Exception {
        // Three running entries: email's two with both key spellings and one for maps, so grouping
        // by app id can be checked.
        StandInDevice.reply(phone, APP_MANAGER + "running", "{\"returnValue\":true,\"running\":["
                + "{\"id\":\"com.belraria.app.email\",\"processid\":\"1010\"},"
                + "{\"id\":\"com.belraria.app.email\",\"processId\":\"999\"},"
                + "{\"id\":\"com.belraria.app.maps\",\"processId\":\"1020\"}]}");
        Map<String, List<String>> running = ApplicationManagerService.getRunningApps(novacom);
        // getRunningApps groups process ids by app id in reply order and reads both processid and
        // processId.
        assertEquals(Arrays.asList("1010", "999"), running.get("com.belraria.app.email"));
        assertEquals(Arrays.asList("1020"), running.get("com.belraria.app.maps"));
        assertEquals(Arrays.asList("com.belraria.app.email", "com.belraria.app.maps"),
                ApplicationManagerService.listApps(novacom));

        // launchApp sends open, not launch, with -n 1, and returns the reply object.
        assertTrue(ApplicationManagerService.launchApp(novacom, "com.belraria.app.maps").getBoolean("returnValue"));
        ApplicationManagerService.closeApp(novacom, "com.belraria.app.email");
        ApplicationManagerService.closeAllAppInstances(novacom, "com.belraria.app.email");
        List<String> calls = calls();
        assertTrue(calls.contains("luna://com.belraria.applicationManager/open -n 1 {\"id\":\"com.belraria.app.maps\"}"));
        int closes = 0;
        for (String call : calls)
            if (call.startsWith("luna://com.belraria.applicationManager/close -n 1 {\"processid\":\"1010\""))
                closes++;
        assertEquals(2, closes);
        // The last logged call closes 999, the final email instance in the reply.
        assertTrue(calls.get(calls.size() - 1).contains("\"processid\":\"999\""));
        try {
            ApplicationManagerService.closeApp(novacom, "com.belraria.app.none");
            fail();
        } catch (IOException e) {
            // An app with no running entry makes closeApp throw IOException with a message naming
            // it.
            assertEquals("com.belraria.app.none is not running", e.getMessage());
        }
        StandInDevice.reply(phone, APP_MANAGER + "open", "{\"returnValue\":false}");
        try {
            ApplicationManagerService.launchApp(novacom, "com.belraria.app.maps");
            fail();
        } catch (IOException e) {
            // A false returnValue from open makes launchApp throw with the raw reply as its
            // message.
            assertEquals("{\"returnValue\":false}", e.getMessage());
        }
    }

    @Test
    public void systemAndTelephonyServices() throws Exception {
        LunaSystemService.mute(novacom);
        assertEquals("5555550100", LunaSystemService.getPhoneNumber(novacom));
        StandInDevice.reply(phone, "luna://com.belraria.telephony/phoneNumberQuery",
                "{\"returnValue\":true,\"extended\":{\"number\":\"4085550123\"}}");
        assertEquals("4085550123", LunaSystemService.getPhoneNumber(novacom));
        LunaSystemService.setSystemTime(novacom, 1700000000L);
        StandInDevice.reply(phone, "luna://com.belraria.systemservice/time/setSystemTime", "{\"returnValue\":false}");
        try {
            LunaSystemService.setSystemTime(novacom, 1700000000L);
            fail();
        } catch (IOException e) {
            assertEquals("setSystemTime failed", e.getMessage());
        }
        StandInDevice.write(phone, "etc/palm-build-info", "BUILDNAME=Nova-Main\nBUILDNUMBER=1234\n");
        assertTrue(LunaSystemService.getPalmBuildInfo(novacom).contains("BUILDNUMBER=1234"));
        // The build string joins BUILDNAME, BUILDNUMBER and the device type with colons, followed
        // here by two empty fields.
        assertEquals("Nova-Main:1234:Castle::", LunaSystemService.getPalmBuild(novacom).toString());
        assertEquals("STANDIN0001", LunaSystemService.getSerialNumber(novacom));
        assertEquals("castle", LunaSystemService.getDeviceModel(novacom));
        LunaSystemService.screenOnWhileConnected(novacom, true);
        LunaSystemService.turnOnScreenLock(novacom);
        StandInDevice.write(phone, "etc/modem", "XMM6260\n");
        // The text of the modem file comes back without its trailing newline.
        assertEquals("XMM6260", LunaSystemService.getRadio(novacom));
        StandInDevice.reply(phone, "luna://com.belraria.data.carriernetworksettings/getPhoneConnectionSettings",
                "{\"returnValue\":true,\"qOperatorLongName\":\"Example Mobile\"}");
        // The carrier is the qOperatorLongName of the connection settings reply.
        assertEquals("Example Mobile", LunaSystemService.getCarrier(novacom));
        assertEquals("", LunaSystemService.getDeviceBoard(novacom));
        LunaSystemService.turnOnTilDebug(novacom);
        List<String> calls = calls();
        // These lines check the volume, onWhenConnected and timeout payloads that the setting
        // calls above sent, each with -n 1.
        assertTrue(calls.contains("palm://com.belraria.audio/media/setVolume -n 1 {\"volume\":0}"));
        assertTrue(calls.contains("luna://com.belraria.display/control/setProperty -n 1 {\"onWhenConnected\":true}"));
        assertTrue(calls.contains("luna://com.belraria.display/control/setProperty -n 1 {\"timeout\":1}"));

        StandInDevice.reply(phone, "palm://com.belraria.telephony/platformQuery",
                "{\"returnValue\":true,\"extended\":{\"platformType\":\"gsm\"}}");
        // platform returns the extended.platformType of the platformQuery reply.
        assertEquals("gsm", TelephonyService.platform(novacom));
        TelephonyService.powerOn(novacom);
        // The false reply is set after powerOn, so only powerOff fails, and the log still holds
        // powerOn's state on.
        StandInDevice.reply(phone, "palm://com.belraria.telephony/powerSet", "{\"returnValue\":false}");
        try {
            TelephonyService.powerOff(novacom);
            fail();
        } catch (IOException e) {
            assertEquals("powerSet failed", e.getMessage());
        }
        assertTrue(calls().contains("palm://com.belraria.telephony/powerSet -n 1 {\"state\":\"on\"}"));

        try {
            // Given 0 minutes, the wait fails with a message naming the minutes.
            JustCharge.waitForJustCharge(novacom, 0);
            fail();
        } catch (IOException e) {
            assertEquals("Can't find Just Charge in 0 minutes", e.getMessage());
        }
        // the alert comes after the first look, well within the minute given
        StandInDevice.write(phone, "var/log/messages", "boot\n");
        // The writer runs on another thread while waitForJustCharge polls; an IOException there is
        // rethrown unchecked because run can't throw it, and the wait then finds no alert.
        new Thread(new Runnable() {
            public void run() {
                Utility.sleep(12000);
                try {
                    StandInDevice.write(phone, "var/log/messages", "boot\nalert name=StorageModeAlert shown\n");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        // Returns once the log holds the StorageModeAlert line; 1 minute leaves time to look again
        // after the 12-second write.
        JustCharge.waitForJustCharge(novacom, 1);
    }

    /**
     * The JUnit timeout of 30 seconds stops the test if run never returns, well above the 2-second
     * limit under test.
     */
    @Test(timeout = 30000)
    public void subscriptionWithoutAFinalResponseEndsAtTheTimeout() throws Exception {
        // This script replaces the logging wrapper from setUp. It prints one subscribed service
        // response and then sleeps 600 seconds, with exec making sleep the process itself, so no
        // final response ever comes.
        StandInDevice.write(phone, "usr/bin/luna-send", "#!/bin/sh\n"
                + "echo '** Message: serviceResponse Handling: 2, {\"subscribed\":true}'\nexec sleep 600\n")
                .setExecutable(true);
        LunaSendResponseHandler handler = new LunaSendResponseHandler();
        int status = new LunaSendCommand(novacom, new String[] { "-i" }, "com.belraria.appinstaller", "installNoVerify",
                new JSONObject()).run(handler, 2);
        assertEquals(LunaSendResponseHandler.STATUS_ERROR, status);
        // run gives up after the 2 seconds passed to it and reports the timeout as the handler's
        // message.
        assertEquals("timeout (2 seconds)", handler.getMessage());
    }
}
