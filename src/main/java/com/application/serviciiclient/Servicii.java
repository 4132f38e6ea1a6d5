/*
 * At startup, installs a process-wide handler for uncaught exceptions. The handler logs the stack
 * trace and starts an activity by a custom action, with the trace in the "error" extra that
 * SendLogActivity reads. It then passes the exception on to the default handler that was installed
 * before.
 */
package com.application.serviciiclient;

import Utils.Utils_2;

import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Servicii extends MultiDexApplication {

    public static final String PREFS_NAME = "LoginStore";
    Utils_2 utils = new Utils_2();
    private StringWriter stringWriter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous handler is captured before being replaced, so the normal crash handling can
        // still run afterwards.
        final Thread.UncaughtExceptionHandler defHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            public void uncaughtException(Thread thread, Throwable e) {
                try {

                    stringWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(stringWriter));
                    Log.e("Error: ", stringWriter.toString());

                    Intent intent = new Intent();
                    intent.setAction("com.application.helpnhome_user.SEND_LOG");
                    // Starting an activity from the Application context, which is not an Activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("error", stringWriter.toString());
                    startActivity(intent);
                } finally {
                    // Running in finally makes the previous handler run even if logging or
                    // startActivity throws.
                    defHandler.uncaughtException(thread, e);
                }
            }
        });
    }
}
