package util;

public class AlphaRounder {
}
