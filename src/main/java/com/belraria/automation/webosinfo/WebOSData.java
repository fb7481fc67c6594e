/*
 * Holds a timestamped set of raw text blobs from a device, each under a source key such as "ps" or
 * "meminfo". getOutput and load move the whole set through Java serialization. Each typed accessor
 * pairs a key with a parser through Getter, which returns null when the key is absent. Otherwise
 * it parses the bytes into a fresh object on every call, so nothing is cached.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebOSData implements IWebOSData, Serializable {

	/**
	 * Only these classes may be resolved in load; adding a field whose class the stream has to
	 * resolve means listing that class here, or load rejects the data.
	 */
	private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(WebOSData.class.getName(),
			HashMap.class.getName(), byte[].class.getName()));

	/**
	 * Not final because load replaces it with the decoded map.
	 */
	private Map<String, byte[]> dataMap = new HashMap<String, byte[]>();

	private long timestamp;

	public WebOSData() {
		this(System.currentTimeMillis());
	}

	public WebOSData(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Replaces this object's blobs and timestamp with those decoded from data, which must come
	 * from getOutput; a class outside ALLOWED_CLASSES or any proxy aborts with
	 * InvalidClassException before that class is loaded.
	 */
	public void load(byte[] data) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ObjectInputStream ois = new ObjectInputStream(bais) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!ALLOWED_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in WebOSData stream");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in WebOSData stream");
			}
		};
		try {
			// The decoded map is adopted whole, dropping any blobs added to this object earlier.
			WebOSData rhs = (WebOSData) ois.readObject();
			dataMap = rhs.dataMap;
			timestamp = rhs.getTimestamp();
		} finally {
			Utility.close(bais);
			Utility.close(ois);
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * A second add under the same name replaces the earlier blob.
	 */
	public void add(String name, byte[] data) {
		dataMap.put(name, data);
	}

	/**
	 * Serializes this whole object, map and timestamp, into the form load reads back.
	 */
	public byte[] getOutput() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(baos);
		try {
			os.writeObject(this);
			return baos.toByteArray();
		} finally {
			Utility.close(os);
			Utility.close(baos);
		}
	}

	public byte[] get(String name) {
		return dataMap.get(name);
	}

	/**
	 * Unlike the other getters, any parse failure is swallowed and returned as null, so getPS
	 * cannot tell a bad blob from a missing one.
	 */
	private static final Getter<PS> PS_GETTER = new Getter<PS>("ps") {
		@Override
		PS produce(byte[] utf8Bytes) throws IOException {
			try {
				return new PS(new ByteArrayInputStream(utf8Bytes));
			} catch (Exception e) {
				return null;
			}
		}
	};

	public PS getPS() throws IOException {
		return PS_GETTER.get(this);
	}

	private static final Getter<LoadAverage> LOADAVERAGE_GETTER = new Getter<LoadAverage>("loadavg") {
		@Override
		LoadAverage produce(byte[] utf8Bytes) throws IOException {
			return new LoadAverage(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public LoadAverage getLoadAverage() throws IOException {
		return LOADAVERAGE_GETTER.get(this);
	}

	private static final Getter<MemInfo> MEMINFO_GETTER = new Getter<MemInfo>("meminfo") {
		@Override
		MemInfo produce(byte[] utf8Bytes) throws IOException {
			return new MemInfo(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public MemInfo getMemInfo() throws IOException {
		return MEMINFO_GETTER.get(this);
	}

	private static final Getter<JTop> JTOP_GETTER = new Getter<JTop>("jtop") {
		@Override
		JTop produce(byte[] utf8Bytes) throws IOException {
			return new JTop(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public JTop getJTop() throws IOException {
		return JTOP_GETTER.get(this);
	}

	private static final Getter<DF> DF_GETTER = new Getter<DF>("df") {
		@Override
		DF produce(byte[] utf8Bytes) throws IOException {
			return new DF(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public DF getDF() throws IOException {
		return DF_GETTER.get(this);
	}

	private static final Getter<SwapInfo> SWAPINFO_GETTER = new Getter<SwapInfo>(SwapInfo.FILE_NAME) {
		@Override
		SwapInfo produce(byte[] utf8Bytes) throws IOException {
			return new SwapInfo(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public SwapInfo getSwapInfo() throws IOException {
		return SWAPINFO_GETTER.get(this);
	}

	/**
	 * Keys are case-sensitive HashMap keys, so names such as "Memnotify" and "LunaStats" must
	 * match the names given to add exactly.
	 */
	private static final Getter<Memnotify> MEMNOTIFY_GETTER = new Getter<Memnotify>("Memnotify") {
		@Override
		Memnotify produce(byte[] utf8Bytes) throws IOException {
			return new Memnotify(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public Memnotify getMemnotify() throws IOException {
		return MEMNOTIFY_GETTER.get(this);
	}

	private static final Getter<LunaStat> LUNASTAT_GETTER = new Getter<LunaStat>("LunaStats") {
		@Override
		LunaStat produce(byte[] utf8Bytes) throws IOException {
			return new LunaStat(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public LunaStat getLunaStat() throws IOException {
		return LUNASTAT_GETTER.get(this);
	}

	private static final Getter<BrowserServerStat> BROWSER_SERVER_STAT_GETTER = new Getter<BrowserServerStat>(
			"BrowserServerStats") {
		@Override
		BrowserServerStat produce(byte[] utf8Bytes) throws IOException {
			return new BrowserServerStat(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public BrowserServerStat getBrowserServerStat() throws IOException {
		return BROWSER_SERVER_STAT_GETTER.get(this);
	}

	private static final Getter<GraphicInfo> GRAPHICINFO_GETTER = new Getter<GraphicInfo>("piranha-fps.log") {
		@Override
		GraphicInfo produce(byte[] utf8Bytes) throws IOException {
			return new GraphicInfo(new ByteArrayInputStream(utf8Bytes));
		}
	};

	public GraphicInfo getGraphicInfo() throws IOException {
		return GRAPHICINFO_GETTER.get(this);
	}

	/**
	 * Binds one data key to a parser; each subclass supplies produce, and get handles the
	 * absent-key case for all of them.
	 */
	private static abstract class Getter<T> {
		private String name;

		Getter(String name) {
			this.name = name;
		}

		/**
		 * @return null if not found
		 */
		T get(WebOSData data) throws IOException {
			byte[] utf8Bytes = data.get(this.name);
			if (utf8Bytes == null) {
				return null;
			}
			return produce(utf8Bytes);
		}

		abstract T produce(byte[] utf8Bytes) throws IOException;
	}
}
