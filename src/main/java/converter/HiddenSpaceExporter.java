package converter;

public class HiddenSpaceExporter {
    public HiddenSpaceExporter() {
    }

}
