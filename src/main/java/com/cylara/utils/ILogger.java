/*
 * Writes formatted log lines from any thread to one background HandlerThread, which either appends
 * them to a local file or frames them over a filesystem-namespace LocalSocket. debug, info, warn
 * and error format a line in logLine and post it as a message. handleMessage, implemented by
 * FileLogger or NbcLogger, runs on the logger thread and owns outputStream, optional per-line
 * encryption through mCipher plus Base64, and time-based rotation driven by mPeriod and dueTick.
 * clearFiles and getSortedFiles prune rotated files to mMaxfiles, and close stops the thread and
 * drops lines still queued.
 */
package com.cylara.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.crypto.Cipher;

public abstract class ILogger implements ILog,Handler.Callback{
    public final File mDir;
    public final String mName;
    /**
     * Rotation period in milliseconds of uptime; 0 or less disables rotation, so one file named
     * mName is used.
     */
    public final long mPeriod;
    /**
     * Only read by clearFiles, which the loggers here call only when rotating.
     */
    public final int mMaxfiles;
    private final HandlerThread thread;
    private Handler handler;
    /**
     * Opened lazily by handleMessage; null means the next message reopens the file (FileLogger) or
     * reconnects (NbcLogger).
     */
    public OutputStream outputStream;
    public final Cipher mCipher;
    private final String tag;
    /**
     * Uptime in ms at which the current file is rotated; stays 0 until a rotated file is first
     * opened, which keeps the rotation checks off.
     */
    public long dueTick;
    private final int pid = android.os.Process.myPid();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private static final byte[] NEWLINE_BYTES = "\n".getBytes();

