package app.update;

public class TextStyle {
    // Title size (sp) of the download dialog; 0 keeps the layout's size.
    public static float titleTextSize;
}
