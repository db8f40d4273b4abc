package settings;

public class UxSettings {
}
