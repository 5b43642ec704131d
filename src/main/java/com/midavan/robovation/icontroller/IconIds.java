/*
 * Holds three fixed int constants, named for the on, off and pressed states.
 */
package com.midavan.robovation.icontroller;

public final class IconIds
{

    public static final int iconOn = 2130837620;
    public static final int iconOff = 2130837618;
    public static final int iconPressed = 2130837619;
    
    
}
