/*
 * Installed as a thread's uncaught-exception handler, it decides whether a crash must end the app
 * and, if so, sends the user to the home screen and kills the process. uncaughtException sets a
 * shared static flag, asks shouldKill, and in its finally block either kills the process or clears
 * the flag so later crashes are handled again. shouldKill spares the process only for two known
 * root causes on non-main threads, found through getRootCause, and returnToHome picks which
 * launcher to open.
 */
package com.ixsatra.sports.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ixsatra.sports.app.AppApplication;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static and volatile so that every instance and thread sees it; while it is true, further
     * uncaught exceptions are ignored.
     */
    private volatile static boolean handlingCrash = false;

    // 系统默认的UncaughtException处理类
    Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    // 当有未捕获的异常时，该函数会被调用
    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {

        // A second crash during handling returns at once, so the kill path cannot run twice or
        // start a second home launch.
        if (handlingCrash) {
            return;
        }
        handlingCrash = true;

        // Starts as true, so if anything before shouldKill throws, the catch swallows it and the
        // finally block still kills the process.
        boolean needKill = true;
        try {

            String throwable2String = throwable.toString();

            // 判断是否需要结束进程
            needKill = shouldKill(thread, throwable);

            throwable.printStackTrace();

            if (throwable2String.contains("java.lang.NoClassDefFoundError")
                || throwable2String.contains("java.lang.ClassNotFoundException"))
            {
                // 类加载相关异常不做额外处理
            }
        } catch (Throwable ignore) {
            //ignore
        } finally {
            // This is in finally so the kill-or-reset decision runs even when reading or printing
            // the throwable fails.
            if (needKill) {
                // 如果发生异常,则返回到桌面
                returnToHome();
                android.os.Process.killProcess(android.os.Process.myPid());
                // Exit status 10 is passed to System.exit after the process has been sent its kill
                // signal.
                System.exit(10);
            } else {
                // The process survives, so the flag is cleared to let a later crash be handled.
                handlingCrash = false;
            }
        }
    }

    // 判断该异常发生后是否需要马上停止进程，还是可以继续运行
    // 非主线程中 finalize() 超时或 ANRAppManager.dumpMessageHistory 缺失引起的异常不结束进程
    private static boolean shouldKill(Thread thread, Throwable throwable) {
        // Both default to true: if the main-looper check throws, the thread counts as the UI
        // thread and the process is killed.
        boolean isUIThread = true;
        boolean needKill = true;
        try {
            isUIThread = thread == Looper.getMainLooper().getThread();
        } catch (Throwable ignore) {
        }
        if (!isUIThread) {
            try {

                Throwable rootCause = getRootCause(throwable);
                String rootCauseExceptionMesssage = rootCause.getLocalizedMessage();
                // Survives only for a TimeoutException whose message contains ".finalize() timed
                // out after", or a NoSuchMethodError naming ANRAppManager.dumpMessageHistory.
                // Either check needs a non-null message.
                if (rootCause instanceof TimeoutException && rootCauseExceptionMesssage != null
                    && rootCauseExceptionMesssage.contains(".finalize() timed out after")) {
                    needKill = false;
                } else if (rootCause instanceof NoSuchMethodError && rootCauseExceptionMesssage != null
                           && rootCauseExceptionMesssage.contains("android.app.ANRAppManager.dumpMessageHistory")) {
                    needKill = false;
                }
            } catch (Throwable ignore) {
            }
        }

        return needKill;
    }

    // 返回最底层的Cause
    private static Throwable getRootCause(Throwable rootCause) {
        // Follows getCause until it is null; for a RuntimeException caused by a TimeoutException,
        // the result is the TimeoutException. A null argument returns null.
        Throwable tempRootCause = rootCause;// 最底层的Throwable
        while (tempRootCause != null && tempRootCause.getCause() != null) {
            tempRootCause = tempRootCause.getCause();
        }
        return tempRootCause;
    }

    private void returnToHome() {
        // 如果发生异常,则返回到桌面
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = AppApplication.getInstance().getPackageManager();
        List<ResolveInfo> launcherInfos = pm.queryIntentActivities(i, 0);

        // Prefers the launcher that is marked as the default and stops at the first match; an
        // entry whose fields throw is skipped.
        boolean defaultDone = false;
        if (launcherInfos != null) {
            for (ResolveInfo resolveInfo : launcherInfos) {
                try {
                    if (resolveInfo.isDefault) {
                        defaultDone = true;
                        i.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        break;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        // If no launcher is marked default, the first one found is used. If the list is empty, no
        // class is set and the implicit HOME intent is sent as it is.
        if (!defaultDone && launcherInfos != null && launcherInfos.size() > 0)// 如果默认launcher找不到，则选择第一个launcer
        {
            i.setClassName(launcherInfos.get(0).activityInfo.packageName, launcherInfos.get(0).activityInfo.name);
        }
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        AppApplication.getInstance().startActivity(i);
    }
}
