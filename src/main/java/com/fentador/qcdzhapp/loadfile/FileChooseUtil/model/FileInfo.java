/*
 * Holds one file's name, absolute path, length and last-modified time, taken when it is built from
 * a File, and carries them through an intent as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, two strings then two longs, or the values land in
 * the wrong fields.
 */
package com.fentador.qcdzhapp.loadfile.FileChooseUtil.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file picked in ChooseFileActivity, handed back in the result extra "file_data_list".
 */
public class FileInfo implements Parcelable {

    private String file_name;
    private String file_path;
    /**
     * Length in bytes, as File.length gives it; 0 for a file that does not exist.
     */
    private long file_size;
    /**
     * Last-modified time in milliseconds since the epoch; 0 when File.lastModified cannot tell.
     */
    private long time;

    public FileInfo(File file) {
        this.file_name = file.getName();
        this.file_path = file.getAbsolutePath();
        this.file_size = file.length();
        this.time = file.lastModified();
    }

    protected FileInfo(Parcel in) {
        file_name = in.readString();
        file_path = in.readString();
        file_size = in.readLong();
        time = in.readLong();
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public long getFile_size() {
        return file_size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file_name);
        dest.writeString(file_path);
        dest.writeLong(file_size);
        dest.writeLong(time);
    }
}
