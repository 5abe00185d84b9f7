/*
 * Finds the largest tested packet size that reaches a host without fragmentation by running ping
 * processes in parallel, one per candidate size, each with fragmentation forbidden. test runs that
 * search on a background thread against two hosts in turn and posts the first positive result to a
 * Handler. Within one search, every ping thread records a successful size into the shared mMtu
 * under the instance lock and counts down a latch that start waits on. As a result, start returns
 * only after all pings have finished.
 */
package com.cylara.acsdk.helper;

import android.os.Handler;
import android.os.Message;

import com.cylara.acsdk.player.AcsConst;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class MTUTest {
    private static final String TAG = "MTUTest";
    /**
     * Only a "bytes from" line counts as success; the other two end the pattern check for that
     * line, and reading continues.
     */
    private final static List<Pattern> patterns = getPatterns();
    private static boolean mRunning = false;
    private final String mAddress;
    private CountDownLatch barrier;
    private volatile int mMtu;

    public MTUTest(String address) {
        mAddress = address;
    }

    private static List<Pattern> getPatterns() {
        ArrayList<Pattern> patterns = new ArrayList<>();
        patterns.add(Pattern.compile(".*bytes from.*"));
        patterns.add(Pattern.compile(".*Frag needed and DF set.*"));
        patterns.add(Pattern.compile(".*Message too long.*"));
        return patterns;
    }

    public static void test(Handler handler) {
        // Guards against overlapping runs; calls made while a run is in progress are ignored and
        // post nothing.
        if (!mRunning) {
            mRunning = true;

            new Thread(() -> {
                String[] addresses = {"8.8.8.8", "www.baidu.com"};

                for (String address : addresses) {
                    int mtu = new MTUTest(address).start();
                    // Zero means no size got a reply from that host, so the next address is tried.
                    if (mtu > 0) {
                        TraceLog.instance().append(TAG + ":" + address + "," + mtu);
                        // The size travels in arg1 of the message.
                        handler.sendMessage(Message.obtain(null, AcsConst.MSGID_PLAYER_MTU_CHANGED, mtu, 0));
                        break;
                    }
                }
                mRunning = false;
            }).start();
        }
    }

    public int start(int lowMTU, int highMTU, int mtuStep) {
        try {
            // With the defaults, (1490-1300)/5 = 38 sizes, 1490 down to 1305; the low bound itself
            // is not tested. A zero step or a negative count throws, the exception is caught, and
            // start returns 0.
            int countTest = (highMTU - lowMTU) / mtuStep;

            barrier = new CountDownLatch(countTest);

            // one ping thread per size, counting down from highMTU
            for (int i = 0; i < countTest; i++, highMTU -= mtuStep) {
                new Thread(new MTUEntry(highMTU)).start();
            }

            // Waits for every thread, each counting down in its finally block whether or not its
            // ping succeeded.
            barrier.await();
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        // Largest size that got a reply, or 0 if none did.
        return mMtu;
    }

    public int start() {
        return start(1300, 1490, 5);
    }

    public class MTUEntry implements Runnable {

        public final int mtu;

        public MTUEntry(int mtu) {
            this.mtu = mtu;
        }

        @Override
        public void run() {
            Process process = null;
            BufferedReader reader = null;
            try {
                // Subtracting 28 leaves room for the 20-byte IP header and the 8-byte ICMP header,
                // so the packet on the wire is mtu bytes. -M do forbids fragmentation, so oversize
                // packets fail instead of being split.
                String cmd = "ping -c 3 -i 0.2 -W 1 -s " + (mtu - 28) + " -M do " + mAddress;
                Log.info(TAG, "ping " + mAddress + " " + mtu);

                process = Runtime.getRuntime().exec(cmd.split(" "));

                InputStream is = process.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));

                String line;
                while ((line = reader.readLine()) != null) {
                    for (Pattern pattern : patterns) {
                        if (pattern.matcher(line).matches()) {
                            if (line.contains("bytes from")) {
                                Log.info(TAG, line = "address:" + mAddress + ", mtu:" + mtu);
                                // Several threads can succeed at once; the lock keeps the compare
                                // and the write together so only the largest size stays.
                                synchronized (MTUTest.this) {
                                    if (mtu > mMtu) {
                                        mMtu = mtu;
                                    }
                                }
                                return;
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            } finally {
                barrier.countDown();
                FileHelper.safeClose(reader);
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }
}
