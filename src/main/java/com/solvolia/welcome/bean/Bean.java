package com.solvolia.welcome.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's answer code, and the helpers that turn answers into beans.
 */
public class Bean {
    private static final Gson gson = new Gson();
    private int code;

    public int getCode() {
        return code;
    }

    /** The bean that a JSON object makes, or null for input that is not one. */
    public static <T> T Json2bean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /** The beans that a JSON array makes, or null for input that is not one. */
    public static <T> List<T> Json2ListBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /** A time "yyyy-MM-dd HH:mm:ss" as 刚刚, N分钟前, N小时前, 昨天, 前天, N天前 or its date. */
    public static String getFriendlyTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long minutes, days;
        try {
            minutes = (System.currentTimeMillis() - format.parse(time).getTime()) / 60000;
            days = Math.round((day.parse(day.format(new Date())).getTime() - day.parse(time).getTime()) / 86400000.0);
        } catch (ParseException | NullPointerException e) {
            return time == null ? "" : time;
        }
        if (days == 0) {
            if (minutes < 1) return "刚刚";
            if (minutes < 60) return minutes + "分钟前";
            return minutes / 60 + "小时前";
        }
        if (days == 1) return "昨天";
        if (days == 2) return "前天";
        if (days > 2 && days <= 10) return days + "天前";
        return time.substring(0, 10);
    }

    /** The code of text in the given format, with the logo in its middle. */
    public static Bitmap createCode(Context context, String text, Bitmap logo, BarcodeFormat format) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, 400, hints);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            int size = w / 5;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2), null);
        }
        return bitmap;
    }
}
