package com.fentador.qcdzhapp.bean;

import android.os.Environment;

import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.config.Config;

/**
 * Paths and keys shared across the app. SDPATH ends in "/", so callers append file names to it;
 * the FileProvider paths (res/xml/file_paths.xml) cover it.
 */
public class Constant {

    /** Pictures the app takes or makes: photos, the face picture, signature pictures. */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/qcdzhapp/";

    /** Folder DbService copies the dictionary database into. */
    public static final String DATABASE_PATH = QcdzhApplication.getInstance().getDatabasePath("baseDB.db").getParent();

    /** The XinAn CA SDK's app key. */
    public static final String AX_APPKEY = Config.XINAN_APPKEY;
}
