/*
 * Runs luna-send on a device for one service method and passes each output line to a response
 * handler. This continues until the handler decides, the output ends, or the timeout passes. run
 * starts the program and a monitor thread that polls the handler every 500 ms; the monitor closes
 * the stream once the handler finishes, or aborts the handler at the timeout and then closes the
 * stream. Meanwhile the calling thread reads lines and parses the ones that carry a service
 * response as JSON. The two threads share the watchStream slot: whichever clears it first closes
 * the stream, and a cleared slot ends the read loop. The handler's status is run's result.
 */
package com.belraria.automation.test;

import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.INovacomStream;
import com.belraria.novacom.NovacomException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LunaSendCommand {
    /**
     * Callbacks return CONTINUE, ERROR or SUCCESS, and run records any value other than CONTINUE
     * through setStatus. After that, or after abort, isFinished is true. By default, text lines
     * and unparsable responses are errors carrying the line or the parser message.
     */
    public static class LunaSendResponseHandler {
        public static final int STATUS_CONTINUE = 0;
        public static final int STATUS_ERROR = 1;
        public static final int STATUS_SUCCESS = 2;

        private String message;
        private int result = STATUS_CONTINUE;
        private boolean aborted = false;

        /**
         * gotJSON
         * @param data
         * @return status whether this is the final result (i.e. last response from luna-send)
         * @throws JSONException
         */
        public int gotJSON(JSONObject data) throws JSONException {
            return STATUS_CONTINUE;
        }

        /**
         * gotJSONException
         * @param data
         * @param e
         * @return status whether this is the final result (i.e. last response from luna-send)
         */
        public int gotJSONException(String data, JSONException e) {
            setMessage(e.getMessage());
            return STATUS_ERROR;
        }

        public int gotText(String line){
            setMessage(line);
            return STATUS_ERROR;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setStatus(int result) {
            this.result = result;
        }

        public int getStatus() {
            // An abort with no decision reports ERROR. A decision recorded before the abort is
            // kept.
            if (aborted && result == STATUS_CONTINUE) {
                return STATUS_ERROR;
            }
            return result;
        }

        public void abort() {
            aborted = true;
        }

        public boolean isFinished() {
            if (aborted || result != STATUS_CONTINUE) {
                return true;
            }
            return false;
        }
    }
    
    public static class LunaSendException extends Exception {
        private static final long serialVersionUID = 2143029381631755158L;
        
        public LunaSendException(String message) {
            super(message);
        }
        
        public LunaSendException(Throwable t) { 
            super(t);
        }
    }
    
    private INovacomDevice device;
    private String[] lunaSendOpts;
    private String lunaService;
    private String method;
    private JSONObject params;

    public LunaSendCommand(INovacomDevice device, String[] lunaSendOpts, String lunaService, String method, JSONObject params) {
        this.device = device;
        // The options array is copied, so later changes by the caller don't alter the command.
        // params is kept by reference and serialized when run is called.
        this.lunaSendOpts = new String[lunaSendOpts.length];
        System.arraycopy(lunaSendOpts, 0, this.lunaSendOpts, 0, lunaSendOpts.length);
        this.lunaService = lunaService;
        this.method = method;
        this.params = params;
    }
    
    public int run(final LunaSendResponseHandler handler, int timeoutSecs) throws LunaSendException {
        String command = "/usr/bin/luna-send";
        ArrayList<String> commandArgs = new ArrayList<String>();

        for (String opt : lunaSendOpts) {
            commandArgs.add(opt);
        }
        
        commandArgs.add("luna://" + lunaService + "/" + method);
        if (params != null) {
            commandArgs.add(params.toString());
        }

        String[] args = commandArgs.toArray(new String[commandArgs.size()]);
        INovacomStream stream = null;
        final INovacomStream[] watchStream = new INovacomStream[1];
        // The deadline is in milliseconds: a 30-second timeout puts it 30000 ms from now. The long
        // literal keeps the multiplication from overflowing int for large timeouts.
        final long endTime = System.currentTimeMillis() + timeoutSecs * 1000L;
        try
        {
            stream = device.runProgram(command, args);
            watchStream[0] = stream;

            // closes the stream once the handler has finished, or aborts it at the timeout, so the
            // read loop ends
            Runnable streamMonitor = new Runnable() {
                public void run() {
                    while (!handler.isFinished() && watchStream[0] != null) {
                        if (System.currentTimeMillis() >= endTime) {
                            handler.setMessage("timeout (" + timeoutSecs + " seconds)");
                            handler.abort();
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Taking the stream out of the slot before closing it ends the read loop at
                    // its next check, and run's finally block then skips its own close.
                    if (watchStream[0] != null) {
                        INovacomStream strm = watchStream[0];
                        watchStream[0] = null;
                        try {
                            strm.closeInput();
                        } catch (IOException e) {
                        }
                        try {
                            strm.closeOutput();
                        } catch (IOException e) {
                        }
                        try {
                            strm.close();
                        } catch (IOException e) {
                        }
                    }
                }
            };
            (new Thread(streamMonitor)).start();

            String responsePrefix = "** Message: serviceResponse Handling: 2, {";
            // Subtracting one keeps the opening brace: "** Message: serviceResponse Handling: 2,
            // {"returnValue":true}" yields {"returnValue":true}.
            int responseOffset = responsePrefix.length() -1;
            String line;
            // Reading stops when the monitor has cleared the slot or readLine returns an empty
            // line. A stream closed by the monitor may instead make readLine throw IOException,
            // handled below.
            while (watchStream[0] != null && (line = stream.readLine()).length() > 0) {
                line = line.trim();
                if (line.startsWith(responsePrefix)) {
                    String response = line.substring(responseOffset);
                    try {
                        JSONObject data = new JSONObject(response);
                        int status = handler.gotJSON(data);
                        // CONTINUE never overwrites a recorded status, so a decision stands once
                        // made.
                        if (status != LunaSendResponseHandler.STATUS_CONTINUE) {
                            handler.setStatus(status);
                        }
                    } catch (JSONException e) {
                        int status = handler.gotJSONException(response, e);
                        if (status != LunaSendResponseHandler.STATUS_CONTINUE) {
                            handler.setStatus(status);
                        }
                    }
                }
                else {
                    int status = handler.gotText(line);
                    if (status != LunaSendResponseHandler.STATUS_CONTINUE) {
                        handler.setStatus(status);
                    }
                }
            }
            // Runs only while this thread still owns the stream. An undecided handler then takes
            // the exit code: a non-zero code becomes an error with message "return code N", and 0
            // leaves the status at CONTINUE.
            if (watchStream[0] != null) {
                stream.flush();
                stream.closeInput();
                stream.closeOutput();
                if (!handler.isFinished()) {
                    int result = stream.waitForReturnCode();
                    if (result != 0) {
                        handler.setStatus(LunaSendResponseHandler.STATUS_ERROR);
                        handler.setMessage("return code " + result );
                    }
                }
            }
        }
        catch (IOException e) {
            // if not finished, then throw an error
            if (!handler.isFinished()) {
                throw new LunaSendException(e);
            }
        } catch (NovacomException e) {
            // A failure to start or talk to the program on the device is reported as
            // LunaSendException whether or not the handler has decided.
            throw new LunaSendException(e);
        }
        finally {
            // Clearing the slot stops the monitor's polling, and the stream is closed here if the
            // read loop ended without the monitor taking it.
            if (watchStream[0] != null) {
                watchStream[0] = null;
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Returns SUCCESS or ERROR once the handler has decided; an undecided run that exited with
        // code 0 returns CONTINUE.
        return handler.getStatus();
    }
}
