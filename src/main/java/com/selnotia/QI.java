package com.selnotia;

import java.awt.Component;

import javax.swing.RepaintManager;

/**
 * The repaint manager the components paint through: double buffered, so a sheet painted in parts
 * shows at once.
 */
public class QI {
	private QI() {
	}

	public static void setRepaintManager() {
		RepaintManager.currentManager((Component) null).setDoubleBufferingEnabled(true);
	}

	public static RepaintManager currentManager(Component c) {
		return RepaintManager.currentManager(c);
	}
}
