package palette;

public class SwatchTarget {
}
