package androidx.compose.runtime;

public class k_2 {
}
