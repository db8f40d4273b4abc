package android.view;

public interface IOplusWindowStateObserver {
}
