package a3;

public class g_2 {
}
