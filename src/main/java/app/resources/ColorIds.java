/*
 * Integer resource ids for an icon background color in its default, pressed, focused and disabled
 * states.
 */
package app.resources;

public final class ColorIds
{
    public static final int iconBg = 2131624214;
    public static final int iconBgPressed = 2131624216;
    public static final int iconBgFocused = 2131624218;
    public static final int iconBgDisabled = 2131624223;
}
