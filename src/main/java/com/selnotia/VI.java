package com.selnotia;

/**
 * Lays text out with the component's fonts.
 */
public class VI implements P.WZ {
	private final BaseComponent component;

	public VI(BaseComponent component) {
		this.component = component;
	}
}
