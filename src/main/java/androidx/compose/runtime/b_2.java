package androidx.compose.runtime;

public class b_2 {
}
