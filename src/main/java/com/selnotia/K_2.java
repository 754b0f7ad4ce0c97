package com.selnotia;

/**
 * The components' way to the system clipboard.
 */
public class K_2 implements N.F_2 {
}
