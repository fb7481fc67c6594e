/*
 * Starts a RoboJetty server on a free local port and sends it requests built by HttpClientUtility,
 * to check that each command reaches the handler registered under its name. Each stub handler
 * echoes the request's UID, RoboCookie, RoboCommand and RoboParam parameters back in a RoboCookie
 * response header and sets a fixed MINICORE header. A MinicoreProcessor then reads that header
 * from the finished request and tells its listener which monitored names appeared and whether
 * LunaSysMgr did. A command with no handler must surface as an IOException, and the server is
 * stopped in a finally block.
 */
package com.belraria.automation.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belraria.nova.robodevice.common.DeviceSessionInfo;
import com.belraria.nova.robodevice.common.HostInfo;
import com.belraria.nova.robodevice.common.MinicoreProcessor;
import com.belraria.nova.robodevice.common.RoboCommand;
import com.belraria.nova.robodevice.common.RoboDeviceServerCommand;
import com.belraria.nova.robodevice.utils.HttpClientUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.junit.Test;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.handler.AbstractHandler;

public class RoboJettyTest {

    /** Answers with the request's parameters in the RoboCookie header and minicores in MINICORE. */
    private static Handler answer(final String minicores) {
        // Each handler marks the Jetty request as handled, which ends dispatch for it.
        return new AbstractHandler() {
            public void handle(String target, HttpServletRequest request, HttpServletResponse response,
                    int dispatch) throws IOException {
                String command = request.getParameter(RoboDeviceServerCommand.RoboCommand.toString());
                // The four parameters are joined with "|", so a test can read in one string what
                // the client sent; a missing parameter shows as "null".
                response.setHeader("RoboCookie", request.getParameter("UID") + "|" + request.getParameter("RoboCookie")
                        + "|" + command + "|" + request.getParameter("RoboParam"));
                response.setHeader(MinicoreProcessor.MINICORE_HEADER, minicores);
                response.setStatus(HttpServletResponse.SC_OK);
                response.getWriter().print("ok");
                ((Request) request).setHandled(true);
            }
        };
    }

    @Test
    public void commandsReachTheirHandlers() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed again so the server
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Map<String, Handler> handlers = new HashMap<String, Handler>();
        // Handlers are looked up by the command's string name; only the GET_SCREEN answer reports
        // minicores.
        handlers.put(RoboDeviceServerCommand.GET_SCREEN.toString(), answer("LunaSysMgr::BrowserServer"));
        handlers.put(RoboDeviceServerCommand.RoboCommand.toString(), answer(null));
        RoboJetty server = RoboJetty.createServer(port, handlers);
        server.start();
        try {
            HostInfo host = new HostInfo(InetAddress.getByName("localhost"), port);
            DeviceSessionInfo session = new DeviceSessionInfo("host:phone1", "s42", null);
            HttpClient client = HttpClientUtility.getHttpClient(10);

            HttpMethod method = HttpClientUtility.getRoboDeviceMethod(host, session,
                    RoboDeviceServerCommand.GET_SCREEN, "full");
            // The expected value is the echoed header, not the "ok" body, with a null command
            // because a device method sends no RoboCommand parameter.
            assertEquals("host:phone1|s42|null|full", HttpClientUtility.executeMethod(client, method));
            final Set<String> shown = new HashSet<String>();
            // A one-element array lets the anonymous listener write a flag the test can read.
            final boolean[] luna = new boolean[1];
            MinicoreProcessor minicores = new MinicoreProcessor();
            minicores.addListener(new MinicoreProcessor.Listener() {
                public void minicoresShown(Set<String> monitored, boolean hasLunaSysMgr) {
                    shown.addAll(monitored);
                    luna[0] = hasLunaSysMgr;
                }

                public String[] getMinicoresToMonitor() {
                    return new String[] { "browser", "mail" };
                }
            });
            // The GET_SCREEN header lists LunaSysMgr and BrowserServer; of the monitored "browser"
            // and "mail", only "browser" is expected to be reported, along with the LunaSysMgr
            // flag.
            minicores.update(method);
            assertEquals(new HashSet<String>(java.util.Arrays.asList("browser")), shown);
            assertTrue(luna[0]);

            method = HttpClientUtility.getRoboCommandMethod(host, session, RoboCommand.TOUCH, "10,20");
            assertEquals("host:phone1|s42|TOUCH|10,20", HttpClientUtility.executeMethod(client, method));
            // Both results are reset first, so values left from the GET_SCREEN update can't make
            // this check pass.
            shown.clear();
            luna[0] = false;
            // The RoboCommand handler sends a null MINICORE header, so nothing may be reported.
            minicores.update(method);
            assertTrue(shown.isEmpty());
            assertFalse(luna[0]);

            try {
                // No handler is registered for GET_VAR_LOG, and the client must turn the server's
                // answer into this IOException.
                HttpClientUtility.executeMethod(client, HttpClientUtility.getRoboDeviceMethod(host, session,
                        RoboDeviceServerCommand.GET_VAR_LOG));
                fail();
            } catch (IOException e) {
                assertEquals("SERVER ERROR", e.getMessage());
            }
        } finally {
            server.stop();
        }
    }
}
