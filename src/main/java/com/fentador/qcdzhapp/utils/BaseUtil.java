/*
 * Static helpers for an Android app, reached through the one BaseUtil instance that getInstance
 * creates on first use. Helpers cover size and duration text, random strings, screen metrics and
 * dp, px and sp conversion, date parsing and formatting, regex checks of user input, coloured text
 * spans, asset and file reading, and a device id stored through SystemUtil. The methods are
 * independent of each other except for the overloads, which pass default patterns or flags down to
 * the full versions.
 */
package com.fentador.qcdzhapp.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;

import com.fentador.qcdzhapp.base.QcdzhApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 类简述:项目工具类
 */

public class BaseUtil {

    /**
     * Set by getInstance on its first call and returned on every later call; the constructor is
     * private, so this is the only instance.
     */
    private static BaseUtil util;

    private BaseUtil() {

    }

    public static BaseUtil getInstance() {
        if (util == null) {
            util = new BaseUtil();
        }
        return util;
    }

    /**
     * 转换文件大小
     */
    public String getSize(long fileLength) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Picks the largest unit whose threshold the length reaches and formats with two decimals,
        // for example 1536 gives "1.50K" and 500 gives "500B" with no decimals.
        return fileLength < 1024 ? fileLength + "B"
                : fileLength < 1024 * 1024 ? df.format(fileLength / 1024f)
                + "K"
                : fileLength < 1024 * 1024 * 1024 ? df.format(fileLength
                / 1024f / 1024f) + "M" : df.format(fileLength
                / 1024f / 1024f / 1024f)
                + "G";
    }

    /**
     * 过滤掉字符串中的非汉字内容
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^\u4E00-\u9FA5]"; // 只保留中文
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 获取毫秒的字符模式
     */
    public String getDuration(long ms) {
        // Uses the short unit letters h, m, s and ms.
        return getDuration(ms, false);
    }

    /**
     * 获取毫秒的字符模式
     */
    public String getDuration(long ms, boolean isChinese) {
        String duration = "";
        String hTime = isChinese ? "小时" : "h";
        String mTime = isChinese ? "分钟" : "m";
        String sTime = isChinese ? "秒" : "s";
        String msTime = isChinese ? "毫秒" : "ms";
        // Each branch shows whole units only, truncated by integer division: 90500 gives "1m30s"
        // and 3723000 gives "1h2m3s". For 24 hours or more no branch matches and the empty string
        // is returned.
        if (ms < 1000) {
            duration = ms + msTime;
        } else if (ms < 60000) {
            duration = ms / 1000 + sTime;
        } else if (ms < 3600000) {
            duration = ms / 60000 + mTime + ms % 60000 / 1000 + sTime;
        } else if (ms < 24 * 3600000) {
            duration = ms / 3600000 + hTime + ms % 3600000 / 60000 + mTime
                    + ms % 3600000 % 60000 / 1000 + sTime;
        }
        return duration;
    }

    /**
     * 获取随机数
     */
    public String getRandomString(int length) {
        String key = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Draws each character independently from the 62-character alphabet, so length 0 or less
        // returns an empty string.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++)
            builder.append(key.charAt(random.nextInt(key.length())));
        return builder.toString();
    }

    /**
     * 获取固定位数的整型随机数
     */
    public String getRandomInt(int length) {
        String key = "0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        // Leading zeros are kept because digits are appended as characters, so length 4 can give
        // "0071".
        for (int i = 0; i < length; i++)
            builder.append(key.charAt(random.nextInt(key.length())));
        return builder.toString();
    }


    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕像素密度
     */
    public float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取屏幕dpi
     */
    public int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 隐藏键盘
     */
    public void hideInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard against the window token of the decor view, so it works whichever
        // view has focus.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 价格格式化
     */
    public String formatMoney(String value) {
        // The value must be a number as Double.parseDouble reads it, or that call throws; "3.5"
        // becomes "3.50".
        return new DecimalFormat("0.00").format(Double.parseDouble(value));
    }

    /**
     * 获取对应时间
     */
    public long getTime(String time) {
        return getTime(time, "yyyy年MM月dd日");
    }

    /**
     * 获取指定时间
     */
    public long getTime(String time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        long returnTime = 0;
        try {
            // A string that does not fit the pattern is caught here, so the method returns 0
            // rather than throwing.
            returnTime = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnTime;
    }

    public String getStrTime(long time) {
        // Default pattern matches the one getTime(String) parses, so text produced here can be
        // read back there.
        return getStrTime(time, "yyyy年MM月dd日");
    }

    public String getStrTime(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        return format.format(time);
    }

    /**
     * 时间格式化
     */
    public String getDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        return format.format(time);
    }

    public long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The size comes from the stream's available() count, not from the file's
                // metadata; a missing file or a failed open leaves it at 0.
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.e("文件不存在");
        }
        return size;
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimension resource by name; when it is not found the id is 0
        // and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android"); //获取status_bar_height资源的ID
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);//根据资源ID获取像素尺寸
        }
        return result;
    }

    /**
     * 根据手机的分辨率从 dp 的单位转成为 px(像素)
     */
    public int dip2px(int dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 and becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位转成为 dp
     */
    public int px2dip(int pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位转成为 sp
     */
    public int px2sp(int pxValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which includes the user's font size setting, so sp results differ
        // from the dp ones when that setting is changed.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位转成为 px(像素)
     */
    public int sp2px(int spValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 验证手机格式
     */
    public boolean isPhone(String number) {
        if (number == null) {
            return false;
        }
        // Eleven digits with a leading 1, for example "13800000000"; spaces, "+" or a country code
        // make it fail.
        String telRegex = "[1][0-9]" + "{10}";// 第1位为数字1，其后为10位0-9的数字
        return Pattern.compile(telRegex).matcher(number).matches();
    }

    /**
     * 验证密码才用字母和数字的组合规则，长度大于等于6位，小于等于16位
     */
    public boolean isPassword(String password) {
        // Letters and digits only, 6 to 16 characters; any symbol or space fails, and the pattern
        // does not require both letters and digits.
        String check = "^[0-9a-zA-Z]{6,16}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(password);
        return matcher.matches();
    }

    /**
     * 身份证认证
     */
    public boolean isIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return false;
        }
        // Matches 18 characters: a nonzero first digit and five more, a year of 18xx, 19xx, 2xxx
        // or 3xxx, a month 01 to 12, a day, three digits, and a final digit or X. Only the shape
        // is checked, not the final check character.
        String check = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(idCard);
        return matcher.matches();
    }

    public boolean isUserName(String userName) {
        // Either 2 to 16 ASCII letters or digits, or 2 to 8 common CJK characters; mixing the two
        // sets fails.
        String check = "(^[A-Za-z0-9]{2,16}$)|(^[\u4e00-\u9fa5]{2,8}$)";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(userName);
        return matcher.matches();
    }

    public boolean isEmail(String email) {
        // The domain part is either dotted labels or a bracketed dotted IP prefix, followed by a 2
        // to 4 letter suffix or a 1 to 3 digit number.
        String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    public SpannableStringBuilder setTextDifferent(Context context, String[] strings, int[] colors) {
        StringBuffer sBuilder = new StringBuffer();
        for (String string : strings) {
            if (string != null) {
                sBuilder.append(string);
            }
        }
        String s = new String(sBuilder);

        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        ForegroundColorSpan colorSpan;
        int start = 0, end = 0;
        // Each piece is coloured with colors at the same index, so colors needs at least as many
        // entries as strings; every span runs from where the previous piece ended.
        for (int i = 0, len = strings.length; i < len; i++) {
            // 每段文字依次着色，起点为上一段的终点
            end += strings[i].length();
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(colors[i]));
            // Exclusive on both ends means text inserted later at a boundary does not take on that
            // piece's colour.
            builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }

        return builder;

    }

    public byte[] getAssetResource(String filePath) {
        try {
            InputStream inputStream = QcdzhApplication.getInstance().getAssets().open(filePath);
            // The buffer is sized from available() and accepted only when one read fills it; a
            // short read or an IOException returns null.
            int size = inputStream.available();
            byte[] bytes = new byte[size];
            int i = inputStream.read(bytes);
            inputStream.close();
            if (size == i) {
                return bytes;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 去除回车符，回车符，空格，换行 正则
     */
    public String replaceBlank(String string) {
        if (string != null) {
            // The pattern matches runs of whitespace, so all spaces, tabs and line breaks are
            // removed.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(string);

            return m.replaceAll("");
        }
        return "";
    }

    /**
     * 获取唯一标识码
     */
    public String getDeviceId(){
        // A stored id is reused; a new 32-character hex UUID without dashes is made only when none
        // is stored, and the value is written back on every call.
        String uuid = SystemUtil.getSharedString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-","");
        }
        SystemUtil.setSharedString("uuid", uuid);
        return uuid;
    }
}
