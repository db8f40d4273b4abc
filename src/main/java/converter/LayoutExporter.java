package converter;

public class LayoutExporter {
    public LayoutExporter() {
    }

}
