/*
 * Runs each shell command on its own new thread through Shell.shExec and waits on one latch sized
 * to the command count, either with a timeout or without one. The latch is made in the constructor
 * and never reset, so a second call to run does not wait. Threads still running after a timeout
 * keep going in the background.
 */
package com.cylara.utils;

import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConcurrentShellTask
{
    private final List<String> commands;
    private final CountDownLatch latch;

    public ConcurrentShellTask(List<String> shellCommands)
    {
        commands = shellCommands;

        // An empty list gives a count of 0, so run returns at once.
        latch = new CountDownLatch(commands.size());
    }

    public static class ShellRunnable implements Runnable
    {
        private final String command;
        private final CountDownLatch latch;

        public ShellRunnable(String los, CountDownLatch oCountDownLatch)
        {
            command = los;
            latch = oCountDownLatch;
        }

        @Override
        public void run()
        {
            Log.debug("ConcurrentShellTask", command);
            Shell oShell = new Shell();
            oShell.shExec(command);

            // Reached only when shExec returns normally; if it throws, the count stays above zero
            // and run waits until its timeout, or forever without one.
            latch.countDown();
        }
    }

    public void run(long timeoutMillis)
    {
        long start = SystemClock.uptimeMillis();
        try
        {
            for (String loSubTask : commands)
            {
                Thread loSubThread = new Thread(new ShellRunnable(loSubTask, latch));
                loSubThread.start();
            }

            //só vai liberar depois que todos os checkpoints forem atingidos
            if (timeoutMillis > 0)
                latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            else
                latch.await();
        }
        catch (Exception e)
        {
            Log.error("ConcurrentShellTask", e.toString());
            e.printStackTrace();
        }
        finally
        {
            // Logs the command count and the elapsed uptime in milliseconds, whether or not the
            // wait finished.
            Log.info("ConcurrentShellTask", "" + commands.size() + "" + (SystemClock.uptimeMillis() - start));
        }
    }
}
