/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package com.obvelin.huawei.platform.api.chips;

/** A device of the host: a chip's name and its production line. */
public class Chip {
	private final String name;
	private final String productionLine;

	public Chip(String name, String productionLine) {
		this.name = name;
		this.productionLine = productionLine;
	}

	public String getName() {
		return name;
	}

	public String getProductionLine() {
		return productionLine;
	}
}
