/*
 * Records detected speech to disk while passing every voice-detector callback on to an optional
 * inner VadListener. onVoiceStart opens a fresh raw PCM file, onFrame appends audio to it, and
 * onVoiceStop closes it, writes a WAV copy with a 44-byte header and deletes the raw file; onError
 * closes and discards it. setDstPath must be called before the first onVoiceStart, since both file
 * paths are built from the fields it sets.
 */
package com.fenratia.gkid.audio;

import android.text.TextUtils;
import android.util.Log;

import com.fenratia.gkid.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 检测音频并录制的工具，会将文件保存成pcm在内部存储
 */

public class VadRecordFileHelper implements VadListener {

    private static final String TAG = "VadRecordFileHelper";

    /**
     * Open only from onVoiceStart until finishRecord closes it and resets it to null.
     */
    FileOutputStream outputStream = null;
    VadListener listener;
    /**
     * Set by setDstPath(dir, name); the PCM and WAV names share one base and differ only in
     * extension.
     */
    String dstDir;
    String pcmName;
    String wavName;

    /**
     * Forwards first, then ends any open recording without conversion, so each utterance starts
     * from an empty PCM file.
     */
    public void onVoiceStart(float before) {
        if (listener!=null){
            listener.onVoiceStart(before);
        }
        finishRecord(false);
        // Must follow finishRecord, which removes the PCM path at its end; created earlier, the
        // new file would be deleted.
        File file = createFile(dstDir, pcmName);

        try {
            outputStream = new FileOutputStream(file.getAbsoluteFile());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVolume(int volume) {
        if (listener != null) {
            listener.onVolume(volume);
        }
    }

    /**
     * When rename is true the closed PCM file is converted into the WAV path after that path is
     * cleared; in every case the PCM path is then passed to FileUtils.deleteDirectory so the raw
     * file does not outlive the recording.
     */
    private void finishRecord(boolean rename) {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
                if (rename) {
                    FileUtils.deleteDirectory(getWavPath());
                    pcmToWave(getPcmPath(), getWavPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileUtils.deleteDirectory(getPcmPath());
    }

    private void pcmToWave(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = 16000;
        int channels = 1;
        // Header values are fixed at 16 kHz, mono, 16-bit: 16000 × 2 bytes × 1 channel = 32000
        // bytes per second.
        long byteRate = 16000 * 2 * channels;
        byte[] data = new byte[1024];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            // The RIFF size counts the 36 header bytes after its own field plus the audio: one
            // second of 32000 bytes gives 32036.
            totalDataLen = totalAudioLen + 36;
            writeWaveFileHeader(out, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
            int read;
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the 44-byte WAV header, storing each multi-byte field little-endian by masking
     * successive 8-bit shifts.
     */
    private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen,
                                     long totalDataLen, long longSampleRate, int channels, long byteRate)
            throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff); // 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';// WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt ' 块
        header[12] = 'f'; // 'fmt ' ,最后一位空格.
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 4 bytes: size of 'fmt ' chunk
        header[16] = 16; // 格式块长度
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 格式代码 .
        header[20] = 1; // 编码方式 1为PCM格式
        header[21] = 0;
        header[22] = (byte) channels; // 通道数
        header[23] = 0;
        // 采样率，每个通道的播放速度
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 音频数据传送速率,采样率*通道数*采样深度/8
        header[28] = (byte) (byteRate & 0xff);
        // With the line above, byteRate 32000 (0x7D00) becomes bytes 0x00, 0x7D, 0x00, 0x00.
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数/8
        header[32] = 2;
        header[33] = 0;
        // 每个样本的数据位数
        header[34] = 16;
        header[35] = 0;
        // Data块
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        out.write(header, 0, 44);
    }


    /**
     * Removes a plain file sitting at the directory's name, creates the directory and then the
     * file if absent; an existing file is kept and truncated later by the FileOutputStream opened
     * on it.
     */
    private File createFile(String path, String filename) {

        File filePath = null;
        try {
            File destDir = new File(path);
            if (destDir.isFile()) {
                destDir.delete();
            }
            if (!destDir.exists()) {
                //如果文件夹不存在，则创建新的的文件夹
                destDir.mkdirs();
            }
            filePath = new File(path + "/" + filename);
            if (!filePath.exists()) {
                // 文件不存在 则创建文件
                filePath.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    public String getPcmPath() {
        return dstDir + "/" + pcmName;
    }

    public String getWavPath() {
        return dstDir + "/" + wavName;
    }

    /**
     * 设置存储路劲 会生成pcm
     *
     * @param filePath 文件路径
     */
    public void setDstPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "setDstPath: invalid filePath = " + filePath);
            return;
        }
        String dstDir;
        String filename;
        // Splits at the last slash: "/data/rec/a.wav" gives directory "/data/rec" and name
        // "a.wav"; a trailing slash uses the whole path as the directory with the name "default";
        // a path with no slash goes under "/".
        int index = filePath.lastIndexOf("/");
        if (index == filePath.length() - 1) {
            dstDir = filePath;
            filename = "default";
        } else if (index <= 0) {
            dstDir = "/";
            filename = filePath;
        } else {
            dstDir = filePath.substring(0, index);
            filename = filePath.substring(index + 1);
        }
        setDstPath(dstDir, filename);
    }

    public void setDstPath(String dstDir, String filename) {
        if (TextUtils.isEmpty(dstDir) || TextUtils.isEmpty(filename)) {
            Log.e(TAG, "setDstPath() invalid para: dstDir = [" + dstDir + "], filename = [" + filename + "]");
            return;
        }
        // Only ".wav" is stripped: "a.wav" gives a.pcm and a.wav, while "a.mp3" gives a.mp3.pcm
        // and a.mp3.wav.
        if (filename.endsWith(".wav")) {
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        this.dstDir = dstDir;
        this.pcmName = filename + ".pcm";
        this.wavName = filename + ".wav";
    }

    public void setListener(VadListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the inner listener's return value; a failed write, including one with no stream
     * open, is caught and printed and that frame is lost.
     */
    @Override
    public boolean onFrame(byte[] data, int len) {
        if (listener != null) {
            listener.onFrame(data, len);
        }
        try {
            outputStream.write(data, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always asks the detector to keep running.
        return true;
    }

    @Override
    public void onVoiceStop() {
        if (listener != null) {
            listener.onVoiceStop();
        }
        finishRecord(true);
    }

    /**
     * Discards the unfinished recording; no WAV is produced.
     */
    public void onError(Exception exception) {
        if (listener!=null){
            listener.onError(exception);
        }
        finishRecord(false);
    }
}
