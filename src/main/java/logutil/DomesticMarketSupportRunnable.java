package logutil;

public class DomesticMarketSupportRunnable {
}
