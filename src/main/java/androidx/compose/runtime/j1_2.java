package androidx.compose.runtime;

public class j1_2 {
}
