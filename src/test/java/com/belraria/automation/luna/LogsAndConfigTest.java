package com.belraria.automation.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.automation.OnStandInDevice;
import com.belraria.automation.StandInDevice;
import com.belraria.automation.common.DeviceInfo;
import com.belraria.automation.common.DeviceType;
import com.belraria.automation.common.RemoteDeviceInfo;
import com.belraria.automation.luna.performance.PerfUtility;
import com.belraria.automation.luna.service.LunaLogManager;
import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Device facts, perf configs and logs on stand-in devices.
 */
public class LogsAndConfigTest extends OnStandInDevice {

    @Test
    public void deviceInfoOfCastleAndEmulator() throws Exception {
        DeviceInfo castle = DeviceInfo.fromNovacom(novacom);
        assertEquals(DeviceType.Castle, castle.getType());
        assertEquals("STANDIN0001", castle.getSerialNumber());
        // A round trip through toJSON and fromJSON must give an equal DeviceInfo that still holds
        // the serial number.
        DeviceInfo copy = DeviceInfo.fromJSON(castle.toJSON());
        assertEquals(castle, copy);
        assertEquals("STANDIN0001", copy.getSerialNumber());

        File emulatorRoot = StandInDevice.make(dir, "emulator1");
        // attach replaces the whole device list, so the new connection reaches only the emulator,
        // while the novacom field still holds the castle's connection.
        StandInDevice.attach("emulator:" + emulatorRoot);
        DeviceInfo emulator = DeviceInfo.fromNovacom(NovacomUtility.connect(null));
        assertEquals(DeviceType.Emulator, emulator.getType());
        assertEquals("Emulator", emulator.getSerialNumber());
        assertFalse(emulator.equals(castle));

        RemoteDeviceInfo remote = new RemoteDeviceInfo(InetAddress.getByName("localhost"), DeviceType.Pixie, "phone2", "SN2");
        JSONObject json = remote.toJSON();
        assertEquals("phone2", json.getString("uid"));
        assertEquals(remote, RemoteDeviceInfo.fromJSON(json));
        assertFalse(castle.equals(remote));

        // A machine name that DeviceType doesn't know makes convertDevice throw
        // IllegalArgumentException with the name in its message.
        StandInDevice.attach("tablet:" + emulatorRoot);
        try {
            DeviceType.convertDevice(NovacomUtility.connect(null));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown device type: tablet", e.getMessage());
        }
    }

    @Test
    public void perfConfigs() throws Exception {
        StandInDevice.write(phone, "usr/palm/applications/com.belraria.app.phone/framework_config.json", "{\"a\":1}");
        Utility.mkdirs(new File(phone, "usr/palm/applications/com.belraria.app.maps"));
        // The phone app already has a config holding one key, while maps has only its folder, so
        // one call edits an existing file and the other creates one.
        PerfUtility.changePhonePerfConfig(novacom);
        PerfUtility.changePerfConfig(novacom, "com.belraria.app.maps");
        JSONObject phoneConfig = new JSONObject(Utility.readAll(new File(phone,
                "usr/palm/applications/com.belraria.app.phone/framework_config.json"))[0]);
        // Keeping a alongside the new timingEnabled shows the phone config is merged into, not
        // replaced.
        assertEquals(1, phoneConfig.getInt("a"));
        assertTrue(phoneConfig.getBoolean("timingEnabled"));
        assertEquals(99, new JSONObject(Utility.readAll(new File(phone,
                "usr/palm/applications/com.belraria.app.maps/framework_config.json"))[0]).getInt("logLevel"));
        // A config that isn't JSON makes changeAllPerfConfig throw JSONException instead of
        // overwriting the file.
        StandInDevice.write(phone, "usr/palm/applications/com.belraria.app.maps/framework_config.json", "not json");
        try {
            PerfUtility.changeAllPerfConfig(novacom);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void logsAsBytesAndFiles() throws Exception {
        StandInDevice.write(phone, "var/log/messages", "boot\nLunaSysMgr: {LunaSysMgrJS}: app: layouts: 1\n");
        StandInDevice.write(phone, "var/log/messages.0", "old layouts line\n");
        LunaLogManager.createFrameworkPerfFile(novacom);
        // Three lines are written across messages and messages.0, and the perf file is expected to
        // hold two lines.
        assertEquals(2, Utility.readAll(new File(phone, "var/log/framework_perf.data")).length);

        byte[] tar = LunaLogManager.getLogs(novacom);
        File local = new File(dir, "logs.tar.gz");
        // The returned bytes are saved locally so that the system tar can list them; -tzf reads
        // them as a gzip tar.
        FileOutputStream os = new FileOutputStream(local);
        os.write(tar);
        os.close();
        String list = StandInDevice.exec(Arrays.asList("tar", "-tzf", local.getPath())).output;
        // The listing is passed as the assertion message, so a failure shows what the archive
        // held.
        assertTrue(list, list.contains("var/log/framework_perf.data"));
        assertTrue(list, list.contains("var/info/tokens.json"));
        // After getLogs the archive stays on the device under media/internal, and var/info is
        // gone.
        assertTrue(new File(phone, "media/internal/var_log.tar.gz").isFile());
        assertFalse(new File(phone, "var/info").exists());

        LunaLogManager.writeLogs(novacom, new File(dir, "out"));
        assertTrue(new File(dir, "out/" + LunaLogManager.VAR_LOG_GZIP_FILE_NAME).length() > 0);
        LunaLogManager.deleteLogs(novacom);
        assertFalse(new File(phone, "media/internal/var_log.tar.gz").exists());
        // A second deleteLogs, with the archive already removed, must not throw.
        LunaLogManager.deleteLogs(novacom);

        LunaLogManager.clearLogs(novacom);
        // Exactly one entry is expected to remain in var/log after clearLogs.
        assertEquals(0, new File(phone, "var/log").listFiles().length - 1);
    }
}
