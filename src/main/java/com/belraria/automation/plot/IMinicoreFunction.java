/*
 * A plotted function that is given timestamps through minicore, takes MinMax updates and exposes
 * its Function.
 */
package com.belraria.automation.plot;

import com.belraria.automation.common.MinMax;

import net.quies.math.plot.Function;

public interface IMinicoreFunction {
	public void minicore(long timeStamp);

	public void update(MinMax minMax);

	public Function getFunction();

}
