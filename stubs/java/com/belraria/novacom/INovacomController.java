// Stand-in for the phone maker's novacom client library, which no registry serves (see README).
package com.belraria.novacom;

public interface INovacomController {
    NovaDeviceInfo[] getDeviceList() throws NovacomException;

    INovacomDevice connectDefaultDevice() throws NovacomException;

    INovacomDevice connectToDevice(NovaDeviceInfo info) throws NovacomException;
}
