package androidx.compose.runtime;

public class h1_2 {
}
