package pair;

public class IndexCenterPair {
}
