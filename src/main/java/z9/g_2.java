package z9;

public class g_2 {
}
