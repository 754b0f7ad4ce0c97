package com.selnotia;

/**
 * Draws the borders of a component's fields.
 */
public class OI {
	private BaseComponent component;

	public OI(BaseComponent component) {
		this.component = component;
	}

	public void destroy() {
		component = null;
	}
}
