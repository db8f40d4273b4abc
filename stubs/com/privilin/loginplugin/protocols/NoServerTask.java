// Stand-in for the sign-in SDK's server requests (login, token, user info, pay): there is no
// account server, so every request ends failed.
package com.privilin.loginplugin.protocols;

import android.content.Context;

import com.privilin.lib.Utils.AsyncTask;
import com.privilin.lib.Utils.TaskResult;

public class NoServerTask extends AsyncTask {
    public NoServerTask(Context context) {
        super(context);
    }

    @Override
    protected TaskResult process(Object data) {
        TaskResult result = TaskResult.failed(null);
        result.desc = "no account server";
        return result;
    }
}
