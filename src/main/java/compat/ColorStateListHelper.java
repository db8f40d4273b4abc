package compat;

public class ColorStateListHelper {
}
