package com.belraria.automation.webosinfo;

import com.belraria.novacom.INovacomDevice;
import com.belraria.novacom.NovacomException;

import java.io.IOException;

public class LunaStatCollector extends AbstractLunaStatCollector {

	public static LunaStat collect(final INovacomDevice novacom)
		throws IOException, NovacomException {
		return new LunaStat(INSTANCE.get(novacom));
	}


	private LunaStatCollector() {
		super("palm://com.belraria.lunastats");
	}


	/**
	 * Declared after collect but initialized when the class loads, so it is ready before collect
	 * can run.
	 */
	private static final LunaStatCollector INSTANCE = new LunaStatCollector();
}
