/*
 * For each process name present in both snapshots' SwapInfo, shows the change in RSS plus swap.
 */
package com.belraria.nova.robodevice.ui;

import com.belraria.automation.utils.NameFilter;
import com.belraria.automation.webosinfo.SwapInfo;
import com.belraria.automation.webosinfo.WebOSInfo;
import com.belraria.automation.webosinfo.WebOSStat;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

public class MemoryDiff extends AbstractDiffDialog<SwapInfo.Stat> {
	/**
	 * An empty include set means the name filter alone decides which rows appear.
	 */
	private static final Set<String> EMPTY=new HashSet<String>();
	public MemoryDiff(JFrame frame, WebOSInfo first, WebOSInfo last, NameFilter filters){
		super(frame, first, last, new String[]{
				"Name",	"rss + swap"}, filters, EMPTY);
	}
	@Override
	protected SwapInfo get(WebOSInfo info) {
		return info.getSwapInfo();
	}
	@Override
	protected WebOSStat getValue(SwapInfo.Stat item) {
		// The sum is taken before widening to double, so each row is (last rss + swap) minus
		// (first rss + swap).
		return new WebOSStat(item.getName(), (double)(item.getRSS()+item.getSwap()));
	}
}
