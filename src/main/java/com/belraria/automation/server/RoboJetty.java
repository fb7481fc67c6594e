/*
 * Runs an embedded Jetty server that sends each HTTP request to a registered handler, chosen by
 * the last segment of the request path. createServer copies the handler map, start installs the
 * routing handler and starts the server, and stop halts the server and empties the map.
 */
package com.belraria.automation.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.AbstractHandler;

public class RoboJetty {
    private final Server server;
    private final Map<String, Handler> handlers;

    public static RoboJetty createServer(int port, Map<String, Handler> handlers) {
        return new RoboJetty(port, handlers);
    }

    private RoboJetty(int port, Map<String, Handler> handlers) {
        server = new Server(port);
        // The entries are copied into this object's own map, so later changes to the caller's map
        // do not alter routing. A null map leaves no commands registered.
        this.handlers = new HashMap<String, Handler>();
        if (handlers != null) {
            this.handlers.putAll(handlers);
        }
    }

    public void start() throws Exception {
        server.setHandler(new AbstractHandler() {
            public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
                    throws IOException, ServletException {
                String uri = request.getRequestURI();
                // The command is the text after the last slash, trimmed: "/robot/click" selects
                // the handler under "click", and a path ending in a slash looks up the empty
                // string.
                int idx = uri.lastIndexOf('/');
                if (idx >= 0) {
                    String command = uri.substring(idx+1).trim();
                    Handler handler = handlers.get(command);
                    if (handler != null) {
                        handler.handle(target, request, response, dispatch);
                        return;
                    }
                }
                // A path with no registered handler fails the request with an IOException that
                // names the full URI.
                throw new IOException("Unknown command: " + uri);
            }
        });
        try {
            server.start();
        } catch (Throwable e) {
            // A start failure is fatal: the stack trace goes to stderr and the JVM exits with
            // status 1.
            e.printStackTrace(System.err);
            System.exit(1);
        }
    }

    public void stop() throws Exception {
        server.stop();
        handlers.clear();
    }
}
