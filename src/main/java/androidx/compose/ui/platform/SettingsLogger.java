package androidx.compose.ui.platform;

public class SettingsLogger {
}
