/*
 * CodeBean subtype that declares its own int count field.
 */
package com.minerex.beans;

public class CountBean extends CodeBean{

    public int count;

}
