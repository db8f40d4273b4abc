package n3;

public class GuaranteeSorter {
}
