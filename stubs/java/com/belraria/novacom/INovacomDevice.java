// Stand-in for the phone maker's novacom client library, which no registry serves (see README).
package com.belraria.novacom;

import java.io.IOException;

public interface INovacomDevice {
    NovaDeviceInfo getDeviceInfo();

    INovacomStream runProgram(String path, String[] args) throws NovacomException, IOException;

    INovacomStream getFile(String path) throws NovacomException, IOException;

    INovacomStream putFile(String path) throws NovacomException, IOException;
}
