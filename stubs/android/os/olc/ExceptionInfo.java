// Stand-in for the phone maker framework's online log collection record (android.os.olc):
// one raised exception event with its id, level, log mask and parameters.
package android.os.olc;

public class ExceptionInfo {
    private long mTime;
    private int mId;
    private int mExceptionLevel;
    private long mAtomicLogs;
    private String mLogParmas;

    public ExceptionInfo() {
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getExceptionLevel() {
        return mExceptionLevel;
    }

    public void setExceptionLevel(int exceptionLevel) {
        mExceptionLevel = exceptionLevel;
    }

    public long getAtomicLogs() {
        return mAtomicLogs;
    }

    public void setAtomicLogs(long atomicLogs) {
        mAtomicLogs = atomicLogs;
    }

    public String getLogParmas() {
        return mLogParmas;
    }

    public void setLogParmas(String logParmas) {
        mLogParmas = logParmas;
    }
}
