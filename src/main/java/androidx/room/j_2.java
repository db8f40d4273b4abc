package androidx.room;

public class j_2 {
}
