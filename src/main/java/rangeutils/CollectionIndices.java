package rangeutils;

public class CollectionIndices {
}
