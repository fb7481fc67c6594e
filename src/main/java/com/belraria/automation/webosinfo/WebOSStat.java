/*
 * A named numeric statistic stored as a key/value Pair, with getName returning the key.
 */
package com.belraria.automation.webosinfo;

import com.belraria.automation.utils.Pair;

public class WebOSStat extends Pair<String, Double>{
    public WebOSStat(String name, Double value) {
        super(name, value);
    }
    public String getName() {
        return getKey();
    }
}
