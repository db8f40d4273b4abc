package sparsearray;

public class SparseArrayUtils {
}
