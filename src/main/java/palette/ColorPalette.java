package palette;

public class ColorPalette {
}
