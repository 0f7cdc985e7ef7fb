/*
 * Mutable event carrying a height int and a type string.
 */
package com.bravivio.shangyuan.events;

public class HeightEvent {
    public int height;
    public String type;
}
