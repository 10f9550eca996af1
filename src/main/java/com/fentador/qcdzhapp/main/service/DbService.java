/*
 * Copies the bundled database asset into the folder named by Constant.DATABASE_PATH, as baseDB.db,
 * when that file is missing or its length differs from the asset's. Runs as an IntentService, so
 * onHandleIntent works off the main thread and the intent itself is not read. A finished copy sets
 * the shared flag "initBaseDataBase".
 */
package com.fentador.qcdzhapp.main.service;

import android.app.IntentService;
import android.content.Intent;
import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbService extends IntentService {
    private static final String TAG = "DbService";
    public DbService() {
        super("dbService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        InputStream in = null;
        FileOutputStream out = null;
        String path = Constant.DATABASE_PATH;
        // The target name differs from the asset name: the asset is baseDatabase.db and the copy
        // is baseDB.db.
        File dataFile = new File(path + "/baseDB.db");
        QcdzhApplication app = QcdzhApplication.getInstance();
        try {
            in = app.getAssets().open("baseDatabase.db");

            // available() on the asset stream gives the byte count used as the expected size; the
            // file on storage counts as valid only when its length equals it exactly.
            long dbLength = in.available();//数据库大小
            Logger.e("数据库大小：%s",dbLength);
            if (dataFile.exists()) {
                long dbSDLength = dataFile.length();
                Logger.e("SD卡中数据库大小：%s",dbSDLength);
                if (dbLength != dbSDLength) {
                    Logger.e("数据库已经存在，但是大小不正确");
                    // Deleted once; a file that stays is overwritten below, or the copy fails.
                    dataFile.delete();
                } else {
                    Logger.e("数据库已存在，大小也OK");
                    // Returning here skips both the copy and the flag write, but the finally block
                    // still closes the input stream.
                    return;
                }
            } else {
                File dbPathFold = new File(path);
                // Without the directory the copy below fails.
                if (!dbPathFold.exists()) {
                    dbPathFold.mkdirs();
                }
            }

            out = new FileOutputStream(dataFile);
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of stream, so the loop writes 1024-byte chunks until then.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            out.close();
            in.close();
            LogUtil.e("数据库复制完成!");
            // Set only after every byte is written. A failed copy leaves the flag unchanged, and a
            // partial file is deleted on the next run because its length differs.
            SystemUtil.setSharedBoolean("initBaseDataBase",true);

        } catch (IOException e) {
            LogUtil.e("数据库复制失败");
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
