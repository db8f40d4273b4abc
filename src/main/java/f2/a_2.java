package f2;

public class a_2 {
}
