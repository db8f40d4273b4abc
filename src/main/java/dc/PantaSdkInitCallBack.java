package dc;

public class PantaSdkInitCallBack {
}
