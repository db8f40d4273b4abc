package viewmodel;

public class CreationExtras {
    public static class Empty {
    }

}
