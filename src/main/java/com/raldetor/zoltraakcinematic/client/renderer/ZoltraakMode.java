/*
 * The three drawing modes; the beam renderer checks only for LARGE.
 */
package com.raldetor.zoltraakcinematic.client.renderer;

/**
 * How a Zoltraak visual is drawn: one beam, the great beam, or a barrage volley.
 */
public enum ZoltraakMode {
    SINGLE,
    LARGE,
    RAPID
}
