/*
 * Holds an expect request and moves it to and from bytes with Java serialization. The request
 * carries a command line, output strings that must or must not appear, a timeout, and which stream
 * and location apply. Decoding accepts only the request type and strings, so any other class in
 * the stream fails before it is instantiated.
 */
package com.belraria.nova.robodevice.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class ExpectUtility
{
    
    public static final String STDOUT = "STDOUT";
    public static final String STDERR = "STDERR";
    
    public static enum Location { CLIENT, SERVER, DEVICE }

    /**
     * Writes one Container, and closing the stream flushes it so the returned array is complete.
     */
    public static byte[] convert(Container obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.close();
        return bos.toByteArray();
    }
    
    public static Container convert(byte[] bytes) throws IOException, ClassNotFoundException 
    {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(is) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                // Only class descriptors pass through here. The int and boolean fields are
                // primitives and need no entry, but any new object-typed field on Container must
                // be added to this list, or decoding throws InvalidClassException.
                String name = desc.getName();
                if (!name.equals(Container.class.getName())
                        && !name.equals(String.class.getName())
                        && !name.equals(String[].class.getName()))
                    throw new InvalidClassException(name, "Unexpected class in stream");
                return super.resolveClass(desc);
            }
        };
        return (Container) ois.readObject();
    }
    
    public static class Container implements Serializable
    {
        public final String cmdLine;
        public final String[] expected;
        public final String[] unexpected;
        public final int timeout;
        public final boolean isStdout;
        public final boolean isDevice;
        public Container(String cmdLine, String[] expected, String[] unexpected, int timeout, boolean isStdout, boolean isDevice)
        {
            this.cmdLine = cmdLine;
            this.expected = expected;
            this.unexpected = unexpected;
            this.timeout = timeout;
            this.isStdout = isStdout;
            this.isDevice = isDevice;
        }
    }
}
