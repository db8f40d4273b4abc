// Stand-in for the phone maker's UI-first scheduling service interface.
package com.oplus.uifirst;

public interface IOplusUIFirstManager {
    void setSchedAssistScene(String scene);

    void setBinderThreadUxFlag(int pid, int value);

    void setUxThreadValue(int pid, int tid, String value);
}
