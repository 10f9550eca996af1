/*
 * Loads the law and regulation data from the app's server, with every request going through
 * request(), which parses the {success, msg, data} reply and passes data on as a JSONArray.
 * getLawList fetches the items and then chains getIcons, which sets each item's icon by id before
 * the caller gets the list. A failed icon request still delivers the list, without icons.
 * getLawChildren fetches one item's laws and reports an empty result as a failure. Relative icon
 * and text addresses are made absolute by absolute(), so callers get addresses they can load.
 */
package com.fentador.qcdzhapp.law.dao;

import android.os.Handler;
import android.text.TextUtils;

import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The law and regulation items: the list (flfgqy), their icons (flfgtb) and an item's content
 * (flfgcl).
 */
public class LawModel {

    /**
     * An item (id, name, icon address) or one of its laws (id, title as name, date, text address);
     * absent values are empty.
     */
    public static class LawItem {
        /**
         * Sent as "id" to the child request and used to match icons; because it comes from
         * optString, a missing value is an empty string, not null.
         */
        public String id;
        public String name;
        public String icon;
        public String date;
        public String url;
    }

    /**
     * 法律法规列表, with the icons when the icon request answers (without them otherwise).
     */
    public void getLawList(final MessageCallback<List<LawItem>, String> callback) {
        request(AppUtils.getInstance().getUrl(Api.LAW), new HashMap<>(), new MessageCallback<JSONArray, String>() {
            @Override
            public void success(JSONArray data) {
                final List<LawItem> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object != null) {
                        LawItem item = new LawItem();
                        item.id = object.optString("id");
                        item.name = object.optString("name");
                        list.add(item);
                    }
                }
                // The list is not delivered here. getIcons calls back with it, so the caller gets
                // a single answer after both requests.
                getIcons(list, callback);
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * 法律法规图标: matched to the items by id.
     */
    private void getIcons(final List<LawItem> list, final MessageCallback<List<LawItem>, String> callback) {
        request(AppUtils.getInstance().getUrl(Api.LAW_ICON), new HashMap<>(), new MessageCallback<JSONArray, String>() {
            @Override
            public void success(JSONArray data) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String icon = absolute(object.optString("icon"));
                    for (LawItem item : list) {
                        // One icon entry can match several items that share an id. A later entry
                        // with the same id overwrites an earlier one, and an item with no match
                        // keeps a null icon.
                        if (TextUtils.equals(item.id, object.optString("id"))) {
                            item.icon = icon;
                        }
                    }
                }
                callback.success(list);
            }

            @Override
            public void fail(String msg) {
                // A failed icon request is not an error for the caller: the items already parsed
                // are delivered as they are.
                callback.success(list);
            }
        });
    }

    /**
     * 法律法规子项: the laws of one item, each with its title, date and the address of its text.
     */
    public void getLawChildren(String id, final MessageCallback<List<LawItem>, String> callback) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put("id", id);
        request(AppUtils.getInstance().getUrl(Api.LAW_CHILD), params, new MessageCallback<JSONArray, String>() {
            @Override
            public void success(JSONArray data) {
                List<LawItem> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    if (object != null) {
                        LawItem item = new LawItem();
                        item.id = object.optString("id");
                        item.name = object.optString("title");
                        item.date = object.optString("date");
                        item.url = absolute(object.optString("url"));
                        list.add(item);
                    }
                }
                // An empty array, or one with no objects, counts as a failure, so the caller's
                // success always gets at least one law.
                if (list.isEmpty()) {
                    callback.fail("暂无内容");
                } else {
                    callback.success(list);
                }
            }

            @Override
            public void fail(String msg) {
                callback.fail(msg);
            }
        });
    }

    /**
     * A relative address is on the app's server.
     */
    private String absolute(String address) {
        // An empty address and any address starting with "http" (https included) are kept. For
        // example, "/a/b.pdf" becomes the area server plus PROJECT_NAME plus "/a/b.pdf".
        if (TextUtils.isEmpty(address) || address.startsWith("http")) {
            return address;
        }
        return AppUtils.getInstance().getAppserver(Config.AREA) + Api.PROJECT_NAME + address;
    }

    /**
     * A request whose reply is {success, msg, data: [...]}; the callback gets data.
     */
    private void request(String url, HashMap<String, String> params, final MessageCallback<JSONArray, String> callback) {
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            String value = msg.getData().getString("value");
            LogUtil.e("法律法规：" + value);
            // Any what other than 1 is a failure; the "value" text is shown when present,
            // otherwise a network message.
            if (msg.what != 1) {
                callback.fail(value == null ? "网络异常，请稍后再试" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                JSONArray data = object.optJSONArray("data");
                // The reply counts only if success is true and data is an array. Otherwise the
                // server's msg, or a default, becomes the failure text, and unparsable text fails
                // with its own message.
                if (object.optBoolean("success", false) && data != null) {
                    callback.success(data);
                } else {
                    callback.fail(object.optString("msg", "获取数据失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.fail("数据异常");
            }
            return true;
        }));
    }
}
