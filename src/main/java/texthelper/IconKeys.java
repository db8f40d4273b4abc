package texthelper;

public class IconKeys {
}
