package com.selnotia;

import java.awt.Graphics;

/**
 * What an image encoder draws: it draws itself through a drawing context, or straight onto
 * graphics; each says whether it drew.
 */
public interface W_2
{
	boolean encodeDraw(P.L_2 dc);

	boolean encodeDraw(Graphics g);
}