    /**
     * Returns the files in dir whose whole name matches regex, newest lastModified first, or null
     * when listFiles cannot list dir, for example if it is not a directory.
     */
    public static File[] getSortedFiles(File dir,final String regex){
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.matches(regex);
            }
        });

        // 按最后修改时间降序排序（新文件在前）
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Arguments are swapped so larger timestamps sort first, making index 0 the
                    // newest file.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }
        return files;
    }

    public static byte[] getNewlineBytes(){
        return NEWLINE_BYTES;
    }

    public static class FileLogger extends ILogger{
        private long writeCount;
        /**
         * One file, no rotation: maxfiles 1, period 0.
         */
        public FileLogger(Cipher cipher,String name){this(cipher,name,1,0);}

        public FileLogger(Cipher cipher,String name,int maxfiles,long period){
            super("FileLogger",cipher,name,maxfiles,period);
        }
        /**
         * With rotation on, prunes old files first, then names the file from mName split at dots,
         * so app.log becomes app_MM-dd_HH-mm-ss.log with the current time; mName needs a dot, or
         * names[1] throws and the catch returns null. Pruning runs before the new file exists, so
         * up to mMaxfiles older files plus the new one remain. FileOutputStream without append
         * truncates an existing file of the same name.
         */
        private OutputStream openOutputStream(){
            OutputStream os = null;
            try {
                if(mPeriod > 0){
                    String [] names = mName.split("\\.");
                    clearFiles();
                    SimpleDateFormat df = new SimpleDateFormat("MM-dd_HH-mm-ss");
                    os  = new FileOutputStream(new File(mDir, names[0] + "_" + df.format(new Date()) + "." + names[1]));
                }else{
                    os  = new FileOutputStream(new File(mDir, mName));
                }
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
            // dueTick is set only after a successful open, so a failed open schedules no rotation.
            if(mPeriod > 0){
                dueTick = SystemClock.uptimeMillis() + mPeriod;
            }
            return os;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                if(outputStream == null){
                    outputStream = openOutputStream();
                }
                if(outputStream != null){
                    // getBytes uses the platform default charset.
                    byte[] bytes = ((String)msg.obj).getBytes();
                    if(null == mCipher)
                        outputStream.write(bytes);
                    else{
                        // Each line is encrypted on its own with doFinal, then Base64 without line
                        // breaks; the explicit newline is needed because the line's own trailing
                        // newline is inside the ciphertext, so records still end one per line.
                        byte[] result = mCipher.doFinal(bytes);
                        bytes = android.util.Base64.encode(result, android.util.Base64.NO_WRAP);
                        outputStream.write(bytes);
                        outputStream.write(getNewlineBytes());
                    }
                    // Rotation is checked after the write, so the line that crosses dueTick still
                    // goes to the old file and the next line starts the new one.
                    if(mPeriod > 0 && dueTick > 0 && SystemClock.uptimeMillis() >= dueTick){
                        FileHelper.safeClose(outputStream);
                        outputStream = openOutputStream();
                    }
                    writeCount++;
                    //writeCount为每16条刷新一次
                    if((writeCount & 15) == 0){
                        writeCount = 0;
                        outputStream.flush();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                FileHelper.safeClose(outputStream);
                outputStream = null;
            }
            // Returning true tells Handler the message was handled.
            return true;
        }
    }

    /**
     * Sends lines over a LocalSocket to another process instead of writing files: each connection
     * starts with a handshake, then a frame naming the log file, then one frame per line. Every
     * frame starts with a 6-byte big-endian header, a 2-byte type code and a 4-byte length equal
     * to the payload bytes plus 4. Subclasses supply genToken and may override canOpenFile.
     */
    public static abstract class NbcLogger extends ILogger{
        private LocalSocket socket;
        private final String socketName;
        public NbcLogger(Cipher cipher,String name,String socketName){this(cipher,name,1,0,socketName);}

        public NbcLogger(Cipher cipher,String name,int maxfiles,long period,String socketName){
            super("NbcLogger",cipher,name,maxfiles,period);
            this.socketName = socketName;
        }

        @Override
        public void close() {
            super.close();
            FileHelper.safeClose(socket);
            socket = null;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try{
                if(socket == null){
                    socket = connectSocket(socketName);
                    if(socket != null){
                        outputStream = socket.getOutputStream();
                        if (canOpenFile())
                            sendFilename(createLogFile());
                    }
                }
                if(outputStream != null){
                    byte[] bytes = ((String)msg.obj).getBytes();
                    if(null == mCipher)
                        writeRecord(bytes,false);
                    else{
                        byte[] result = mCipher.doFinal(bytes);
                        writeRecord(android.util.Base64.encode(result, android.util.Base64.NO_WRAP),true);
                    }
                    // Rotation sends the sendHeartbeat frame and then a new path; it needs
                    // canOpenFile true, and dueTick is set only by createLogFile, so without
                    // rotation it never fires.
                    if(mPeriod > 0 && dueTick > 0 && canOpenFile() && SystemClock.uptimeMillis() >= dueTick){
                        sendHeartbeat();
                        sendFilename(createLogFile());
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                FileHelper.safeClose(outputStream);
                FileHelper.safeClose(socket);
                outputStream = null;
                socket = null;
            }
            return true;
        }

        /**
         * Returning false from an override sends lines with no filename frame, which also leaves
         * rotation off.
         */
        public boolean canOpenFile() { return true;}

        /**
         * Computes the path only; no file is created here, the peer receives it through
         * sendFilename. Naming and pruning follow FileLogger.openOutputStream, and dueTick
         * restarts for each rotated name.
         */
        private File createLogFile(){
            File logfile = null;
            if(mPeriod > 0){
                String [] names = mName.split("\\.");
                clearFiles();
                SimpleDateFormat df = new SimpleDateFormat("MM-dd_HH-mm-ss");
                logfile = new File(mDir, names[0] + "_" + df.format(new Date()) + "." + names[1]);
                dueTick = SystemClock.uptimeMillis() + mPeriod;
            }else
                logfile = new File(mDir, mName);
            return logfile;
        }

        /**
         * Frames one record with type 105. Example: a 10-byte plaintext gives length field 14 and
         * 16 bytes on the wire; a 10-byte Base64 record gives 15, the extra byte counting the
         * newline written after it.
         */
        private void writeRecord(byte[] bytes,boolean isEncrypt) throws IOException {
            byte[] header = new byte[6];
            Mem.writeShort((short)105,header,0,ByteOrder.BIG_ENDIAN);
            if(isEncrypt) {
                Mem.writeInt(bytes.length + 5, header, 2, ByteOrder.BIG_ENDIAN);
                outputStream.write(header);
                outputStream.write(bytes);
                outputStream.write(getNewlineBytes());
            }else{
                Mem.writeInt(bytes.length + 4, header, 2, ByteOrder.BIG_ENDIAN);
                outputStream.write(header);
                outputStream.write(bytes);
            }
        }

        /**
         * Header-only frame of type 104 whose length 4 means an empty payload.
         */
        private void sendHeartbeat() throws IOException {
            byte[] header = new byte[6];
            Mem.writeShort((short)104,header,0,ByteOrder.BIG_ENDIAN);
            Mem.writeInt(4,header,2,ByteOrder.BIG_ENDIAN);
            outputStream.write(header);
        }

        /**
         * Frame of type 103 whose payload filename=<path> is shifted by applyOffsets before
         * sending.
         */
        private void sendFilename(File file) throws IOException {
            String filename = "filename=" + file.getPath();
            int length = filename.length();
            byte[] bytes = new byte[length + 6];
            final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
            Mem.writeShort((short)103,bytes,0,byteOrder);
            Mem.writeInt(length + 4,bytes,2,byteOrder);
            System.arraycopy(filename.getBytes(),0,bytes,6,filename.length());
            applyOffsets(bytes,6,length);
            outputStream.write(bytes);
        }

        public abstract String genToken(String session);
        /**
         * Opens the socket at a filesystem-namespace path and performs the handshake: sends a type
         * 101 frame whose payload ver=1&session=<128 random chars>&token=<genToken(session)> is
         * shifted by applyOffsets, reads up to 6 bytes of reply into the same buffer, and keeps
         * the socket only if the reply type is 102. Returns null on refusal or error, leaving
         * handleMessage without a stream.
         */
        private LocalSocket connectSocket(String name){
            LocalSocket socket = null;
            try{
                String session = Tools.randomString(128);
                String token = genToken(session);
                String message = "ver=1&session=" + session + "&token=" + token;
                int length = message.length();
                byte[] bytes = new byte[length + 6];
                final ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
                Mem.writeShort((short)101,bytes,0,byteOrder);
                Mem.writeInt(length + 4,bytes,2,byteOrder);
                System.arraycopy(message.getBytes(),0,bytes,6,message.length());
                ILogger.NbcLogger.applyOffsets(bytes,6,length);
                socket = new LocalSocket();
                socket.connect(new LocalSocketAddress(name, LocalSocketAddress.Namespace.FILESYSTEM));
                socket.getOutputStream().write(bytes);
                socket.getInputStream().read(bytes,0,6);
                if(Mem.readShort(bytes,0,byteOrder) != 102){
                    FileHelper.safeClose(socket);
                    socket = null;
                }
            }catch (Exception e){
                e.printStackTrace();
                FileHelper.safeClose(socket);
                socket = null;
            }
            return socket;
        }

        // Shifts each payload byte by 24 (even positions) or 32 (odd positions)
        private static void applyOffsets(byte[] bytes,int offset,int length) {
            int mask;
            for(int i =0;i<length;i++){
                mask = ((i & 1) == 1) ? 32 : 24;
                // Addition on a byte wraps modulo 256, so 'b' (98) at an odd position becomes 130,
                // stored as -126.
                bytes[offset + i] += mask;
            }
        }

    }
    /**
     * Splits name into parent directory and file name; a name with no directory part leaves mDir
     * null. Starts a HandlerThread named by tag and binds a Handler with this as callback, so
     * every logLine message reaches the subclass handleMessage on that one thread, in order.
     */
    public ILogger(String tag,Cipher cipher,String name,int maxfiles,long period) {
        File f= new File(name);
        this.tag = tag;
        mCipher = cipher;
        mDir = f.getParentFile();
        mName = f.getName();
        mMaxfiles = maxfiles;
        mPeriod = period;
        thread = new HandlerThread(tag);
        thread.start();
        handler = new Handler(thread.getLooper(),this);
    }

    public void clearFiles(){
        // Builds the pattern for rotated names: app.log becomes app_.*_.*.log, matching
        // app_MM-dd_HH-mm-ss.log but not the unrotated app.log; the dot left in the replacement
        // matches any character.
        String regex = mName.replace(".", "_.*_.*.");
        File[] files = ILogger.getSortedFiles(mDir, regex);
        // 删除超出数量限制的旧文件
        if (files != null && files.length > mMaxfiles) {
            // Files are newest first, so deleting from the end down to index mMaxfiles keeps the
            // newest mMaxfiles; with 5 files and mMaxfiles 3, indices 4 and 3 are deleted.
            for (int i = files.length - 1; i >= mMaxfiles; i--) {
                files[i].delete();
            }
        }
    }

    /**
     * Quitting the thread and removing queued messages discards lines not yet written; nulling
     * handler turns later log calls into no-ops.
     */
    public void close() {
        thread.quit();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        FileHelper.safeClose(outputStream);
        outputStream = null;
    }

    @Override
    public void debug(String tag, String msg) {
        logLine("D", tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        logLine("E", tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        logLine("I", tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        logLine("W", tag, msg);
    }

    // synchronized: the shared dateFormat is not safe for use by two threads at once.
    private synchronized void logLine(String level,String tag,String msg){
        if(handler != null){
            // myTid is read here on the calling thread because handleMessage runs on the logger
            // thread; a line reads as MM-dd HH:mm:ss.SSS, pid, tid, level letter, then tag: msg
            // and a newline.
            final String line = String.format("%s %d %d %s %s: %s\n",dateFormat.format(new Date()),pid,android.os.Process.myTid(),level,tag, msg);
            // what is 1 and obj carries the line that handleMessage casts back to String.
            handler.sendMessage(Message.obtain(null,1,line));
        }

    }

}
