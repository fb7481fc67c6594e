package com.belraria.automation;

import com.belraria.automation.test.NovacomUtility;
import com.belraria.automation.utils.Utility;
import com.belraria.novacom.INovacomDevice;

import java.io.File;

import org.junit.After;
import org.junit.Before;

/**
 * Test helper: a base for tests on one stand-in castle, phone1, made in a temporary folder,
 * attached and connected before each test and removed after it.
 */
public abstract class OnStandInDevice {
    protected File dir;
    protected File phone;
    protected INovacomDevice novacom;

    @Before
    public void makeDevice() throws Exception {
        dir = Utility.createTempDir("device-", ".tmp");
        phone = StandInDevice.make(dir, "phone1");
        StandInDevice.attach("castle:" + phone);
        novacom = NovacomUtility.connect(null);
    }

    @After
    public void removeDevice() throws Exception {
        StandInDevice.cleanUp(dir);
    }
}
