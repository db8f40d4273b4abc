package converter;

public class SimplifiedLayoutExporter {
    public SimplifiedLayoutExporter() {
    }

}
