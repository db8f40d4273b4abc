package converter;

public class SearchHistoryExporter {
    public SearchHistoryExporter() {
    }

}
