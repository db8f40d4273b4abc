package converter;

public class ParameterReader {
    public ParameterReader() {
    }

}
