package rounding;

public class AlphaRounder {
}
