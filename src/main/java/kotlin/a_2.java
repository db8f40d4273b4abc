package kotlin;

public class a_2 {
}
