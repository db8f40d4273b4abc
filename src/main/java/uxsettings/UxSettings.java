package uxsettings;

public class UxSettings {
}
