// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast;

/** Stand-in for the Cast SDK's TextTrackStyle: how the receiver draws text tracks (captions). */
public class TextTrackStyle {
    public float fontScale = 1.0f;
    public int backgroundColor;
    public int foregroundColor;
    public int edgeType;
    public int edgeColor;
    public int fontGenericFamily;
    public int fontStyle;
    public int windowType;
    public int windowColor;

    public void setFontScale(float fontScale) { this.fontScale = fontScale; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public void setForegroundColor(int foregroundColor) { this.foregroundColor = foregroundColor; }
    public void setEdgeType(int edgeType) { this.edgeType = edgeType; }
    public void setEdgeColor(int edgeColor) { this.edgeColor = edgeColor; }
    public void setFontGenericFamily(int fontGenericFamily) { this.fontGenericFamily = fontGenericFamily; }
    public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }
    public void setWindowType(int windowType) { this.windowType = windowType; }
    public void setWindowColor(int windowColor) { this.windowColor = windowColor; }
}
