package com.fentador.qcdzhapp.web.present;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.nanchen.compresshelper.CompressHelper;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebViewActivity's presenter. Uploads go to serverUrl + PROJECT_NAME + the page's uploadUrl;
 * dictionary look-ups read the SQLite copy DbService makes at DATABASE_PATH/baseDB.db.
 */
public class WebPresentImpl implements WebPresent {

    private WebViewActivity view;

    public WebPresentImpl(WebViewActivity view) {
        this.view = view;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void upLoadFile(HashMap<String, String> h5Params, ArrayList<String> paths) {
        if (view == null) return;
        String uploadUrl = h5Params.get("uploadUrl");
        if (TextUtils.isEmpty(uploadUrl)) {
            view.upLoadStatus(false, "上传地址缺失");
            return;
        }
        String url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + uploadUrl;
        int maxSize = SystemUtil.getSharedInt("max_image_size", 1024 * 600);
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                view.upLoadStatus(false, "文件不存在：" + file.getName());
                return;
            }
            String name = file.getName().toLowerCase();
            // only pictures are shrunk, to 720 px wide, as IDCardUploadActivity does
            if (file.length() > maxSize && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                file = new CompressHelper.Builder(view).setMaxWidth(720.0f).setQuality(100).build().compressToFile(file);
            }
            files.add(file);
        }
        // a copy: the activity reuses its map for the page's next call while this one uploads
        HashMap<String, String> fields = new HashMap<>(h5Params);
        view.showDialog("文件上传中");
        AppUtils.getInstance().upLoadFile(view, url, files, fields, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (view == null) return;
                switch (msg.what) {
                    case 1:
                        view.dismissDialog();
                        view.upLoadStatus(true, msg.getData().getString("value"));
                        break;
                    case 2:
                        LogUtil.e("文件上传进度：" + msg.getData().getFloat("progress"));
                        break;
                    default:
                        view.dismissDialog();
                        String value = msg.getData().getString("value");
                        view.upLoadStatus(false, TextUtils.isEmpty(value) ? "文件上传失败" : value);
                        break;
                }
            }
        });
    }

    /**
     * Every parameter named like a column of the table filters by equality (method and table
     * themselves never do); other parameters are ignored. Each row is an object of column name to
     * value. Gson writes ' as \u0027 and the backslashes are doubled, so the text passes through
     * the single-quoted JS string unchanged.
     */
    @Override
    public String queryDatabase(HashMap<String, String> params) throws Exception {
        String table = params.get("table");
        if (TextUtils.isEmpty(table)) {
            throw new IllegalArgumentException("缺少字典表名");
        }
        File dbFile = new File(Constant.DATABASE_PATH + "/baseDB.db");
        if (!dbFile.exists()) {
            throw new FileNotFoundException("字典库不存在：" + dbFile.getPath());
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            List<String> columns = new ArrayList<>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                int nameIndex = info.getColumnIndexOrThrow("name");
                while (info.moveToNext()) {
                    columns.add(info.getString(nameIndex));
                }
            } finally {
                info.close();
            }
            if (columns.isEmpty()) {
                throw new IllegalArgumentException("字典表不存在：" + table);
            }

            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table));
            List<String> args = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                if ("method".equals(key) || "table".equals(key) || entry.getValue() == null || !columns.contains(key)) {
                    continue;
                }
                sql.append(args.isEmpty() ? " WHERE " : " AND ").append(quote(key)).append(" = ?");
                args.add(entry.getValue());
            }

            JsonArray rows = new JsonArray();
            Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            try {
                String[] names = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    JsonObject row = new JsonObject();
                    for (int i = 0; i < names.length; i++) {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.addProperty(names[i], cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.addProperty(names[i], cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row.addProperty(names[i], cursor.getString(i));
                                break;
                            default:
                                row.add(names[i], JsonNull.INSTANCE);
                                break;
                        }
                    }
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
            return new Gson().toJson(rows).replace("\\", "\\\\");
        } finally {
            db.close();
        }
    }

    /**
     * An SQL identifier in double quotes, so a table or column name can't change the statement.
     */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void destroy() {
        if (view != null) {
            view = null;
        }
    }
}
