package mathutil;

public class AlphaRounder {
}
