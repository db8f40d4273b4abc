package util;

public class IconKeys {
}
