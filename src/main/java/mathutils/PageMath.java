package mathutils;

public class PageMath {
}
