package com.selnotia;

/**
 * Keeps the bounds of a component's fields.
 */
public class J_2 {
	private BaseComponent component;

	public J_2(BaseComponent component) {
		this.component = component;
	}

	public void destroy() {
		component = null;
	}
}
