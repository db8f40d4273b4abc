package k2;

public class b_2 {
}
