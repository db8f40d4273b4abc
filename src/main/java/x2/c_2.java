package x2;

public interface c_2 {
}
