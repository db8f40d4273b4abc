package m9;

public class Unit {
}
