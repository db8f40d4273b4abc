package androidx.compose.ui.platform;

public class v0_2 {
}
