package v9;

public class AlphaRounder {
}
