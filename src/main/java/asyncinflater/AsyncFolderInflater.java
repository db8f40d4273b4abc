package asyncinflater;

public class AsyncFolderInflater {
    public AsyncFolderInflater(Object p0) {
    }

}
