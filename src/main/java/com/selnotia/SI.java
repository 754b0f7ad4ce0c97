/*
 * Relays each mouse, motion, key, focus, component and text event it is registered for straight to
 * the BaseComponent set by setAdapter, each handler to the adapter method of the same name.
 * setAdapter has to come first, because addListeners compares the component with
 * adapter.getContainer() and every handler calls through adapter. A resize also makes the adapter
 * lay itself out again once it has handled the event.
 */
package com.selnotia;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Hands the events of the component's container and of the fields laid over it to the component.
 * Only the container's own size and visibility count.
 */
public class SI implements MouseListener, MouseMotionListener, KeyListener, FocusListener,
		ComponentListener, TextListener {
	/**
	 * Must be set before addListeners runs and before any event arrives; while it is null, each of
	 * those throws NullPointerException.
	 */
	private BaseComponent adapter;

	public SI() {
	}

	public void setAdapter(BaseComponent adapter) {
		this.adapter = adapter;
	}

	public void addListeners(Component c) {
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		c.addKeyListener(this);
		c.addFocusListener(this);
		// An identity check: only the container itself gets the component listener, not a field
		// laid over it.
		if (c == adapter.getContainer()) {
			c.addComponentListener(this);
		}
		if (c instanceof TextComponent) {
			((TextComponent) c).addTextListener(this);
		}
	}

	public void removeListeners(Component c) {
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
		c.removeKeyListener(this);
		c.removeFocusListener(this);
		// Removed from every component, even one that never got it; AWT ignores the removal of a
		// listener that was not added.
		c.removeComponentListener(this);
		if (c instanceof TextComponent) {
			((TextComponent) c).removeTextListener(this);
		}
	}

	public void mouseClicked(MouseEvent e) {
		adapter.mouseClicked(e);
	}

	public void mousePressed(MouseEvent e) {
		adapter.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		adapter.mouseReleased(e);
	}

	public void mouseEntered(MouseEvent e) {
		adapter.mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		adapter.mouseExited(e);
	}

	public void mouseDragged(MouseEvent e) {
		adapter.mouseDragged(e);
	}

	public void mouseMoved(MouseEvent e) {
		adapter.mouseMoved(e);
	}

	public void keyTyped(KeyEvent e) {
		adapter.keyTyped(e);
	}

	public void keyPressed(KeyEvent e) {
		adapter.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
		adapter.keyReleased(e);
	}

	public void focusGained(FocusEvent e) {
		adapter.focusGained(e);
	}

	public void focusLost(FocusEvent e) {
		adapter.focusLost(e);
	}

	public void componentResized(ComponentEvent e) {
		adapter.componentResized(e);
		// Only a resize triggers a new layout; a move, show or hide is passed on without one.
		adapter.doLayout();
	}

	public void componentMoved(ComponentEvent e) {
		adapter.componentMoved(e);
	}

	public void componentShown(ComponentEvent e) {
		adapter.componentShown(e);
	}

	public void componentHidden(ComponentEvent e) {
		adapter.componentHidden(e);
	}

	public void textValueChanged(TextEvent e) {
		adapter.textValueChanged(e);
	}
}
